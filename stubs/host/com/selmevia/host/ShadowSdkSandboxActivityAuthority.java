package com.selmevia.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup (not app code): under SDK 35 LocalActivityManager, which the main frame's
 * ActivityGroup uses, asks this platform class about SDK sandboxes and fails under Robolectric.
 * No activity of this app is a sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false whatever the arguments; the platform class checks the intent.
		return false;
	}
}
