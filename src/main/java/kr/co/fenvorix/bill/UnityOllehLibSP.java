/*
 * Launches OllehStoreActivity for one purchase, passing the app id and product id as the "appid"
 * and "pid" extras. initPurchase sets that activity's static DEBUG flag.
 */
package kr.co.fenvorix.bill;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class UnityOllehLibSP implements IPurchaseLibrary {
	private Activity unityActivity;

	public UnityOllehLibSP(Activity activity) {
		unityActivity = activity;
		Log.v("UnityOllehLib", "Object initialized.");
	}

	@Override
	public void purchaseItem(String AppID, String PID) {
		if (OllehStoreActivity.DEBUG)
			Log.v("UnityOllehLib", "OllehPurchase called, AppID is [" + AppID
					+ "] PID is [" + PID + "]");

		/* Call Instant Client */
		Intent OllehIntent = new Intent(unityActivity, OllehStoreActivity.class);
		// Brings an existing instance of the activity forward instead of stacking a second one.
		OllehIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		OllehIntent.putExtra("appid", AppID);
		OllehIntent.putExtra("pid", PID);

		unityActivity.startActivity(OllehIntent);
	}

	@Override
	public void initPurchase(boolean debug) {
		OllehStoreActivity.DEBUG = debug;
	}
}
