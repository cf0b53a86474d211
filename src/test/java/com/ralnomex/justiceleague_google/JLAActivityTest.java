/*
 * Starts JLAActivity under Robolectric with the ko locale and checks the static values its start
 * leaves in UtilActivityLib. When the telephony service reports no number, a fixed fallback number
 * is used; otherwise the phone's own number is kept.
 */
package com.ralnomex.justiceleague_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.fenvorix.utils.UtilActivityLib;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class JLAActivityTest {
	@Test
	public void startKeepsTheFallbackNumberWhenThePhoneGivesNone() {
		// Set before the activity is built, since the number is read during its start.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(null);
		JLAActivity activity = Robolectric.setupActivity(JLAActivity.class);

		assertTrue(activity.getApplication() instanceof kr.co.fenvorix.bill.Application);
		assertEquals("01012341234", UtilActivityLib.MDN);
		// Comes from the ko qualifier on the class.
		assertEquals("ko", UtilActivityLib.LocalCode);
	}

	@Test
	public void startKeepsThePhonesNumber() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("01055556666");
		Robolectric.setupActivity(JLAActivity.class);

		assertEquals("01055556666", UtilActivityLib.MDN);
	}
}
