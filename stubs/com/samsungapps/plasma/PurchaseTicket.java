package com.samsungapps.plasma;

/**
 * Stand-in for the Samsung Apps in-app library's purchase ticket (Samsung Apps can't be had here):
 * the item group, the item and the request's transaction id, and the purchase id given to it.
 */
public class PurchaseTicket {
	private final String param1;
	private final String param2;
	private final String param3;
	private final String purchaseId;

	PurchaseTicket(String param1, String param2, String param3, String purchaseId) {
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.purchaseId = purchaseId;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public String getParam3() {
		return param3;
	}

	public String getPurchaseId() {
		return purchaseId;
	}
}
