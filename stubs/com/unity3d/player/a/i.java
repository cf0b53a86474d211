package com.unity3d.player.a;

/**
 * Stand-in for Unity's licensing policy: a(response, signedData) hands it an answer (-1 when the
 * service could not be asked), a() tells whether access is allowed.
 */
public interface i {
	void a(int response, String signedData);

	boolean a();
}
