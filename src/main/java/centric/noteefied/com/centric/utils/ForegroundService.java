package centric.noteefied.com.centric.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.LockActivity;
import centric.noteefied.com.centric.security.SecurePreferences;

/**
 * Locks the app when a logged-in user brings it back from the background, unless a screen has
 * just sent the user to another app (camera, gallery, settings) and cleared shouldEnableLock.
 */
public class ForegroundService extends Service implements Foreground.Listener {

    public static boolean shouldEnableLock = true;

    @Override
    public void onCreate() {
        super.onCreate();
        Foreground.get().addListener(this);
    }

    @Override
    public void onDestroy() {
        Foreground.get().removeListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onBecameForeground(Activity activity) {
        SecurePreferences prefs = new SecurePreferences(this, "userPreferences", getString(R.string.db_master), true);
        if (shouldEnableLock && "true".equals(prefs.getString("isLogOn")) && !(activity instanceof LockActivity))
            startActivity(new Intent(this, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        shouldEnableLock = true;
    }

    @Override
    public void onBecameBackground() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
