/*
 * Turns a broadcast into a status bar notification. onReceive reads the "title" extra, and when
 * the "notification" preference is true, generateNotification posts it with a fixed app title and
 * a tap action that opens MainActivity.
 */
package com.dalteza.localbond;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalteza.localbond.util.PreferenceManager;

public class SecondReceiver extends BroadcastReceiver {
    String TAG;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Expects the broadcast to carry extras with a "title" string; getExtras returns null when
        // there are none.
        String message = intent.getExtras().getString("title");
        Log.d("OnMSG", message);
        PreferenceManager prefManager = PreferenceManager.getInstance();
        boolean notification = prefManager.getBoolean("notification");
        Log.e("", "notification value---" + notification);
        if (notification) {
            generateNotification(context, message);
        }
    }

    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");

        String message = intent.getExtras().getString("title");

        Log.d("OnMSG", message);

        PreferenceManager prefManager = PreferenceManager.getInstance();
        boolean notification = prefManager.getBoolean("notification");
        Log.e("", "notification value22---" + notification);

        if (notification) {
            generateNotification(context, message);
        }

        generateNotification(context, message);
    }

    /**
     * Shows a notification with the given message that opens MainActivity.
     */
    private static void generateNotification(Context context, String message) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sets the small icon, the ticker text and the timestamp; the title and text are put in
        // extras below.
        Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
        // With SINGLE_TOP and CLEAR_TOP, a running MainActivity is brought forward instead of a
        // second copy being started.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it in place
        // each time.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Auto cancel removes the notification when it is tapped, and the default sound plays when
        // it is posted.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.extras.putCharSequence(Notification.EXTRA_TITLE, "LocalBond");
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
        notification.contentIntent = pendingNotificationIntent;
        // The id is fixed at 0, so each new notification replaces the previous one instead of
        // stacking.
        mManager.notify(0, notification);
    }
}
