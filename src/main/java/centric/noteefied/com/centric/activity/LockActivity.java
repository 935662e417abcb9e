/*
 * A logged-out user is sent to LoginActivity and this screen stops. Otherwise it waits for a PIN
 * entry or, where enabled, a fingerprint. Unlocking means finishing this activity, which happens
 * on a matching PIN, on a success passed to fingerprintCallback, or in SetPin once the web service
 * accepts a first PIN. The PIN, login flag and ids come from the SecurePreferences store
 * "userPreferences". The fingerprint switch is read from plain shared preferences named by
 * db_master.
 */
package centric.noteefied.com.centric.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.UserService;
import centric.noteefied.com.centric.security.FingerprintHandler;
import centric.noteefied.com.centric.security.SecurePreferences;

/**
 * The lock screen shown when the app comes back to the foreground: the user unlocks it with the
 * PIN stored at login (mobilePin) or, once enrolled, a fingerprint. A user who has no PIN yet
 * (pinStatus 0) sets one here. Back leaves the app locked; logged out, it opens the login.
 */
public class LockActivity extends AppCompatActivity implements View.OnClickListener {

    private SecurePreferences prefs;
    private ImageView icon;
    private TextView errorText;
    private EditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        prefs = new SecurePreferences(this, "userPreferences", getString(R.string.db_master), true);
        icon = (ImageView) findViewById(R.id.icon);
        errorText = (TextView) findViewById(R.id.errorText);
        pin = (EditText) findViewById(R.id.etPin);
        findViewById(R.id.btnUnlock).setOnClickListener(this);

        // Any value but the text "true", including a missing one, counts as logged out.
        if (!"true".equals(prefs.getString("isLogOn"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        if ("0".equals(prefs.getString("pinStatus")))
            errorText.setText("Choose a PIN to unlock Centric");

        SharedPreferences db = getSharedPreferences(getString(R.string.db_master), 0);
        // Fingerprint needs API 23 or later and the user's switch turned on; otherwise only the
        // PIN path is offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && db.getBoolean("isFingerprintEnabled", false)) {
            FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            // It also needs sensor hardware and at least one enrolled finger; only then is the
            // icon shown.
            if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                icon.setVisibility(View.VISIBLE);
                new FingerprintHandler(this, getLocalClassName()).startAuth(manager, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so leading or trailing spaces in the entry are ignored.
        String entered = pin.getText().toString().trim();
        if ("0".equals(prefs.getString("pinStatus"))) {
            // With no PIN set yet, an empty entry does nothing and any non-empty entry becomes the
            // new PIN.
            if (entered.length() > 0)
                new SetPin().execute(entered);
        } else if (entered.equals(prefs.getString("mobilePin"))) {
            finish();
        } else {
            // The field is emptied after a wrong PIN so the next attempt starts clean.
            pin.setText("");
            errorText.setText("Wrong PIN");
        }
    }

    /** Stores the user's first PIN on the web service, then unlocks. */
    private class SetPin extends AsyncTask<String, Void, Integer> {
        private String newPin;

        @Override
        protected Integer doInBackground(String... pins) {
            // Kept in a field so that onPostExecute stores the same value that was sent.
            newPin = pins[0];
            return UserService.updatePin(prefs.getString("agencyID"), prefs.getString("userID"), newPin, prefs.getString("userToken"), LockActivity.this);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a positive result counts as success. The PIN is stored locally and pinStatus
            // set to "1" only then, so a failure keeps the screen in set-PIN mode.
            if (result > 0) {
                prefs.put("mobilePin", newPin);
                prefs.put("pinStatus", "1");
                finish();
            } else {
                errorText.setText("Unable to set the PIN. Please try again.");
            }
        }
    }

    public void fingerprintCallback(String message, Boolean success) {
        // On success the check icon shows and the screen closes. On failure the message shows and
        // the PIN field stays usable.
        if (success) {
            icon.setImageResource(R.drawable.ic_check_circle_teal_400_48dp);
            finish();
        } else {
            icon.setImageResource(R.drawable.ic_error_red_600_48dp);
            errorText.setText(message);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so Back never finishes this activity.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
