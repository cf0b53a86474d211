package com.unity3d.player.a;

import android.os.Binder;

/**
 * Stand-in for Unity's licensing listener, through which the licensing service answers a request
 * (response code, signed data, signature). Its a is a Binder, so the service can call it in process.
 */
public interface c {
	void a(int responseCode, String signedData, String signature);

	abstract class a extends Binder implements c {
	}
}
