package com.unity3d.player.a;

import java.security.PublicKey;
import java.security.Signature;

/**
 * Stand-in for Unity's licence request: one check (policy, device limiter, callback, nonce, package
 * name, version code) that verifies the service's answer and tells the callback.
 */
public class g {
	private static final int LICENSED = 0;
	private static final int NOT_LICENSED = 1;
	private static final int LICENSED_OLD_KEY = 2;

	private final i policy;
	private final b limiter;
	private final f callback;
	private final int nonce;
	private final String packageName;

	public g(i policy, b limiter, f callback, int nonce, String packageName, String versionCode) {
		this.policy = policy;
		this.limiter = limiter;
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
	}

	public f a() {
		return callback;
	}

	public int b() {
		return nonce;
	}

	public String c() {
		return packageName;
	}

	/**
	 * Licensed only when the answer says so, its signed data verifies against the public key, and it
	 * names this request's nonce and package; anything else is refused.
	 */
	public void a(PublicKey publicKey, int responseCode, String signedData, String signature) {
		boolean licensed = false;
		if ((responseCode == LICENSED || responseCode == LICENSED_OLD_KEY) && signedData != null && signature != null) {
			try {
				Signature verifier = Signature.getInstance("SHA1withRSA");
				verifier.initVerify(publicKey);
				verifier.update(signedData.getBytes("UTF-8"));
				if (verifier.verify(com.unity3d.player.b.a.a(signature))) {
					// responseCode|nonce|packageName|versionCode|userId|timestamp[:extras]
					String[] fields = signedData.split(":", 2)[0].split("\\|");
					licensed = fields.length >= 6 && Integer.parseInt(fields[0]) == responseCode
							&& Integer.parseInt(fields[1]) == nonce && fields[2].equals(packageName)
							&& limiter.a(fields[4]);
				}
			} catch (Exception e) {
				licensed = false;
			}
		}
		if (licensed) {
			policy.a(responseCode, signedData);
			callback.a();
		} else {
			policy.a(NOT_LICENSED, null);
			callback.b();
		}
	}
}
