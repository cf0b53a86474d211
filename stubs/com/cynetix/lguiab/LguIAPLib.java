package com.cynetix.lguiab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.cynetix.lguiab.vo.IAPLibSetting;
import com.cynetix.lguiab.vo.ProductItemInfo;
import com.cynetix.lguiab.vo.UseItemInfo;

import java.util.List;

/**
 * Stand-in for the LG U+ Oz store IAP library (the Oz store can't be had here). The purchase dialog
 * answers that the purchase was not paid (lguIABonDlgPurchaseCancel), unless a test called
 * payNextPurchase(): then the purchase completes and a confirmation dialog shows, whose click is
 * lguIABonDlgClick. The answers reach the listener on the main thread.
 */
public class LguIAPLib extends Activity {
	public interface OnClientListener {
		void lguIABonError(int errorType, int statCode);

		void lguIABonWholeQuery(List<ProductItemInfo> queryResultList);

		void lguIABonItemAuthInfo(ProductItemInfo itemAuthInfo);

		void lguIABonItemUseQuery(UseItemInfo useItemInfo);

		boolean lguIABonItemQueryComplete();

		void lguIABonItemPurchaseComplete();

		void lguIABonDlgPurchaseCancel();

		void lguIABonDlgClick();
	}

	private static boolean nextPurchasePaid = false;

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		nextPurchasePaid = true;
	}

	/** The stand-in has no store server to connect to. */
	public void LguIAPLibInit(IAPLibSetting setting) {
	}

	public void lguIABpopPurchaseDlg(final Activity activity, String appId, final String pid, String bpUri,
			String bpData, IAPLibSetting setting) {
		final OnClientListener listener = setting.listener;
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!paid) {
					listener.lguIABonDlgPurchaseCancel();
					return;
				}
				listener.lguIABonItemPurchaseComplete();
				new AlertDialog.Builder(activity).setMessage("Purchased: " + pid)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.lguIABonDlgClick();
							}
						}).show();
			}
		});
	}
}
