/*
 * Launches TStoreCashActivity for one purchase, passing the app id and product id as the "appid"
 * and "pid" extras. initPurchase sets that activity's static DEBUG flag.
 */
package kr.co.fenvorix.bill;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class UnityTStoreLib implements IPurchaseLibrary {

	private Activity unityActivity;

	public UnityTStoreLib(Activity activity) {
		unityActivity = activity;
		Log.v("UnityTStoreLibD", "Object initialized");
	}

	@Override
	public void purchaseItem(String AppID, String PID) {
		if (TStoreCashActivity.DEBUG)
			Log.v("UnityTStoreLibD", "TstorePurchaseItem called, PID is ["
					+ PID + "]");

		/* Call Instant Client */
		Intent TStoreIntent = new Intent(unityActivity, TStoreCashActivity.class);
		// Reset before starting, so the activity's onCreate begins the item query. If an existing
		// instance is only brought to the front, onCreate does not run again.
		TStoreCashActivity.isFirstCreate = true;

		TStoreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		TStoreIntent.putExtra("appid", AppID);
		TStoreIntent.putExtra("pid", PID);
		unityActivity.startActivity(TStoreIntent);
	}

	@Override
	public void initPurchase(boolean debug) {
		TStoreCashActivity.DEBUG = debug;
	}
}
