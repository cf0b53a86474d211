package com.unity3d.player.b;

/**
 * Stand-in for Unity's base64 decoder; hands on to Android's.
 */
public final class a {
	public static byte[] a(String text) throws b {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new b(e);
		}
	}
}
