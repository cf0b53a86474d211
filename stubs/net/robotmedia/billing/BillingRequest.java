package net.robotmedia.billing;

/**
 * Stand-in for the billing library's request: its response codes, in the order of Google's in-app
 * billing codes.
 */
public class BillingRequest {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
