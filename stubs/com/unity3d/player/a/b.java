package com.unity3d.player.a;

/**
 * Stand-in for Unity's licensing device limiter: every user's device is allowed.
 */
public class b {
	public boolean a(String userId) {
		return true;
	}
}
