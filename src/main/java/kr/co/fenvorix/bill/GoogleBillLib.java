/*
 * IPurchaseLibrary implementation that keeps the given activity in a static field. For each
 * purchase it stores AppID as Application.publicKey and starts GoogleCashActivity with both IDs as
 * extras; initPurchase only sets that activity's debug flag.
 */
package kr.co.fenvorix.bill;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GoogleBillLib implements IPurchaseLibrary
{
	public static Activity unityActivity;
	
	public GoogleBillLib(Activity obj)
	{
		unityActivity = obj;
		
		Log.v("GoogleBillLib", "Object initialized");
	}
	
	public void purchaseItem(String AppID, String PID)
	{
		if(GoogleCashActivity.DEBUG)Log.v("GoogleBillLib", "purchaseItem called, AppID is [" + AppID + "] PID is [" + PID + "]");
		
		Application.publicKey = AppID;
		
		Intent it = new Intent(unityActivity, GoogleCashActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		it.putExtra("appid",AppID);
		it.putExtra("pid", PID);

		unityActivity.startActivity(it);
	}
	
	public void initPurchase(boolean isDebug)
	{
		GoogleCashActivity.DEBUG = isDebug;
	}
}
