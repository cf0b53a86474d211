/*
 * Runs one Google in-app purchase and reports its outcome to Unity. onCreate resets the static
 * result fields, shows a progress dialog and calls PurchaseProcess, which installs a fresh billing
 * observer and asks BillingController whether billing is supported. The observer forwards to this
 * activity: when billing is supported it restores transactions and requests the PID purchase.
 * Responses and state changes go to BackToGame, which sends an InAppResult message to the
 * FenvorixInAppAndroid object and finishes the activity. The results live in static fields, so a
 * second flow overwrites the first one's state.
 */
package kr.co.fenvorix.bill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.BillingService;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class GoogleCashActivity extends Activity {
	protected static boolean DEBUG = false;
	
	// log tag
	private static final String TAG = "GoogleCashActivity";
	 
	ProgressDialog dialog;
	
	static public enum COND {
		START, PURCHASED
	}
	
	static public long requestID = 0;
	public static AbstractBillingObserver mBillingObserver = null;
	
	public static COND cond = COND.START;
	public static Activity myActivity = null;
	public static int result=-1;
	public static String productName="";
	public static String receiptNumber="";
	public static String UnityGameObjectName="";
	public static String FunctionFromGoogle="";
	public String PID = "";
	/**
	 * The Initial Method.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		productName = "";
		receiptNumber = "";
		result=-1;
		cond=COND.START;
		myActivity = this;
		dialog = ProgressDialog.show(this, "", "Loading. Please wait...");
		PurchaseProcess();
	}
	
	public void onBackPressed(){
		if(DEBUG)Log.v(TAG, "onBack");

		super.onBackPressed();
	}
	
	
	protected void onResume(){
		if(DEBUG)Log.v(TAG, "onResume");

		super.onResume();
	}
	
	
 protected void onPause(){
		 if(DEBUG)Log.v(TAG, "onPause");

		super.onPause();
	}
	
	
 public void PurchaseProcess(){
		 if(DEBUG)Log.v(TAG, "Google Cash Activity version 0725");

		 
		 // The previous activity's observer is unregistered before a new one replaces it, so only
		 // the current activity receives billing callbacks.
		 if(mBillingObserver != null)
		 {
			 
			 Log.v(TAG, "unregist observer : " + BillingController.unregisterObserver(mBillingObserver));
		 }
		 
		 Intent myIntent = getIntent();
		 // An intent without extras makes this throw; GoogleBillLib always supplies pid.
		 PID = myIntent.getExtras().getString("pid");
		 if(DEBUG)Log.v(TAG, "PID : " + PID);
		 	mBillingObserver = new AbstractBillingObserver(this) {
			//Overide Methods in abstact class AbstractBillingObserver
			@Override
			public void onBillingChecked(boolean supported) {
				if (GoogleCashActivity.DEBUG) Log.v(TAG, "isSupported : " + supported);
				GoogleCashActivity.this.onBillingChecked(supported);
			}

			/**
			 * Called when the purchase state changes.
			 */
			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				if (GoogleCashActivity.DEBUG) Log.v(TAG, "item id : " + itemId + "\tstate : " + state.toString() + "\tordinal : " + state.ordinal()
						+ "\tname : " + state.name());
				GoogleCashActivity.this.onPurchaseStateChanged(itemId, state);
			}

			 
			/**
			 * Response to a purchase request. The field of response
			 * denotes the result or the error type.
			 */
			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				if (GoogleCashActivity.DEBUG) Log.v(TAG, "item id : " + itemId + "\tresponse : " + response.toString() + "\tordinal : " + response.ordinal() +
						"\tname : " + response.name());
			GoogleCashActivity.this.onRequestPurchaseResponse(itemId, response);
			}
			};
			// Registered before the support check so that the check's result reaches this
			// observer.
			BillingController.registerObserver(mBillingObserver);
			/* Check if the billing (IAB and so on) is supported.
			 * After the application itself binds the method will be invoked*/
			BillingController.checkBillingSupported(this);
	}
	
	public void onBillingChecked(boolean isSupported)
	{
		if (DEBUG) Log.v(TAG, "isSupported : " + isSupported + "\tPID : " + PID);

		if(isSupported) {
			restoreTransactions();
			BillingController.requestPurchase(this, PID, true);


		}else {
			// It means the IAB is not supported
			if (DEBUG) Log.v(TAG, "Failed to onBilling Check");
			// Unity receives "5001|" for unsupported billing.
			BackToGame(5001, "nothing");
		}
		
	}
	
	protected void onStop(){
		if(DEBUG)Log.v(TAG, "onStop1");
		// Dismissing on stop keeps the dialog from outliving the activity, including after
		// BackToGame finishes it.
		if(dialog.isShowing()==true)
		{
			if(DEBUG)Log.v(TAG, "onStop dialog dismiss");
			dialog.dismiss();

		}
		super.onStop();
	}
	
	protected void onDestroy()
	{	
		if(DEBUG)Log.v(TAG, "onDestrory \n Now Billing Services mService is Null.");
		
		// Cleared on every destroy, so the next purchase activity starts with
		// BillingService.mService null.
		BillingService.mService = null;
		
		super.onDestroy();
	}
	
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		if (DEBUG) Log.v(TAG, "PURCHASE StateChanged() itemId: " + itemId + "\toriginal : " + state.ordinal());
			// The code is 2000 plus the state ordinal, so the ordinal-0 state gives 2000, the only
			// value BackToGame treats as success; ordinal 2 gives 2002, a failure.
			BackToGame(2000 + state.ordinal(), itemId);
	}
	
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		if (DEBUG) Log.v(TAG, "REQUEST PurchaseResponse() itemId: " + itemId + "\toriginal : " + response.ordinal());
		// An ordinal-0 response is ignored so the flow waits for a state change; any other
		// response ends it with 1000 plus the ordinal, for example 1001 for ordinal 1.
		if( response.ordinal() != 0 )	
			BackToGame(1000 + response.ordinal(), itemId);
	}	
	
   private void restoreTransactions() {
	   	// The restore is skipped when the observer reports that transactions were already
	   	// restored.
	   	if( ! mBillingObserver.isTransactionsRestored() ) {
	   		BillingController.restoreTransactions(this);
	   	}
    }
   
   /**
    * Static so observer callbacks can end the flow. On success Unity gets
    * "result|receipt|product", for example "1||gem100", because receiptNumber is never set in this
    * class; any other code is sent as "code|".
    */
   public static void BackToGame(int _result, String itemId)
   {
	   if(DEBUG)Log.v(TAG, "BackToGame 01");
	   if (_result == 2000)
	   {
		   // 성공
		   productName=itemId;
		   result=1;
		   UnityPlayer.UnitySendMessage("FenvorixInAppAndroid", "InAppResult", result + "|" + receiptNumber + "|" + productName);
	   }
	   else
	   {
		   // 실패
		   result = _result;
		   UnityPlayer.UnitySendMessage("FenvorixInAppAndroid", "InAppResult", result + "|");
	   }
	   
	   // The catch also covers a null myActivity, which stays null until the first onCreate runs.
	   try
	   {
		   myActivity.finish();
	   }
	   catch (Exception e)
	   {}
	   
	   if(DEBUG)Log.v(TAG, "BackToGame 02");
   }
}
