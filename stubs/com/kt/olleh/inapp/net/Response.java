package com.kt.olleh.inapp.net;

/** Stand-in for the KT Olleh in-app library's API answer (the KT Olleh store can't be had here). */
public class Response {
	public String mCode;
	public String mReason;
	public String mTr_id;
}
