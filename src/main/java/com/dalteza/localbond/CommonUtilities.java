/*
 * Holds constants for push-notification registration and a helper that broadcasts a message to
 * in-app receivers.
 */
package com.dalteza.localbond;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    static final String SERVER_URL = "http://push-server.example/gcm_server_php/register.php";

    // Google Project Number
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "AndroidHive GCM";

    static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Sends an intent with DISPLAY_MESSAGE_ACTION, carrying the text under EXTRA_MESSAGE, so any
     * registered receiver can display it.
     */
    static void displayMessage(Context context, String message) {

        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
