package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

/** Stand-in for the KT Olleh in-app library's listener (the KT Olleh store can't be had here). */
public interface OnInAppListener {
	void OnError(String code, String message);

	void OnResultAPI(String api, Response data);

	void OnResultFileURL(String code, String url);

	void OnResultOLDAPI(String api, String data);

	void OnResultPurchase(String receipt);
}
