package com.cynetix.lguiab.vo;

import android.content.Context;

import com.cynetix.lguiab.LguIAPLib;

/** Stand-in for the Oz store IAP library's settings: the listener is what the stand-in uses. */
public class IAPLibSetting {
	public final LguIAPLib.OnClientListener listener;

	public IAPLibSetting(Context context, String appId, String bpIP, String bpPort, boolean serverType,
			LguIAPLib.OnClientListener listener) {
		this.listener = listener;
	}
}
