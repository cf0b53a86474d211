/*
 * Runs one purchase through the Plasma library and reports the outcome through static fields.
 * onCreate reads the app and product ids from the launching intent, creates a Plasma for the app
 * id, registers this activity as its listener and requests the purchase. The listener callbacks
 * then set result or receiptNumber, or show an error dialog. result stays -1 until a purchase
 * callback sets it to 1 on success or 1100 on cancel.
 */
package kr.co.fenvorix.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public class SamsungStoreActivity extends Activity implements PlasmaListener {
	public static SamsungStoreActivity myActivity;
	/**
	 * Overwritten by onPurchaseItemInitialized with the ticket's params and purchase id; static,
	 * so it outlives the activity instance.
	 */
	public static String receiptNumber = "";
	/**
	 * Besides logging, this also decides in onCreate whether the Plasma developer flag is set.
	 */
	protected static boolean DEBUG = false;
	public static int result = -1;
	private String tagString = "SamsungStoreActivity";

	/**
	 * An instance field, so each newly created activity starts its request ids at 0.
	 */
	private int __transactionId = 0;
	private Plasma __plasma = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myActivity = this;

		if (DEBUG) {
			Log.v(tagString, "onCreate SamsungStoreActivity v1.120810");
		}

		result = -1;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras no purchase is requested and result stays -1.
		if (bundle == null) {
			if (DEBUG) {
				Log.v(tagString, "intent bundle is null, finish");
			}
			finish();
			return;
		}

		String AppID = bundle.getString("appid");
		String PID = bundle.getString("pid");

		if (DEBUG) {
			Log.v(tagString, "AppID:" + AppID + " PID:" + PID);
		}

		__plasma = new Plasma(AppID, this);
		__plasma.setPlasmaListener(this);
		if (DEBUG) {
			// Set only while DEBUG is true, so initPurchase(true) affects this flag and not only
			// logging.
			__plasma.setDeveloperFlag(1);
		}

		// Post-increment sends 0 as the first request id and leaves the field at 1 for any later
		// request.
		__plasma.requestPurchaseItem(__transactionId++, PID);

		return;
	}

	@Override
	public void onItemInformationListReceived(int requestId, int statusCode,
			ArrayList<ItemInformation> itemInfoList) {
		if (DEBUG) {
			Log.v(tagString,
					"onItemInformationListReceived transactionId : "
							+ requestId + "\tstatusCode : " + statusCode);
		}

		switch (statusCode) {

		case 0:
			if (DEBUG) {
				Log.v(tagString, "onItemInformationListreceived success");
			}
			break;

		default:

			if (DEBUG) {
				Log.v(tagString, "onItemInformationListreceived error statusCode : " + statusCode);		
			}

			String errorMessage;

			errorMessage = "Failed to retrieve the item list";
			showErrorDialog(statusCode, errorMessage);
			break;
		}

	}

	@Override
	public void onPurchaseItemFinished(int requestId, int statusCode,
			PurchasedItemInformation purchasedItemInfo) {

		if (DEBUG) {
			Log.v(tagString, "onPurchaseItemFinished transactionId : "
					+ requestId + "\tstatusCode : " + statusCode);
		}

		switch (statusCode) {

		case 0:

			if (DEBUG) {
				Log.v(tagString, "onPurchaseItemFinished success");
			}

			result = 1;

			finish();
			break;

		case 100:
			// Cancelled purchase
			result = 1000 + statusCode;

			if (DEBUG) {
				Log.v(tagString, "onPurchaseItemFinished cancel");
			}

			finish();
			break;

		default:

			if (DEBUG) {
				Log.v(tagString, "onPurchaseItemFinished error statusCode : " + statusCode);		
			}

			String errorMessage = "Failed to purchase the item";
			// Shows the dialog but does not finish the activity, and result keeps its previous
			// value.
			showErrorDialog(statusCode, errorMessage);
			break;
		}

	}

	@Override
	public void onPurchasedItemInformationListReceived(int requestId,
			int statusCode, ArrayList<PurchasedItemInformation> purchaseList) {
		
		switch (statusCode) {

		case 0:
			if (DEBUG) {
				Log.v(tagString, "onPurchasedItemInformationListReceived succes");
			}
			
			// Each purchased item is only logged when DEBUG is on; nothing is stored.
			for (int i = 0; i < purchaseList.size(); ++i) {
				PurchasedItemInformation purchasedItem = purchaseList.get(i);
				
				if (DEBUG) {
					Log.v(tagString, "onPurchasedItemInformationListReceived Unit: " + purchasedItem.getCurrencyUnit() +
							"\tdesc : " + purchasedItem.getItemDescription() +
							"\tItemId : " + purchasedItem.getItemId() +
							"\tItemName : " + purchasedItem.getItemName() +
							"\tItemPrice : " + purchasedItem.getItemPrice() +
							"\tPaymentId : " + purchasedItem.getPaymentId() +
							"\tReserved1 : " + purchasedItem.getReserved1() +
							"\tReserved2 : " + purchasedItem.getReserved2());
				}
				
			}
			break;

		default:
			if (DEBUG) {
				Log.v(tagString, "onPurchasedItemInformationListReceived error statusCode : " + statusCode);		
			}

			String errorMessage = "Failed to retrieve the purchase list";
			showErrorDialog(statusCode, errorMessage);
			break;
		}

	}

	private void showErrorDialog(int errorcode, String message) {

		// For example, statusCode 3 with "Failed to purchase the item" shows "Failed to purchase
		// the item (3)".
		String errorMessage = String.format("%s (%d)", message, errorcode);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder.setMessage(errorMessage);
		alertDialogBuilder.show();
	}

	@Override
	public void onPurchaseItemInitialized(int requestId, int statusCode,
			PurchaseTicket purchaseTicket) {

		// Built regardless of statusCode; ticket values a, b, c and d give
		// "param1=a&param2=b&param3=c&purchaseID=d".
		receiptNumber = "param1=" + purchaseTicket.getParam1() + "&param2="
				+ purchaseTicket.getParam2() + "&param3="
				+ purchaseTicket.getParam3() + "&purchaseID="
				+ purchaseTicket.getPurchaseId();
	}

}
