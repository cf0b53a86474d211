package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Samsung Apps in-app library (Samsung Apps can't be had here). A purchase request
 * first hands on its purchase ticket (onPurchaseItemInitialized), made from the request, then answers
 * that the purchase was not paid (status 100), unless a test called payNextPurchase(): then status 0.
 * The answers come on the main thread.
 */
public class Plasma {
	private static boolean nextPurchasePaid = false;
	private final String itemGroupId;
	private PlasmaListener listener;

	public Plasma(String itemGroupId, Activity activity) {
		this.itemGroupId = itemGroupId;
	}

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		nextPurchasePaid = true;
	}

	public void setPlasmaListener(PlasmaListener listener) {
		this.listener = listener;
	}

	/** The stand-in has no developer mode. */
	public void setDeveloperFlag(int flag) {
	}

	public void requestPurchaseItem(final int transactionId, final String itemId) {
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		final String purchaseId = UUID.randomUUID().toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseItemInitialized(transactionId, 0,
						new PurchaseTicket(itemGroupId, itemId, String.valueOf(transactionId), purchaseId));
				listener.onPurchaseItemFinished(transactionId, paid ? 0 : 100,
						paid ? new PurchasedItemInformation(itemId, purchaseId) : null);
			}
		});
	}
}
