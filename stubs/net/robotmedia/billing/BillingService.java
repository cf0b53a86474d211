package net.robotmedia.billing;

/**
 * Stand-in for the billing library's service: mService is its link to Google Play, dropped when the
 * purchase activity ends.
 */
public class BillingService {
	public static Object mService;
}
