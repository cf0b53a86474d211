package com.unity3d.player.a;

/**
 * Stand-in for Unity's licence check callback: a() allows, b() doesn't allow.
 */
public interface f {
	void a();

	void b();

	enum a {
		MISSING_PERMISSION
	}
}
