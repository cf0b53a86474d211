package net.robotmedia.billing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the Google Play billing library (net.robotmedia.billing; Google Play can't be had
 * here). Billing is supported while the device is online. A purchase is refused
 * (RESULT_DEVELOPER_ERROR) while the configuration gives no public key; otherwise it is not paid
 * (RESULT_USER_CANCELED), unless a test called payNextPurchase(): then RESULT_OK, then PURCHASED.
 * The answers reach the registered observers on the main thread, as the billing service's do.
 */
public class BillingController {
	/** What the application hands to the library. */
	public interface IConfiguration {
		String getPublicKey();
	}

	private static final Set<AbstractBillingObserver> observers = new CopyOnWriteArraySet<AbstractBillingObserver>();
	private static IConfiguration configuration;
	private static boolean nextPurchasePaid = false;

	public static void setConfiguration(IConfiguration config) {
		configuration = config;
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static boolean unregisterObserver(AbstractBillingObserver observer) {
		return observers.remove(observer);
	}

	/** For tests only: the next purchase is paid. */
	public static void payNextPurchase() {
		nextPurchasePaid = true;
	}

	public static void checkBillingSupported(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean supported = network != null && network.isConnected();
		post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver observer : observers)
					observer.onBillingChecked(supported);
			}
		});
	}

	/**
	 * This stub restores nothing: observers hear only onTransactionsRestored, while the library
	 * also reports the purchase state of each item already owned.
	 */
	public static void restoreTransactions(Context context) {
		post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver observer : observers)
					observer.onTransactionsRestored();
			}
		});
	}

	/**
	 * The context and confirm are ignored here; in the library, confirm set to true has the
	 * transaction confirmed automatically.
	 */
	public static void requestPurchase(Context context, final String itemId, boolean confirm) {
		String publicKey = configuration == null ? null : configuration.getPublicKey();
		final boolean hasKey = publicKey != null && publicKey.length() > 0;
		final boolean paid = hasKey && nextPurchasePaid;
		if (paid)
			nextPurchasePaid = false;
		post(new Runnable() {
			public void run() {
				BillingRequest.ResponseCode response = !hasKey ? BillingRequest.ResponseCode.RESULT_DEVELOPER_ERROR
						: paid ? BillingRequest.ResponseCode.RESULT_OK : BillingRequest.ResponseCode.RESULT_USER_CANCELED;
				for (AbstractBillingObserver observer : observers)
					observer.onRequestPurchaseResponse(itemId, response);
				if (paid) {
					for (AbstractBillingObserver observer : observers)
						observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
				}
			}
		});
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
