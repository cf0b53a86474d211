/*
 * Stores the host Activity in a static field on construction, then reads the device's line-one
 * phone number and its locale's language code into public static strings, which stay empty until
 * the constructor runs.
 */
package kr.co.fenvorix.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class UtilActivityLib
{
	public static Activity unityActivity;
	public static String MDN = "";
	public static String LocalCode = "";
	private String TAG = "UtilActivityLib";
	
	public UtilActivityLib(Activity currentUnityActivity)
	{
		Log.v(TAG, "Object initialized1");
		unityActivity = currentUnityActivity;
		Log.v(TAG, "Object initialized2");
		// Must follow the assignment above, since getCellPhoneNumber reads unityActivity.
		MDN = getCellPhoneNumber();
		Log.v(TAG, "Object initialized3");
		LocalCode = getLocalCode();
		
		Log.v(TAG, "MDN : "+MDN+",\t Local Code : "+LocalCode);
	}
	
	private String getCellPhoneNumber()
	{
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) unityActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		
		String cellPhoneNo = mTelephonyMgr.getLine1Number();
		
		// A null number is replaced by a fixed default, so MDN is never null afterwards.
		if(cellPhoneNo == null)
			cellPhoneNo = "01012341234";
		
		Log.v(TAG, "MDN : "+cellPhoneNo);
	    
		return  cellPhoneNo;
	}
	
	private String getLocalCode()
	{
		// Only the language is kept, for example "ko" rather than a full tag such as "ko_KR".
		Locale locale = unityActivity.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	
}
