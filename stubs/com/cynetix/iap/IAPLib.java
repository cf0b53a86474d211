package com.cynetix.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.cynetix.iap.net.ItemAuth;
import com.cynetix.iap.net.ItemAuthInfo;
import com.cynetix.iap.net.ItemUse;

import java.util.HashMap;
import java.util.Map;

import standin.BillingLogServer;

/**
 * Stand-in for the T store IAP library (T store can't be had here). The item query tells how many of
 * the item the user holds (none: onError 2007 with 4). The purchase dialog, of the type set with
 * setDialogType, answers that the purchase was not paid (onDlgPurchaseCancel), unless a test called
 * payNextPurchase(): then the user holds one more, the receipt number is logged as billed, and
 * onItemPurchaseComplete follows. The answers reach the listener on the main thread.
 */
public class IAPLib {
	public interface OnClientListener {
		void onWholeQuery(ItemAuth[] items);

		void onPurchaseDismiss();

		void onJuminNumberDlgCancel();

		void onJoinDialogCancel();

		void onItemUseQuery(ItemUse item);

		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onItemAuthInfo(ItemAuthInfo info);

		void onError(int code, int subCode);

		void onDlgPurchaseCancel();

		void onDlgError();

		void onDlgAutoPurchaseInfoCancel();
	}

	private static final Map<String, Integer> heldItems = new HashMap<String, Integer>();
	private static int dialogType = 0;
	private static boolean nextPurchasePaid = false;
	private final Activity activity;
	private final IAPLibSetting setting;
	private final Handler handler = new Handler(Looper.getMainLooper());

	IAPLib(Activity activity, IAPLibSetting setting) {
		this.activity = activity;
		this.setting = setting;
	}

	public static void setDialogType(int type) {
		dialogType = type;
	}

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		nextPurchasePaid = true;
	}

	void sendItemAuth(String pid) {
		final Integer held = heldItems.get(setting.AppID + "|" + pid);
		handler.post(new Runnable() {
			public void run() {
				if (held == null) {
					setting.ClientListener.onError(2007, 4);
				} else {
					ItemAuthInfo info = new ItemAuthInfo();
					info.pCount = held;
					setting.ClientListener.onItemAuthInfo(info);
				}
			}
		});
	}

	void popPurchaseDlg(final String pid, String pName, final String tid, String bpInfo) {
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("T store purchase (dialog type " + dialogType + ")")
				.setMessage(pid + "\n" + tid + "\n" + bpInfo).show();
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				if (paid) {
					String item = setting.AppID + "|" + pid;
					Integer held = heldItems.get(item);
					heldItems.put(item, held == null ? 1 : held + 1);
					BillingLogServer.bill(setting.AppID, tid);
					setting.ClientListener.onItemPurchaseComplete();
				} else {
					setting.ClientListener.onDlgPurchaseCancel();
				}
			}
		});
	}
}
