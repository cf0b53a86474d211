/*
 * Runs one in-app purchase as an Android activity. It reads an app id and a product id from the
 * launching intent and initialises the IAP library. It then moves through a first item query, the
 * purchase dialog and a second query, driven by the library's listener callbacks, with progress
 * kept in mState.gCond. The outcome is left in the static field result for the caller to read
 * after the activity finishes: 1 on success, other codes on cancel or error. After a completed
 * purchase, a background task asks a billing-log server whether the receipt number built before
 * the purchase is recorded, and reports progress through the static rCond. Static fields outlive
 * each instance, so onCreate resets receiptNumber and result on every creation.
 */
package kr.co.fenvorix.bill;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynetix.iap.IAPActivity;
import com.cynetix.iap.IAPLib;
import com.cynetix.iap.IAPLibSetting;
import com.cynetix.iap.net.ItemAuth;
import com.cynetix.iap.net.ItemAuthInfo;
import com.cynetix.iap.net.ItemUse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TStoreCashActivity extends IAPActivity {
	/**
	 * Set in onCreate and used by BackToGame to finish the activity, after which it is cleared.
	 */
	public static IAPActivity cashActivity;
	
	/* global condition variables */
	public static int rCond = 0;
	
	private String tagString = "TStoreCashActivity";
	
	/**
	 * Gates the verbose logging here and in UnityTStoreLib; initPurchase of UnityTStoreLib sets
	 * it.
	 */
	protected static boolean DEBUG = false;
	
	// 결재 번호
	public static String receiptNumber = "";
	
	// OnCreate가 최초로 실행되면 결제확인
	public static boolean isFirstCreate = true;
	
	// 결제 요청 결과값
	public static int result = -1;
	
	// The billing-log server that the receipt check asks
	public static String billLogUrl = "http://203.0.113.10:8090/billIntf/billinglog/billloginquiry.action";
	/**
	 * <pre>
	 * 사용자의 구매 상태를 저장하는 클래스 
	 * </pre>
	 */
	class PurchaseState {
		// 게임 요청에 대한 현재 상태를 저장하는 enum type
		PurchaseCondition gCond; 

		// 사용자가 보유한 상품의 개수(현재 State->ItemAuthFirst 전 : -1, 
		//State->ItemAuthFirst 후 : 0 이상의 값)
		int gItemCount;

		int gErrorCond_1;
		
		int gErrorCond_2;

        // 기본값 할당
	    public PurchaseState() {
        	// gItemCount of -1 means no item query has answered yet; onItemAuthInfo or onError
        	// replaces it before the purchase dialog opens.
        	gCond = PurchaseCondition.InitCondition;
        	gItemCount = -1;
        	gErrorCond_1 = 0;
        	gErrorCond_2 = 0;
        }
	}

	// 현재 Item Auth, Purchase condition 변수
	public enum PurchaseCondition {
		/**
		 * Listed in flow order. BackToGameWithError maps these four states to the digits 1 to 4 at
		 * the front of an error code.
		 */
		InitCondition,
		ItemAuthFirst,
		Purchase,
		ItemAuthSecond
	}

	// 서비스에 접속하기 위해 발급한 App ID 
	public static String AppID = null;

	// 구매 상태 저장
	public PurchaseState mState;

	/**
	 * Built in onCreate only when CheckBundle succeeds, so it stays null for a call without
	 * extras.
	 */
	public IAPLibSetting setting;

	// 구매하려는 상품의 아이템 코드
	String PID = null;

	
	// 개발자의 Billing Proxy IP 
	String  BP_IP = null;

	// 개발자의 Billing Proxy Port
	int  BP_Port = 0;
	
	/**
	* <pre>
	* 전달받은 App ID, PID로 IAP 라이브러리를 초기화하고,
	* 최초 생성 시 상품 조회를 시작한다.
	* </pre>
	*/ 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if(DEBUG) Log.v("TStore", "onCreate1 version : v1.120914");
		
		// Cleared so that a previous purchase's receipt and result cannot be read as this run's
		// outcome.
		receiptNumber = "";

		result = -1;
			
		// BackToGame finishes through this static reference, so it must point at the live instance
		// before any callback arrives.
		cashActivity = this;
			
		// A fresh state on every creation: a recreated activity with isFirstCreate false keeps
		// InitCondition and sends no query.
		mState = new PurchaseState();	
			
		// CheckBundle also fills AppID and PID, so it must run before setting copies them. Without
		// extras the activity finishes at once and result stays -1.
		if(CheckBundle()) {
			/* set Library values */
			setting = new IAPLibSetting();			
			setting.AppID = AppID;
			setting.BP_IP = BP_IP;
			setting.BP_Port = BP_Port;			
			setting.ClientListener = mClientListener;
			
			/* Call IAPLib init function */
			IAPLibInit(setting);
			if(DEBUG) Log.v("TStore", "IAPLibInit OK" + "\tLast Command : " + mState.gCond);
			
			/* 최초 생성 시에만 구매 절차를 시작한다. */					
			if(isFirstCreate){
				/* 상품 목록을 조회한다. */
				if (DEBUG)Log.v("TStore", "sendItemAuth()" + "\tLast Command : " + mState.gCond);
				// Set before sending, because onItemAuthInfo and onError branch on this state to
				// decide the next step.
				mState.gCond = PurchaseCondition.ItemAuthFirst;
				sendItemAuth(PID);
			}
							
			// Cleared so that a recreated activity does not start a second purchase;
			// UnityTStoreLib sets it back to true before each launch.
			isFirstCreate = false;
			
		} else
			BackToGame();
		
		if(DEBUG) Log.v("TStore", "onCreate2" + "  isFirstCreate : " + isFirstCreate);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Logged at error level whatever DEBUG holds.
		Log.e("TStore", "onRetainNonConfigurationInstance");
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("TStore", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public Object getLastNonConfigurationInstance() {
		Log.e("TStore", "getLastNonConfigurationInstance");
		return super.getLastNonConfigurationInstance();
	}
	
	@Override
	protected void onStop() {
		if(DEBUG) Log.v("TStore", "onStop1" + " is Finish : " + isFinishing());

		super.onStop();
		
		if(DEBUG) Log.v("TStore", "onStop2" + " is Finish : " + isFinishing());
	}
		
	@Override
	protected void onStart() {
		if(DEBUG) Log.v("TStore", "onStart");
		
		super.onStart();
	}	
	
	@Override
	protected void onRestart() {
		if(DEBUG) Log.v("TStore", "onReStart");
		
		super.onRestart();
	}		
	
	@Override
	public void onResume() {
		if (DEBUG)Log.v("TStore", "onResume called 01");
		
		super.onResume();
		
		if (DEBUG)Log.v("TStore", "onResume called 02");

	}

	@Override
	public void onBackPressed() {
		// activity back button일 경우 
		if (DEBUG)Log.v("TStore", "onBack called1");
		
		super.onBackPressed();

		if (DEBUG)Log.v("TStore", "onBack called2");
		
	}
	
	@Override
	public void onPause() {
		if (DEBUG)Log.v("TStore", "onPause called1"  + " is Finish : " + isFinishing());
		
		super.onPause();
		
		if (DEBUG)Log.v("TStore", "onPause called2" + " is Finish : " + isFinishing());
	}

	@Override
	protected void onDestroy() {
		if (DEBUG)Log.v("TStore", "onDestory called01" + " isfinish : " + isFinishing());
		
		super.onDestroy();

		if (DEBUG)Log.v("TStore", "onDestory called02" + " isfinish : " + isFinishing());
	}
	
	@Override
	public void finish() {
		if (DEBUG)Log.v("TStore", "finish called1");
		
		super.finish();
	
		if (DEBUG)Log.v("TStore", "finish called2");
	}
	
	/**
	 * Returns false only when the intent has no extras. Missing keys leave AppID or PID null but
	 * still return true. AppID is static and PID belongs to the instance.
	 */
	public boolean CheckBundle() {
		boolean result = true;
		if (DEBUG)Log.v("TStore", "OnCreate 01" + "\tLast Command : " + mState.gCond);

		/* get Intent data */
		Intent myIntent = getIntent();
		Bundle bundle = myIntent.getExtras();

		if (bundle == null) {
		    if(DEBUG) Log.v("TStore", "Invalid call, back to game" + "\tLast Command : " + mState.gCond);

		    result = false;		    
		}
		else {
			/* get appID & PID */
			AppID = bundle.getString("appid");
			PID = bundle.getString("pid");
			
			if(DEBUG) Log.v("TStore", "AppID: " + AppID + " PID: "+ PID);

			result = true;		    
		}
		
		return result;
	}	
	
	/* Listener call-back functions */
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		
		// Only logs; no step of this flow depends on a whole query.
		@Override
		public void onWholeQuery(ItemAuth[] items) {
			if(DEBUG) Log.v("TStore", "onWholeQuery" + "\tLast Command : " + mState.gCond);
			
		}
		
		// Like the other cancel callbacks, stores its own fixed code in result and finishes the
		// activity straight away.
		@Override
		public void onPurchaseDismiss() {			
			if(DEBUG) Log.v("TStore", "onPurchaseDismiss" + "\tLast Command : " + mState.gCond);
			
			result = 3010;
			BackToGame();
		}
		
		@Override
		public void onJuminNumberDlgCancel() {
			if(DEBUG) Log.v("TStore", "onJuminNumberDlgCancel" + "\tLast Command : " + mState.gCond);
			
			result = 2905;
			BackToGame();
		}
		
		@Override
		public void onJoinDialogCancel() {
			if(DEBUG) Log.v("TStore", "onJoinDialogCancel" + "\tLast Command : " + mState.gCond);	
			
			result = 2900;
			BackToGame();
		}
		
		@Override
		public void onItemUseQuery(ItemUse itemUse) {
			if(DEBUG) Log.v("TStore", "onItemUseQuery" + "\tLast Command : " + mState.gCond);
		}
		
		@Override
		public Boolean onItemQueryComplete() {
			if(DEBUG) Log.v("TStore", "onItemQueryComplete" + "\tLast Command : " + mState.gCond);
		
			return true;
		}
		
		
		@Override
		public void onItemPurchaseComplete() {			
			// The receipt check runs asynchronously, and the activity finishes without waiting for
			// it. Its outcome appears only in rCond; result stays 1.
			result = 1;
			
			checkReceipt();

			BackToGame();
		}
		
		// In the first query the reported count is kept and the purchase dialog opens. In the
		// second query the new count is compared with the kept one. In any other state the report
		// is ignored.
		@Override
		public void onItemAuthInfo(ItemAuthInfo arg0) {		
			if(DEBUG) Log.v("TStore", "item num : " + arg0.pCount);
						
			/* After ItemAuth, decide what to do next when current state is item auth */
			if(mState.gCond == PurchaseCondition.ItemAuthFirst) {

				// 사용자가 구매한 아이탬의 개수 저장
				mState.gItemCount = arg0.pCount;

				if(DEBUG) Log.v("TStore", "Go Purchase in onItemAuthInfo 01 " + "\tLast Command : " + mState.gCond);

				goPurchase();
			}
			else if(mState.gCond == PurchaseCondition.ItemAuthSecond) {

			    // 재 접속시 사용자가 구매한 아이탬의 개수가 발생했으면 성공
				if(DEBUG) Log.v("TStore", "On ItemAuthInfo " + "arg0.pCount : " + arg0.pCount 
							+"\tmState.gItemCount : " + mState.gItemCount+ "\tLast Command : " + mState.gCond);

				// Success only if the count grew by exactly one. For example, 2 kept and 3
				// reported gives 1; 2 reported gives 3011. This branch sets result without
				// finishing the activity.
				if(arg0.pCount == mState.gItemCount+1) {
					result = 1;
				}
			    
				// 발생하지 않았으면 실패.
				else {
					result = 3011;

				} 
			}
		}

		// The state changes before the dialog opens, so any error from the dialog goes to the
		// Purchase case in onError.
		public void goPurchase() 
		{
			// 현재 상태 변경
			mState.gCond = PurchaseCondition.Purchase;
			// getPurchaseInfo also builds receiptNumber, so it must run before popPurchaseDlg
			// reads that field.
			String info = getPurchaseInfo();
			if(DEBUG)Log.v(tagString, "receiptNumber : " + receiptNumber + "\ninfo : " + info);
			/* 상품 결제 창을 띄운다. */
			popPurchaseDlg(PID, null, receiptNumber, info);
		}

		
		// 사용자의 정보를 3rd party server 전달 할 때 필요한 정보를 조회한다.
		private String getPurchaseInfo() {
			String Carrier;

		    TelephonyManager telManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String date = dateFormat.format(new Date());
			// The receipt number is the local yyyyMMdd date, an underscore, the epoch
			// milliseconds, an underscore and the device id. checkReceipt later sends it as the
			// TID.
			receiptNumber = date + "_" + String.valueOf(System.currentTimeMillis())+"_" + telManager.getDeviceId();

		    ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		    // Records whether Wi-Fi and mobile data are each available and connected at the time
		    // of purchase.
		    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    boolean isWifiAble = ni.isAvailable();
		    boolean isWifiOn = ni.isConnected();

		    ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    boolean isMobileAble = ni.isAvailable();
		    boolean isMobileOn = ni.isConnected();

		    Carrier = telManager.getNetworkOperatorName();

		    // The returned string joins these fields with '|': carrier, package, Wi-Fi available,
		    // Wi-Fi connected, mobile available, mobile connected, model, SDK level, os.version
		    // property and display build id.
		    String packageName = getPackageName();

		    // 핸드폰 정보 및 현재 네트워크 접속 정보
		    String phoneInfo = Carrier + "|" + packageName + "|"+ isWifiAble + "|" + isWifiOn + "|" + isMobileAble + "|" + isMobileOn + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + System.getProperty("os.version") + "|" + Build.DISPLAY;
		    return phoneInfo;
		}
		
		@Override
		public void onError(int arg0, int arg1) {
			if(DEBUG) Log.v("TStore", "onError" + " -> arg0 : " + arg0 + "\targ1 : " + arg1
					+ "\tLast Command : " + mState.gCond);
			
            // The same error pair leads to different steps depending on which request was
            // outstanding.
            switch(mState.gCond) 
            {
            	// 상품 목록 조회
            	case ItemAuthFirst:
            		// 조회된 상품이 없을 경우에 대한 예외처리
            		if(arg0 == 2007 && arg1 == 4){
            			// Treating the case as zero items held means the second query expects a
            			// count of exactly 1.
            			mState.gItemCount = 0;
            			goPurchase();
            		}
            		// Error 2007 이고 그에 대한 Error 값이 음수이면
            		else if(arg0 == 2007 && arg1 < 0){
            		if(DEBUG) Log.v("TStore", "2007 and negative Error" +" -> arg0 : " + arg0 + "\targ1 : " + arg1
            				+ "\tLast Command : " + mState.gCond);

            		// This branch and the next both store an encoded error through
            		// BackToGameWithError; neither calls BackToGame here.
            		BackToGameWithError(mState.gCond,arg0,arg1);
            		}
            		// 그외 경우
            		else
            		{
            			BackToGameWithError(mState.gCond,arg0,arg1);
            		}
            		break;
            	// A 2007 code with a negative second value is only logged. Every other error here
            	// still leads to the confirming query.
            	case Purchase:
            		// Error 2007 이고 그에 대한 Error 값이 음수이면
            		if(arg0 == 2007 && arg1 < 0) {
            			if(DEBUG) Log.v("TStore", "2007 and negative Error" +" -> arg0 : " + arg0 + "\targ1 : " + arg1
                				+ "\tLast Command : " + mState.gCond);
            		}
            		else {

	    				if(DEBUG) Log.v("TStore", "onPurchase" + " -> arg0 : " + arg0 + "\targ1 : " + arg1);
	    				
	    				/* 구매요청의 성공 혹은 실패 여부에 상관 없이, 반드시 구매여부 조회를 진행한다.*/
	    				mState.gCond = PurchaseCondition.ItemAuthSecond;
	    				// The second query's answer decides the result in onItemAuthInfo, or sets
	    				// an error code here in onError.
	    				sendItemAuth(PID);
            		}
            		break;
    				
            	// An error from the confirming query is stored as an encoded code with state digit
            	// 4.
            	case ItemAuthSecond:
            			if(DEBUG) Log.v("TStore", "Second Item Auth Error" +" -> arg0 : " + arg0 + "\targ1 : " + arg1
            					+ "\tLast Command : " + mState.gCond);
	            		BackToGameWithError(mState.gCond,arg0,arg1);
	            		break;
	            default:
	            	break;
            }
            			
            		
		}

		// Packs the state and both error values into one int.
		private void BackToGameWithError(PurchaseCondition gCond, int arg0,
				int arg1) {
			
			int commandNum;
            switch(gCond) {
                case InitCondition:		commandNum = 1;	break;
                case ItemAuthFirst: 	commandNum = 2; break;
                case Purchase: 		commandNum = 3; break;
                case ItemAuthSecond:	commandNum = 4; break;
                default:	commandNum = 5;
            }

            // The code is state*10,000,000 + arg0*1000 + 100 + arg1. For example, ItemAuthFirst
            // (2) with arg0 2007 and arg1 -3 gives 20,000,000 + 2,007,000 + 100 - 3 = 22,007,097.
            result = commandNum*10000*1000 + arg0*1000 + 100 + arg1;
		}

		@Override
		public void onDlgPurchaseCancel() {
			if(DEBUG) Log.v("TStore", "onDlgPurchaseCancel" + "Last Command : " + mState.gCond);
			
			result = 3000;
			BackToGame();
		}
		
		@Override
		public void onDlgError() {
			if(DEBUG) Log.v("TStore", "onDlgError" + "Last Command : " + mState.gCond);
			
			result = 3005;
			BackToGame();
		}
		
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			if(DEBUG) Log.v("TStore", "onDlgAutoPurchaseInfoCancel" + "\tLast Command : " + mState.gCond);
		
			result = 3002;
			BackToGame();
		}

	}; //mClientListener
	
	/**
	 * Finishes through the static reference and then clears it, so only an instance that onCreate
	 * has set up can be finished this way.
	 */
	private void BackToGame() {
		cashActivity.finish();
		cashActivity = null;
	}
	
	public void sendReceipt() {
	}

	
/**
 * Resets rCond, then starts the task with today's date, AppID and receiptNumber. If AppID has
 * fewer than 8 characters, no task starts and rCond stays 0.
 */
public void checkReceipt() {			

	rCond =0;

	// The yyyyMMdd pattern yields 8 characters, which is what the length check below expects.
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREAN);

    String date = dateFormat.format(new Date());
	if(DEBUG) Log.v(tagString,"result : " + date + "\tAppId : " + AppID + "\treceiptNumber : "+receiptNumber);
	
	// date : length 8, AppID : length 8 이상, receiptNumber : string
	if(date.length() == 8 && AppID.length() > 7 && !receiptNumber.equals(null)) { 
		new GetReceiptTask().execute(date, AppID, receiptNumber);
	}

}

/**
 * onPreExecute and onPostExecute run on the main thread and set rCond. doInBackground does the
 * network request on a worker thread.
 */
class GetReceiptTask extends AsyncTask<String, Void, Boolean> {
	@Override
	protected void onPreExecute() {
		
		rCond = 1; // task 진행 중임을 표시
		
		if(DEBUG) Log.v(tagString,"onPreExecute()");

		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(DEBUG) Log.v(tagString,"onPostExecute() : " + result);

		
		if(result)
			rCond = 2; // 영수증 확인 성공
		else
			rCond = 3; // 영수증 확인 실패
		
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		if(DEBUG) Log.v(tagString,"onProgressUpdate()");
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled () {
		if(DEBUG) Log.v(tagString,"onCancelled()");

		super.onCancelled();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
				
		// The query carries the date, the app id, a TID count of 1 and the receipt number, in that
		// order.
		String url = billLogUrl
				+ "?DATE="+params[0]+"&APPID="+params[1]+"&TIDCNT=1&TID="+params[2];
		
		if(DEBUG) Log.v(tagString,"Url -> " + url);
		
		// GetStatus returns an empty string when there is no status element or the request or
		// parse fails, so the result is false in those cases.
		String temp = GetStatus(url);
		
		/* status 값이 "0"이면 정상 */
		
		if(temp.equals("0")) {
			
			return true;
		
		}
		
		return false;
	}
	
	// xml값 읽기
	private String GetStatus(String url) {
		
		// Stays empty unless a status element with text is found.
		String value = "";

		try {
			
			URL murl = new URL(url);
		    HttpURLConnection urlConnection = (HttpURLConnection) murl.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    XmlPullParser parser = factory.newPullParser();
		    // Set on a status start tag so that the next TEXT event is taken as the value. A later
		    // status element overwrites an earlier one.
		    boolean idx = false;
		    
		    parser.setInput(in, "utf-8");		       
	        int eventType = parser.getEventType();

	        while(eventType !=XmlPullParser.END_DOCUMENT){
	            if(eventType == XmlPullParser.START_DOCUMENT) {
	            	if(DEBUG) Log.v(tagString,"Start Document");
	            } else if(eventType == XmlPullParser.START_TAG) {
	            	if(DEBUG) Log.v(tagString,"Start tag : "+parser.getName());
	            	// The tag name is matched exactly, with case.
	            	if(parser.getName().equals("status"))
	            		idx = true;
	            } else if(eventType == XmlPullParser.END_TAG) {
	                if(DEBUG)Log.v(tagString,"End tag : "+parser.getName());
	            } else if(eventType == XmlPullParser.TEXT) {
	            	if(idx){
	            		value = parser.getText();
	            		idx = false;
	            	}
	            	if(DEBUG)Log.v(tagString,"Text : "+parser.getText());
	            }
	            eventType = parser.next();
	        }
            if(DEBUG)Log.v(tagString,"End document");
	        if(DEBUG)Log.v(tagString,"value : " + value);

			urlConnection.disconnect();
		    
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return value;	
	}
}
}
