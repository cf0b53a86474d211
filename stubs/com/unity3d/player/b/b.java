package com.unity3d.player.b;

/**
 * Stand-in for Unity's base64 decoding error.
 */
public class b extends Exception {
	public b(Throwable cause) {
		super(cause);
	}
}
