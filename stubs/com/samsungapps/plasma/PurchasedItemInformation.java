package com.samsungapps.plasma;

/**
 * Stand-in for the Samsung Apps in-app library's purchased item (Samsung Apps can't be had here). It
 * knows the item and its payment; the stand-in has no item catalogue, so name, price and the rest are empty.
 */
public class PurchasedItemInformation {
	private final String itemId;
	private final String paymentId;

	PurchasedItemInformation(String itemId, String paymentId) {
		this.itemId = itemId;
		this.paymentId = paymentId;
	}

	public String getCurrencyUnit() {
		return "";
	}

	public String getItemDescription() {
		return "";
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return "";
	}

	public double getItemPrice() {
		return 0;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getReserved1() {
		return "";
	}

	public String getReserved2() {
		return "";
	}
}
