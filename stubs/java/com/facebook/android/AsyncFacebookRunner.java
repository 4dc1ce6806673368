// Stand-in for the old Facebook Android SDK (sign-in service, not rebuilt): a field type only.
package com.facebook.android;

public class AsyncFacebookRunner {
}
