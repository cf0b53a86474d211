/*
 * Static pass-through that hands a dialog type integer to IAPLib.setDialogType.
 */
package com.cynetix.iap;

public final class TStoreIAPBridge 
{
	public static void setIAPLibDialogType(final int mDialogType)
	{
		IAPLib.setDialogType(mDialogType);
	}
}
