/*
 * Sets up app-wide services once per process: Crashlytics crash reporting, foreground tracking, a
 * jump to LockActivity while the keyguard is up, one shared Merlin connectivity monitor, and the
 * push registration service. The application registers itself as Merlin's connect and disconnect
 * listener, so each change in connection shows a toast. merlin is a static field assigned in
 * onCreate, and activities bind and unbind it. checkDateTime is a standalone static helper.
 */
package centric.noteefied.com.centric;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import centric.noteefied.com.centric.activity.LockActivity;
import centric.noteefied.com.centric.gcm.RegistrationIntentService;
import centric.noteefied.com.centric.utils.Foreground;

import com.crashlytics.android.Crashlytics;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import io.fabric.sdk.android.Fabric;

import org.joda.time.DateTime;

public class CentricApplication extends Application implements Disconnectable, Connectable {

    /**
     * Shared by all activities; CentricActivity binds it on resume and unbinds it on pause. It is
     * null until onCreate has run.
     */
    public static Merlin merlin;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Log.i("Crashlytics", "True");
        Foreground.init(this);

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            // Device is locked: show the lock screen first
            Intent lockIntent = new Intent(this, LockActivity.class);
            // NEW_TASK is needed because the start comes from the Application context, which has
            // no task of its own.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockIntent);
        }

        // Both callback kinds are enabled on the builder so that the registerDisconnectable and
        // registerConnectable calls below have events to deliver.
        merlin = new Merlin.Builder().withConnectableCallbacks()
                .withDisconnectableCallbacks()
                .build(this);

        merlin.registerDisconnectable(this);
        merlin.registerConnectable(this);

        // Gets this install's push token, which the login sends.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    /**
     * Returns true only when date is strictly later than after, so equal instants give false. A
     * null date returns false before any parsing; after is parsed first.
     */
    public static boolean checkDateTime(String date, String after) {

        if (date == null)
            return false;

        DateTime after_formatted = DateTime.parse(after);
        System.out.println("" + after_formatted);

        DateTime date_formatted = DateTime.parse(date);

        return date_formatted.isAfter(after_formatted);
    }

    @Override
    public void onDisconnect() {
        Toast.makeText(this, "Connection lost", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnect() {
        Toast.makeText(this, "Connection restored", Toast.LENGTH_LONG).show();
    }
}
