package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kt.olleh.inapp.net.Response;

/**
 * Stand-in for the KT Olleh in-app library's activity (the KT Olleh store can't be had here). A
 * purchase without an item id is refused through OnResultAPI with its reason. Otherwise it answers
 * that the purchase was not paid (OnError B009), unless a test called payNextPurchase(): then
 * OnResultPurchase hands on a receipt made from the request. The answers come on the main thread.
 */
public class KTInAppActivity extends Activity {
	private static boolean nextPurchasePaid = false;
	private OnInAppListener listener;

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		nextPurchasePaid = true;
	}

	public void init(OnInAppListener listener) {
		this.listener = listener;
	}

	public void purchase(final String appId, final String pid) {
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (pid == null || pid.length() == 0) {
					Response response = new Response();
					response.mCode = "E001";
					response.mReason = "No item id";
					response.mTr_id = "";
					listener.OnResultAPI("purchase", response);
				} else if (paid) {
					listener.OnResultPurchase(appId + "-" + pid + "-" + System.currentTimeMillis());
				} else {
					listener.OnError("B009", "The purchase was cancelled");
				}
			}
		});
	}
}
