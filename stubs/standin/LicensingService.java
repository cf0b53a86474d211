package standin;

import com.unity3d.player.a.c;
import com.unity3d.player.a.d;

/**
 * Stand-in for the licensing service (a server that can't be had here): it always refuses, answering
 * every request as not licensed, with no signed data.
 */
public class LicensingService extends d.a {
	private static final int NOT_LICENSED = 1;

	public void a(long nonce, String packageName, c listener) {
		listener.a(NOT_LICENSED, null, null);
	}
}
