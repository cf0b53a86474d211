/*
 * Store-neutral contract: start a purchase by app and product ID, and toggle debug mode.
 */
package kr.co.fenvorix.bill;

public interface IPurchaseLibrary
{
	void purchaseItem(String AppID, String PID);
	void initPurchase(boolean isDebug);
}
