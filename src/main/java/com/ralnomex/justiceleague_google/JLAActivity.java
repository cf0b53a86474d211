/*
 * Unity player activity that logs its creation, runs the parent onCreate, then passes itself to a
 * new UtilActivityLib.
 */
package com.ralnomex.justiceleague_google;

import android.os.Bundle;
import android.util.Log;

import kr.co.fenvorix.utils.UtilActivityLib;

public class JLAActivity extends FenvorixUnityPlayerActivity
{
	// log tag
	private static final String TAG = "JLAActivity";

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Log.v(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// Unity activity is existed
		// So when use a unity activity in android
		// this must call
        new UtilActivityLib(this);
	}
}
