/*
 * Checks LicenseServiceConnector against licensing services registered through
 * LicensingServiceHost. The policy double records the answer handed to it and allows one chosen
 * answer, and the callback double records allow or refuse and releases a latch. Each case builds a
 * connector on a freshly generated RSA public key, calls checkAccess and idles the main looper so
 * the bind and answer run. The cases are a refusing service, no service at all, an answer signed
 * with another key, a key that does not parse, and unbinding on destroy.
 */
package com.unity3d.player.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LicensingService;

@RunWith(RobolectricTestRunner.class)
public class LicenseServiceConnectorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Allows access once it was handed the answer given to it. */
	static class Policy implements i {
		final int allowedAnswer;
		/**
		 * Starts at Integer.MIN_VALUE so a() is false until an answer arrives.
		 */
		int lastAnswer = Integer.MIN_VALUE;

		Policy(int allowedAnswer) {
			this.allowedAnswer = allowedAnswer;
		}

		public void a(int response, String signedData) {
			lastAnswer = response;
		}

		public boolean a() {
			return lastAnswer == allowedAnswer;
		}
	}

	static class Callback implements f {
		final CountDownLatch answered = new CountDownLatch(1);
		/**
		 * Volatile, with the latch, so the test thread sees an answer delivered on another thread.
		 */
		volatile Boolean allowed;

		public void a() {
			allowed = true;
			answered.countDown();
		}

		public void b() {
			allowed = false;
			answered.countDown();
		}
	}

	private static KeyPair keyPair() throws Exception {
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private static String encoded(KeyPair keys) {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/**
	 * Fails after 5 seconds without an answer; otherwise returns true for allow and false for
	 * refuse.
	 */
	private static Boolean check(LicenseServiceConnector connector) throws InterruptedException {
		Callback callback = new Callback();
		connector.checkAccess(callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(callback.answered.await(5, TimeUnit.SECONDS));
		return callback.allowed;
	}

	@Test
	public void theLicensingServiceRefuses() throws Exception {
		LicensingServiceHost.register(app, new LicensingService());
		Policy policy = new Policy(0);

		assertEquals(false, check(new LicenseServiceConnector(app, policy, encoded(keyPair()))));
		// Proves the service's answer 1 reached the policy, which allows only 0.
		assertEquals(1, policy.lastAnswer);
	}

	@Test
	public void withoutLicensingServiceThePolicyDecides() throws Exception {
		Policy policy = new Policy(-1);

		// Passes only if the connector hands the policy -1 when no service binds, since this
		// policy allows only that answer.
		assertEquals(true, check(new LicenseServiceConnector(app, policy, encoded(keyPair()))));
	}

	@Test
	public void anAnswerSignedWithAnotherKeyIsRefused() throws Exception {
		final KeyPair otherKeys = keyPair();
		LicensingServiceHost.register(app, new d.a() {
			public void a(long nonce, String packageName, c listener) {
				try {
					// Echoes the nonce and package the connector sent, with answer 0, which
					// Policy(0) would allow, so only the signature can cause the refusal.
					String signedData = "0|" + nonce + "|" + packageName + "|1|user|" + System.currentTimeMillis();
					Signature signer = Signature.getInstance("SHA1withRSA");
					signer.initSign(otherKeys.getPrivate());
					signer.update(signedData.getBytes("UTF-8"));
					listener.a(0, signedData, Base64.getEncoder().encodeToString(signer.sign()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		assertEquals(false, check(new LicenseServiceConnector(app, new Policy(0), encoded(keyPair()))));
	}

	@Test(expected = IllegalArgumentException.class)
	public void anInvalidPublicKeyIsRejected() {
		new LicenseServiceConnector(app, new Policy(0), "bm90IGEga2V5");
	}

	@Test
	public void destroyUnbindsTheService() throws Exception {
		LicensingServiceHost.register(app, new d.a() {
			public void a(long nonce, String packageName, c listener) {
			}
		});
		LicenseServiceConnector connector = new LicenseServiceConnector(app, new Policy(0), encoded(keyPair()));
		connector.checkAccess(new Callback());
		shadowOf(Looper.getMainLooper()).idle();

		connector.destroy();
		// The connector is itself the ServiceConnection; a service that never answers keeps it
		// bound until destroy.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connector));
	}
}
