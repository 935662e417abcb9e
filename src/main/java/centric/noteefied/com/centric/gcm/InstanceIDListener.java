/*
 * Keeps the app's push registration current and offers helpers to revoke it. When the instance
 * token is refreshed, it starts RegistrationIntentService again. The two static helpers delete
 * either one token or the whole instance id for a given context.
 */
package centric.noteefied.com.centric.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

public class InstanceIDListener extends InstanceIDListenerService{
    private static final String TAG = "MyInstanceIDLS";
    @Override
    public void onTokenRefresh() {
        // Restart registration when the token is refreshed
        startService(new Intent(this, RegistrationIntentService.class));
    }

    /**
     * Runs on the caller's thread. An IOException is printed and swallowed, so the caller gets no
     * sign that the deletion failed.
     */
    public static void deleteTokenInBackground(final String authorizedEntity, final String scope, Context context) {
        try {
            InstanceID.getInstance(context).deleteToken(authorizedEntity, scope);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteInstanceIdInBackground(Context context) {
        try {
            InstanceID.getInstance(context).deleteInstanceID();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
