/*
 * Launches OzStoreActivity from the stored unityActivity with the ids as "appid" and "pid" extras,
 * which that activity reads in onCreate; initPurchase only sets its static DEBUG flag.
 */
package kr.co.fenvorix.bill;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class OzStoreBillLib implements IPurchaseLibrary {
	public static Activity unityActivity;
	private String tagString = "OzStoreBillLib";

	public OzStoreBillLib(Activity act) {
		unityActivity = act;
	
		Log.v(tagString, "Object initialized");
	}

	@Override
	public void purchaseItem(String AppID, String PID) {
		
		if( OzStoreActivity.DEBUG ){
			Log.v(tagString, "purchaseItem called, AppID is [" + AppID + "] PID is [" + PID +"]");
		}
			
		Intent nIntent = new Intent(unityActivity, OzStoreActivity.class);
		// An instance already in the task is brought forward rather than recreated, so its
		// onCreate would not see these new extras.
		nIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		nIntent.putExtra("appid", AppID);
		nIntent.putExtra("pid", PID);
		unityActivity.startActivity(nIntent);
	}

	@Override
	public void initPurchase(boolean isVerbose) {
		OzStoreActivity.DEBUG = isVerbose;
	}

}
