// Stand-in for the old Facebook Android SDK (sign-in service, not rebuilt): the field type
// SignUpActivity holds.
package com.facebook.android;

public class Facebook {

	/**
	 * The app id is dropped, and a null one is not refused as the SDK does.
	 */
	public Facebook(String appId) {
	}
}
