package com.unity3d.player.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for Unity's interface to the licensing service: a checks the licence of a package and
 * answers through the listener. Its a is the service's Binder.
 */
public interface d {
	void a(long nonce, String packageName, c listener) throws RemoteException;

	abstract class a extends Binder implements d {
		/** The service behind the binder that bindService handed on (the service runs in process). */
		public static d a(IBinder binder) {
			return binder instanceof d ? (d) binder : null;
		}
	}
}
