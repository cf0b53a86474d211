/*
 * Starts whatever activity the manifest names as launcher and prints the static values it left in
 * UtilActivityLib. It then runs the job chosen by -Djob. For a store, it builds that store's
 * IPurchaseLibrary, asks it for a purchase, and starts the store activity from the Intent the
 * library sent. It then prints every queued UnitySendMessage and the store activity's static
 * results. The licence job instead drives LicenseServiceConnector against a registered licensing
 * service. Results sit in static fields and the UnityPlayer queue, so they are printed only after
 * the main looper has run the posted answers.
 */
package kr.co.fenvorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.a.LicenseServiceConnector;
import com.unity3d.player.a.LicensingServiceHost;
import com.unity3d.player.a.f;
import com.unity3d.player.a.i;

import kr.co.fenvorix.bill.GoogleBillLib;
import kr.co.fenvorix.bill.IPurchaseLibrary;
import kr.co.fenvorix.bill.OllehStoreActivity;
import kr.co.fenvorix.bill.OzStoreActivity;
import kr.co.fenvorix.bill.OzStoreBillLib;
import kr.co.fenvorix.bill.SamsungStoreActivity;
import kr.co.fenvorix.bill.SamsungStoreBillLib;
import kr.co.fenvorix.bill.TStoreCashActivity;
import kr.co.fenvorix.bill.UnityOllehLibSP;
import kr.co.fenvorix.bill.UnityTStoreLib;
import kr.co.fenvorix.utils.UtilActivityLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.BillingLogServer;
import standin.LicensingService;

/**
 * The app's start under Robolectric, its Android host, playing the game scripts' part for one job:
 * mvn -q test -Dtest=Start -Djob=start|google|tstore|olleh|oz|samsung|licence [-Dappid=..] [-Dpid=..]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		String job = System.getProperty("job", "start");
		String appId = System.getProperty("appid", "APP00001");
		String pid = System.getProperty("pid", "gem10");

		// Android starts the launcher activity that the manifest names
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The unchecked cast is why run suppresses warnings; setup takes the activity through
		// create, start and resume.
		Activity game = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		System.out.println("Started " + game.getClass().getName() + " in " + app.getClass().getName()
				+ ": MDN " + UtilActivityLib.MDN + ", LocalCode " + UtilActivityLib.LocalCode);

		IPurchaseLibrary library;
		switch (job) {
		case "start":
			// The start job only reports the launch above.
			return;
		case "licence":
			checkLicence(game);
			return;
		case "google":
			library = new GoogleBillLib(game);
			break;
		case "tstore":
			// Set before the library is made so the T store receipt check goes to the
			// BillingLogServer started here.
			TStoreCashActivity.billLogUrl = BillingLogServer.start();
			library = new UnityTStoreLib(game);
			break;
		case "olleh":
			library = new UnityOllehLibSP(game);
			break;
		case "oz":
			library = new OzStoreBillLib(game);
			break;
		case "samsung":
			library = new SamsungStoreBillLib(game);
			break;
		default:
			throw new IllegalArgumentException("Unknown job: " + job);
		}

		library.initPurchase(true);
		library.purchaseItem(appId, pid);
		// The purchase only sends an Intent; Robolectric records it instead of starting the
		// activity, so the activity is built here from that Intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup();
		// Runs the answers the store libraries posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Waits only while TStoreCashActivity.rCond is 1, at most 100 rounds of 50 ms (about 5
		// seconds), idling the looper each round.
		for (int i = 0; i < 100 && TStoreCashActivity.rCond == 1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Drains the queue of UnitySendMessage calls; poll gives null once it is empty, and each
		// entry holds object, method and argument.
		for (String[] message = UnityPlayer.poll(); message != null; message = UnityPlayer.poll())
			System.out.println("UnitySendMessage(" + message[0] + ", " + message[1] + ", " + message[2] + ")");
		// Store results live in static fields of the store activities, so they are read after the
		// runs above.
		if (job.equals("tstore"))
			System.out.println("TStoreCashActivity: result " + TStoreCashActivity.result + ", receiptNumber "
					+ TStoreCashActivity.receiptNumber + ", rCond " + TStoreCashActivity.rCond);
		if (job.equals("olleh"))
			System.out.println("OllehStoreActivity: result " + OllehStoreActivity.result + ", resultMsg "
					+ OllehStoreActivity.resultMsg);
		if (job.equals("oz"))
			System.out.println("OzStoreActivity: result " + OzStoreActivity.result);
		if (job.equals("samsung"))
			System.out.println("SamsungStoreActivity: result " + SamsungStoreActivity.result + ", receiptNumber "
					+ SamsungStoreActivity.receiptNumber);
	}

	/** The engine's part: its policy and callback, and the app's public key (-Dkey, else a new one). */
	private static void checkLicence(Activity game) throws Exception {
		// Registered before the connector exists, so its bind finds the service.
		LicensingServiceHost.register(game.getApplication(), new LicensingService());
		String key = System.getProperty("key", Base64.getEncoder().encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()));
		// A one-element array lets the anonymous policy record the answer; the policy allows only
		// answer 0.
		final int[] lastAnswer = { -1 };
		final CountDownLatch answered = new CountDownLatch(1);
		LicenseServiceConnector connector = new LicenseServiceConnector(game, new i() {
			public void a(int response, String signedData) {
				lastAnswer[0] = response;
			}

			public boolean a() {
				return lastAnswer[0] == 0;
			}
		}, key);
		connector.checkAccess(new f() {
			public void a() {
				System.out.println("Licence check: allow (answer " + lastAnswer[0] + ")");
				answered.countDown();
			}

			public void b() {
				System.out.println("Licence check: don't allow (answer " + lastAnswer[0] + ")");
				answered.countDown();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The await result is ignored: after 15 seconds without an answer, the job goes on to
		// destroy without printing a verdict.
		answered.await(15, TimeUnit.SECONDS);
		connector.destroy();
	}
}
