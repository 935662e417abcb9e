/*
 * Receives push messages and, when the stored login flag is on, turns certain message texts into
 * notifications that open the dashboard. onMessageReceived builds a SecurePreferences object on
 * each call and reads the message entry from the bundle. It then matches that text against two
 * fixed phrases, and each match calls one of the two senders. The senders differ only in title and
 * group. Both build a one-shot PendingIntent to DashboardActivity, use the default notification
 * sound and post under a random id.
 */
package centric.noteefied.com.centric.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.security.SecurePreferences;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class GCMIntentService  extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private static final String MESSAGE_GROUP = "MESSAGE_GROUP";
    private static final String VISIT_GROUP = "VISIT_GROUP";
    private static final String isLogOn = "isLogOn";
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * Rebuilt on every received message rather than once for the whole service.
     */
    SecurePreferences prefs;

    int NOTIFICATION_ID = 1;
    @Override
    public void onMessageReceived(String from, Bundle data) {
        prefs = new SecurePreferences(getApplicationContext(), USERPREFERENCES, getString(R.string.db_master),true);

        Log.d(TAG, "data: "+ data.toString());

        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        NOTIFICATION_ID++;

        // Calling equals on the constant means an absent flag just shows nothing. Only the exact
        // text true lets notifications through.
        if ("true".equals(prefs.getString(isLogOn))) {
            // The two checks are independent and case-sensitive. A text containing both phrases
            // posts two notifications, and one containing neither posts none.
            if(message.contains("Private Message")) {
                sendMessageNotification(message);
            }

            if(message.contains("new visit schedule plotted")) {
                sendVisitNotification(message);
            }
        }
    }

    private void sendMessageNotification(String message) {
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP finishes any activities above an existing dashboard in the task when the
        // notification is opened.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the current time cast to int, so PendingIntents made at different
        // moments are kept apart. ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code, one per notification */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_logo)
                .setContentTitle("Private  Message")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setGroup(MESSAGE_GROUP)
                .setGroupSummary(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Random four-digit notification ID
        Random rn = new Random();
        int range = 8999;
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998. If an id repeats while the
        // earlier notification is still showing, the newer one replaces it.
        int randomNum =  rn.nextInt(range) + 1000;

        notificationManager.notify(randomNum, notificationBuilder.build());
    }

    /**
     * Follows the same steps as sendMessageNotification, but with a visit-schedule title and the
     * VISIT_GROUP group, which keeps visit alerts apart from message alerts.
     */
    private void sendVisitNotification(String message) {

        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code, one per notification */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_logo)
                .setContentTitle("New Visit Schedule")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setGroup(VISIT_GROUP)
                .setGroupSummary(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);

        // Random four-digit notification ID
        Random rn = new Random();
        int range = 8999;
        // Uses the same id range as the message sender, 1000 to 9998, drawn independently of it.
        int randomNum =  rn.nextInt(range) + 1000;

        notificationManager.notify(randomNum, notificationBuilder.build());
    }
}
