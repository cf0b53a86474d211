/*
 * Drives each store's purchase path as the game would. A library built on JLAActivity sends an
 * Intent, the expected store activity is built from it, and the main looper is idled so the store
 * library's answers arrive. Outcomes are read from UnityPlayer's message queue or the store
 * activities' static fields. Most cases run unpaid first, then call the library's payNextPurchase
 * to make the next run paid. Others call a store activity's listener directly to reach its error
 * paths.
 */
package kr.co.fenvorix.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cynetix.iap.IAPLib;
import com.cynetix.iap.TStoreIAPBridge;
import com.cynetix.lguiab.LguIAPLib;
import com.kt.olleh.inapp.KTInAppActivity;
import com.ralnomex.justiceleague_google.JLAActivity;
import com.samsungapps.plasma.Plasma;
import com.unity3d.player.UnityPlayer;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import standin.BillingLogServer;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {
	private Activity game;

	@Before
	public void startGame() {
		game = Robolectric.setupActivity(JLAActivity.class);
		// Drops the messages sent during start so inAppResult reads the purchase's own message
		// first.
		while (UnityPlayer.poll() != null)
			;
	}

	/** The game calls the library; the store activity starts from the Intent that the library sent. */
	private <T extends Activity> T start(IPurchaseLibrary library, Class<T> store, String appId, String pid) {
		library.initPurchase(true);
		library.purchaseItem(appId, pid);
		// Robolectric records the started Intent instead of starting the store, so the store is
		// built from it here.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(store.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(store, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An empty queue makes poll return null, which fails here with a NullPointerException.
	 */
	private static String inAppResult() {
		String[] message = UnityPlayer.poll();
		assertEquals("FenvorixInAppAndroid", message[0]);
		assertEquals("InAppResult", message[1]);
		return message[2];
	}

	@Test
	public void googlePurchaseUnpaidThenPaid() {
		Activity store = start(new GoogleBillLib(game), GoogleCashActivity.class, "public-key", "gem10");
		idle();
		// Unpaid: code 1001 with an empty field, and the store activity has finished.
		assertEquals("1001|", inAppResult());
		assertTrue(store.isFinishing());

		BillingController.payNextPurchase();
		start(new GoogleBillLib(game), GoogleCashActivity.class, "public-key", "gem10");
		idle();
		assertEquals("1||gem10", inAppResult());
	}

	@Test
	public void googleIsRefusedWithoutKeyAndAnswers5001Offline() {
		// The key goes in the appId argument; with null, the purchase answers 1005.
		start(new GoogleBillLib(game), GoogleCashActivity.class, null, "gem10");
		idle();
		assertEquals("1005|", inAppResult());

		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start(new GoogleBillLib(game), GoogleCashActivity.class, "public-key", "gem10");
		idle();
		assertEquals("5001|", inAppResult());
	}

	/**
	 * Idles up to 100 rounds of 50 ms (about 5 seconds) until rCond rises above 1. The tests then
	 * read 3 for a receipt never billed and 2 for a billed one.
	 */
	private static void waitForReceiptCheck() throws InterruptedException {
		for (int i = 0; i < 100 && TStoreCashActivity.rCond <= 1; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	@Test
	public void tStorePurchaseUnpaidThenPaidWithReceiptCheck() throws Exception {
		// A paid T store purchase logs its receipt number to this BillingLogServer, which the
		// receipt check then asks.
		TStoreCashActivity.billLogUrl = BillingLogServer.start();
		TStoreIAPBridge.setIAPLibDialogType(2);
		TStoreCashActivity store = start(new UnityTStoreLib(game), TStoreCashActivity.class, "APP00001", "gem10");
		idle();
		assertEquals(3000, TStoreCashActivity.result);
		assertTrue(store.isFinishing());
		// The dialog type set above shows in the purchase dialog's title.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("dialog type 2"));

		// the cancelled purchase's receipt number was never billed
		store.checkReceipt();
		waitForReceiptCheck();
		assertEquals(3, TStoreCashActivity.rCond);

		// The paid run logs its receipt as billed and gives result 1, so the check ends with rCond
		// 2.
		IAPLib.payNextPurchase();
		start(new UnityTStoreLib(game), TStoreCashActivity.class, "APP00001", "gem10");
		idle();
		assertEquals(1, TStoreCashActivity.result);
		waitForReceiptCheck();
		assertEquals(2, TStoreCashActivity.rCond);
	}

	@Test
	public void tStoreErrorAfterTheSecondQueryGivesItsCompositeCode() {
		TStoreCashActivity store = start(new UnityTStoreLib(game), TStoreCashActivity.class, "APP00001", "gem10");
		store.mState.gCond = TStoreCashActivity.PurchaseCondition.ItemAuthSecond;
		store.mClientListener.onError(2007, -3);
		// With gCond at ItemAuthSecond, code 2007 and sub code -3 give 40000000 + 2007000 + 100 -
		// 3 = 42007097.
		assertEquals(4 * 10000 * 1000 + 2007 * 1000 + 100 - 3, TStoreCashActivity.result);
	}

	@Test
	public void ollehPurchaseUnpaidThenPaid() {
		Activity store = start(new UnityOllehLibSP(game), OllehStoreActivity.class, "OLLEH001", "gem10");
		idle();
		assertEquals(-1, OllehStoreActivity.result);
		assertTrue(store.isFinishing());

		KTInAppActivity.payNextPurchase();
		start(new UnityOllehLibSP(game), OllehStoreActivity.class, "OLLEH001", "gem10");
		idle();
		assertEquals(1, OllehStoreActivity.result);
		// The paid receipt is made from the app id, item id and time, so it names gem10.
		assertTrue(OllehStoreActivity.resultMsg.contains("gem10"));
	}

	@Test
	public void ollehErrorsAndApiReason() {
		OllehStoreActivity store = start(new UnityOllehLibSP(game), OllehStoreActivity.class, "OLLEH001", "gem10");
		store.mInAppListener.OnError("B011", "Wrong password, count:3");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// The third failed password shows its message as a warning.
		assertEquals("Wrong password, count:3", shadowOf(warning).getMessage());
		// the fifth error closes the activity without a warning
		store.mInAppListener.OnError("B011", "Wrong password, count:5");
		// The same dialog still being the latest proves no new one was shown.
		assertEquals(warning, ShadowAlertDialog.getLatestAlertDialog());

		// An empty item id is refused through OnResultAPI, whose reason lands in resultMsg.
		start(new UnityOllehLibSP(game), OllehStoreActivity.class, "OLLEH001", "");
		idle();
		assertEquals("No item id", OllehStoreActivity.resultMsg);
	}

	@Test
	public void ozPurchaseUnpaidThenPaidAndConfirmed() {
		Activity store = start(new OzStoreBillLib(game), OzStoreActivity.class, "OZ000001", "gem10");
		idle();
		assertEquals(3000, OzStoreActivity.result);
		assertTrue(store.isFinishing());

		LguIAPLib.payNextPurchase();
		store = start(new OzStoreBillLib(game), OzStoreActivity.class, "OZ000001", "gem10");
		idle();
		assertEquals(1, OzStoreActivity.result);
		// A paid purchase gives 1 but keeps the activity open until the confirmation dialog's OK
		// is clicked.
		assertFalse(store.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(store.isFinishing());
	}

	@Test
	public void ozErrorsOfType1() throws Exception {
		// a paid purchase waits for its confirmation click
		LguIAPLib.payNextPurchase();
		OzStoreActivity store = start(new OzStoreBillLib(game), OzStoreActivity.class, "OZ000001", "gem10");
		// The listener field is private, so it is read by reflection.
		Field field = OzStoreActivity.class.getDeclaredField("mClientListener");
		field.setAccessible(true);
		LguIAPLib.OnClientListener listener = (LguIAPLib.OnClientListener) field.get(store);

		// Type 2 leaves the result at 1. Type 1 gives 2000 plus the stat code: 7 keeps the
		// activity open, while 15 finishes it.
		listener.lguIABonError(2, 5);
		assertEquals(1, OzStoreActivity.result);
		listener.lguIABonError(1, 7);
		assertEquals(2007, OzStoreActivity.result);
		assertFalse(store.isFinishing());
		listener.lguIABonError(1, 15);
		assertEquals(2015, OzStoreActivity.result);
		assertTrue(store.isFinishing());
	}

	@Test
	public void samsungPurchaseUnpaidThenPaid() {
		Activity store = start(new SamsungStoreBillLib(game), SamsungStoreActivity.class, "SAMSUNG1", "gem10");
		idle();
		// The unpaid status 100 is reported as 1100.
		assertEquals(1100, SamsungStoreActivity.result);
		assertTrue(store.isFinishing());
		// The receipt carries the app id, item id, transaction 0 and the purchase id from the
		// ticket.
		assertTrue(SamsungStoreActivity.receiptNumber.startsWith("param1=SAMSUNG1&param2=gem10&param3=0&purchaseID="));

		Plasma.payNextPurchase();
		start(new SamsungStoreBillLib(game), SamsungStoreActivity.class, "SAMSUNG1", "gem10");
		idle();
		assertEquals(1, SamsungStoreActivity.result);
	}

	@Test
	public void samsungShowsAnErrorDialog() {
		SamsungStoreActivity store = start(new SamsungStoreBillLib(game), SamsungStoreActivity.class, "SAMSUNG1", "gem10");
		// Status 200 with no item, sent straight to the listener, shows in the error dialog.
		store.onPurchaseItemFinished(0, 200, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed to purchase the item (200)", shadowOf(dialog).getMessage());
	}
}
