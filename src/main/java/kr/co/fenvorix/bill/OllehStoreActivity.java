/*
 * Runs one purchase through the KT in-app base activity: onCreate reads appid and pid from the
 * extras, registers the listener with init and calls purchase. Listener callbacks record the
 * outcome in the static result and resultMsg fields and usually finish the activity, and only
 * OnResultPurchase sets result to 1. Errors B009 and B010 finish at once, A000 finishes after an
 * alert, and I001 finishes after storing the message. B011 shows an alert unless its count reaches
 * 5.
 */
package kr.co.fenvorix.bill;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

public class OllehStoreActivity extends KTInAppActivity {

	private static final String tagString = "OllehStoreActivity";

	OnInAppListener mInAppListener = new OnInAppListener() {		
		@SuppressLint("ShowToast")
		@Override
		public void OnError(String code, final String message) {
			if(DEBUG)Log.v(tagString, "OnError1:"+code+":"+message);
			// Every error first resets result to -1 and stores the message, before the
			// code-specific handling.
			result=-1;
			OllehStoreActivity.resultMsg=new String(message);
			if(code.equals("B009")||code.equals("B010"))
			{

				OllehStoreActivity.this.finish();
			}
			if(code.equals("B011"))
			{
				int errorCnt=0;
				// the error count is the digit after the last ':' of the message
				errorCnt=Integer.parseInt(Character.toString(message.charAt(message.lastIndexOf(":")+1)));
				if(errorCnt==5)
				{ 
					OllehStoreActivity.this.finish();
				}
				else
				{
				final int finalCnt=errorCnt;
					AlertDialog.Builder adb = new AlertDialog.Builder(OllehStoreActivity.this.context);
					adb.setTitle("경고").setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							if(finalCnt==5)
							{
								OllehStoreActivity.this.finish();
							}
						}
					}).show();

				}
			}
			// Codes other than B009, B010, B011, A000 and I001 leave the activity open.
			if(code.equals("A000"))
			{
				AlertDialog.Builder adb = new AlertDialog.Builder(OllehStoreActivity.this.context);
				adb.setTitle("경고").setMessage(message)
				.setPositiveButton("확인", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						OllehStoreActivity.this.finish();
					}
				}).show();
			}
			else if(code.equals("I001"))
			{
				if(DEBUG)Log.v(tagString, "toast I001 go 01");
				Toast.makeText(OllehStoreActivity.this.context, message, Toast.LENGTH_LONG);
						if(DEBUG)Log.v(tagString, "toast I001 go 02");
						OllehStoreActivity.resultMsg=new String(message);
						OllehStoreActivity.this.finish();
			}
		}
		
		@Override
		public void OnResultAPI(String api, Response data) {
			if(DEBUG)Log.v(tagString, "OnResultAPI("+api+"):"+data.mCode+":"+data.mReason+":"+data.mTr_id);
			// Any API result ends the flow with its reason text as resultMsg, while result keeps
			// its current value.
			OllehStoreActivity.resultMsg=new String(data.mReason);
			OllehStoreActivity.this.finish();

			
		}
		
		@Override
		public void OnResultFileURL(String code, String url) {
			// File URL and legacy API results are only logged, and the activity stays open.
			if(DEBUG)Log.v(tagString, "OnResultFileURL:"+code+":"+url);
			
		}
		
		@Override
		public void OnResultOLDAPI(String api, String data) {
			if(DEBUG)Log.v(tagString, "OnResultOLDAPI:"+api+":"+data);
			
		}
		
		@Override
		public void OnResultPurchase(String receipt) {
			if(DEBUG)Log.v(tagString, "OnResultOLDAPI:"+receipt);
			result=1;
			OllehStoreActivity.resultMsg=new String(receipt);
			OllehStoreActivity.this.finish();
			
		}
	};
	
	/**
	 * Static so the outcome can be read after this activity finishes; onCreate resets result and
	 * resultMsg, and receiptNumber is never changed here.
	 */
	public static int result = -1;
	public static String receiptNumber = "";
	public static String resultMsg = null;
	private Context context;
	/**
	 * Defaults to true, unlike GoogleCashActivity, and nothing in this class changes it.
	 */
	protected static boolean DEBUG = true;

	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so the alert dialogs built inside the listener have an activity context.
		context = this;
		
		if(DEBUG)Log.v(tagString, "onCreate v1.120920");

		
		result = -1;
		resultMsg = null;
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the activity ends at once, leaving result at -1 and resultMsg null.
		if(bundle==null)
		{
			if(DEBUG)Log.v(tagString, "intent bundle is null, finish");

			finish();
			return;
		}

		String AppID = bundle.getString("appid");
		String PID = bundle.getString("pid");
		if(DEBUG)Log.v(tagString, "AppID:"+AppID+" PID:"+PID);

		init(mInAppListener);
		if(DEBUG)Log.v(tagString, "init ok");

		purchase(AppID, PID);
		if(DEBUG)Log.v(tagString, "purchase ok");

	}
}
