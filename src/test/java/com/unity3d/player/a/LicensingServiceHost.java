/*
 * Makes a given binder the answer to bindService for the connector's service action. The package
 * manager learns the service and its intent filter so the intent resolves. The shadow application
 * then maps that intent, limited to the app's own package, to the binder.
 */
package com.unity3d.player.a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.robolectric.shadows.ShadowPackageManager;

/** Registers a licensing service with Robolectric, under the action that the connector asks for. */
public final class LicensingServiceHost {
	public static void register(Application app, IBinder service) throws Exception {
		Intent intent = new Intent(new String(LicenseServiceConnector.serviceAction));
		ComponentName component = new ComponentName(app.getPackageName(), service.getClass().getName());
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addServiceIfNotPresent(component);
		packageManager.addIntentFilterForService(component, new IntentFilter(intent.getAction()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent.setPackage(app.getPackageName()),
				component, service);
	}
}
