package com.cynetix.iap;

import android.app.Activity;

/**
 * Stand-in for the T store IAP library's activity (T store can't be had here): it hands the
 * purchase steps to IAPLib.
 */
public class IAPActivity extends Activity {
	private IAPLib iapLib;

	public void IAPLibInit(IAPLibSetting setting) {
		iapLib = new IAPLib(this, setting);
	}

	public void sendItemAuth(String pid) {
		iapLib.sendItemAuth(pid);
	}

	public void popPurchaseDlg(String pid, String pName, String tid, String bpInfo) {
		iapLib.popPurchaseDlg(pid, pName, tid, bpInfo);
	}
}
