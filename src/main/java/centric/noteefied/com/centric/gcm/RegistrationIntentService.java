package centric.noteefied.com.centric.gcm;

import android.app.IntentService;
import android.content.Intent;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.security.SecurePreferences;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this app instance's push token and stores it where LoginActivity reads it ("token"), so
 * that the next login sends it to the web service.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token;
        try {
            token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        SecurePreferences prefs = new SecurePreferences(this, "userPreferences", getString(R.string.db_master), true);
        prefs.put("token", token);
        prefs.put("deviceToken", token);
    }
}
