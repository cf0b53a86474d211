/*
 * Registers itself as BillingController's configuration on creation, so the library gets whatever
 * key the static field holds when it asks.
 */
package kr.co.fenvorix.bill;

import net.robotmedia.billing.BillingController;

/** The app's Application: holds the public key that GoogleBillLib sets and hands it to the billing library. */
public class Application extends android.app.Application implements BillingController.IConfiguration
{
	public static String publicKey;

	@Override
	public void onCreate()
	{
		super.onCreate();
		BillingController.setConfiguration(this);
	}

	public String getPublicKey()
	{
		return publicKey;
	}
}
