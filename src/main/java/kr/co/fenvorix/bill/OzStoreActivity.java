/*
 * Runs one in-app purchase through the LguIAPLib base class and reports the outcome through static
 * fields. onCreate reads the app and product ids from the launching intent, builds an
 * IAPLibSetting bound to mClientListener, initialises the library and opens its purchase dialog.
 * From then on only the listener callbacks change result or close the activity. result ends as 1
 * on completion, 3000 on dialog cancel, or 2000 plus the status code on a type-1 error.
 */
package kr.co.fenvorix.bill;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynetix.lguiab.LguIAPLib;
import com.cynetix.lguiab.vo.IAPLibSetting;
import com.cynetix.lguiab.vo.ProductItemInfo;
import com.cynetix.lguiab.vo.UseItemInfo;

import java.util.List;

public class OzStoreActivity extends LguIAPLib  {
	/**
	 * Set in onCreate to the most recent instance; the cancel callback finishes the activity
	 * through this reference rather than through the listener's own outer instance.
	 */
	public static OzStoreActivity myActivity;
	/**
	 * Static, so the outcome stays readable after this activity instance finishes; -1 means no
	 * callback has reported an outcome yet.
	 */
	public static int result = -1;

	/**
	 * Set from outside by OzStoreBillLib.initPurchase, so it only affects logging for activities
	 * created after that call.
	 */
	protected static boolean DEBUG = false;

	public static String receiptNumber = "";

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        myActivity = this;
        
 		if( DEBUG ){
			Log.v("OzStoreActivity", "onCreate v1.120914");
		}
        
		// Reset on every creation, because the static value would otherwise still hold the
		// previous purchase's outcome.
		result = -1;
		 String BpIP = null;
		 String BpPort = "0";
		 String BpUri = null;
		 String BpData = null;
         boolean serverType = true;
        IAPLibSetting LSettings = null;
        
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// With no extras there are no ids to buy, so the activity closes and result stays -1.
    	if (bundle == null) {
    		if( DEBUG ){
    			Log.v("OzStoreActivity", "intent bundle is null, finish");
    		}
    		finish();
    		return ;
    	}

    	String AppID = bundle.getString("appid");
    	String PID = bundle.getString("pid");
    	
     	if( DEBUG ){
    		Log.v("OzStoreActivity", "AppID:" + AppID + " PID:" + PID);
    	}

        
        // mClientListener is a field initialiser, so it already exists when onCreate runs; BpIP,
        // BpUri and BpData are null and BpPort is "0" as passed.
        LSettings = new IAPLibSetting(this, AppID, BpIP, BpPort, serverType, mClientListener);
        if( DEBUG ){
        	Log.v("OzStoreActivity", "IAPLibSetting");
        }

        LguIAPLibInit(LSettings);
        if( DEBUG ){
        	Log.v("OzStoreActivity", "LguIAPLibInit");
        }

        // Called after LguIAPLibInit with the same LSettings; from here the outcome arrives only
        // through mClientListener.
        lguIABpopPurchaseDlg(this, AppID, PID, BpUri, BpData, LSettings);
        if( DEBUG ){
        	Log.v("OzStoreActivity", "lguIABpopPurchaseDlg");
        }


		return;
	}


	    private OnClientListener mClientListener = new OnClientListener() {

	           @Override
	           public void lguIABonError(int errorType, int statCode) {
        		if( DEBUG ){
        			Log.v("OzStoreActivity", "lguIABonError:" + String.valueOf(errorType) + ":" + String.valueOf(statCode));
        		}
	        	   // Only errors of type 1 are recorded; codes 5 and 15 also close the activity.
	        	   if (errorType == 1) {
	        			  // For example, statCode 5 gives result 2005 and closes the activity,
	        			  // while statCode 7 gives 2007 and leaves it open.
	        			  result = 2000 + statCode;
	        			  
			              switch (statCode) {
	                          case 5:
	                        	  OzStoreActivity.this.finish();
	                        	  break;
	                          case 15:
	                        	  OzStoreActivity.this.finish();
	                        	  break;
	                          default:
	                        	  break;
	                      }
	        		  }
	        	   
	           }

	           @Override
	           public void lguIABonWholeQuery(List<ProductItemInfo> queryResultList) {
        		if( DEBUG ){
        			Log.v("OzStoreActivity", "lguIABonWholeQuery");
        		}
	           }
	               
	           @Override
	           public void lguIABonItemAuthInfo(ProductItemInfo itemAuthInfo) {
        		if( DEBUG ){
        			Log.v("OzStoreActivity", "lguIABonItemAuthInfo");
        		}
	           }
	           
	           @Override
	           public void lguIABonItemUseQuery(UseItemInfo useItemInfo) {
        		if( DEBUG ){
        			Log.v("OzStoreActivity", "lguIABonItemUseQuery");
        		}
	           }

	           @Override
	           public boolean lguIABonItemQueryComplete() {
	        	   
        		if( DEBUG ){
        			Log.v("OzStoreActivity", "lguIABonItemQueryComplete");
        		}
	        	   return true;
	           }
	           

	           @Override
	           public void lguIABonItemPurchaseComplete() {
        		if( DEBUG ){
        			Log.v("OzStoreActivity", "lguIABonItemPurchaseComplete");
        		}
        		// Marks success without finishing; the activity stays open until another callback,
        		// such as lguIABonDlgClick, finishes it.
        		result = 1;
        		
	            }

	            @Override
	            public void lguIABonDlgPurchaseCancel() {
	            	if( DEBUG ){
	        			Log.v("OzStoreActivity", "lguIABonDlgPurchaseCancel");
	        		}   
	            	
	            	result = 3000;
	            	OzStoreActivity.myActivity.finish();
	            }

	            @Override
	            public void lguIABonDlgClick() {
	            	if( DEBUG ){
	            		Log.v("OzStoreActivity", "lguIABonDlgClick");
	            	}   	
	            	// Finishes without touching result, so the caller sees whatever an earlier
	            	// callback set, or -1 if none did.
	            	OzStoreActivity.this.finish();
	            }
	       };
}
