// Stand-in for the GCM client library (push service, not rebuilt): there is no push server here,
// so the device never gets a registration id.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	/**
	 * Never throws here, unlike the library, which throws on a device without GCM support.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}
