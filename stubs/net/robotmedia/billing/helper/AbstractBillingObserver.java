package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Stand-in for the billing library's observer, which an activity registers to hear the answers.
 */
public abstract class AbstractBillingObserver {
	private boolean transactionsRestored = false;

	/**
	 * Unlike the library's observer, which keeps the activity to start purchases, this stub
	 * ignores it.
	 */
	public AbstractBillingObserver(Activity activity) {
	}

	public boolean isTransactionsRestored() {
		return transactionsRestored;
	}

	public void onTransactionsRestored() {
		transactionsRestored = true;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
