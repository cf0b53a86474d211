package com.samsungapps.plasma;

import java.util.ArrayList;

/** Stand-in for the Samsung Apps in-app library's listener (Samsung Apps can't be had here). */
public interface PlasmaListener {
	void onItemInformationListReceived(int requestId, int statusCode, ArrayList<ItemInformation> itemInfoList);

	void onPurchaseItemFinished(int requestId, int statusCode, PurchasedItemInformation purchasedItemInfo);

	void onPurchasedItemInformationListReceived(int requestId, int statusCode,
			ArrayList<PurchasedItemInformation> purchaseList);

	void onPurchaseItemInitialized(int requestId, int statusCode, PurchaseTicket purchaseTicket);
}
