/*
 * Robolectric tests of the login screen: required-field checks, server errors for a bad password
 * or agency, storing the session after a good login, the one-time licence agreement, remember-me,
 * and the password visibility toggle. open builds a fully set-up LoginActivity, and fill types the
 * agency id, user name and password; each test then clicks the login button and either waits for a
 * dialog or reads the next screen. Two accounts of agency 101 are used, and only btherapist is
 * shown the licence first.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    private static LoginActivity open() {
        // setup runs create, start and resume, so the views are laid out and can take clicks and
        // touches.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void fill(LoginActivity activity, String agency, String user, String password) {
        ((MaterialEditText) activity.findViewById(R.id.agencyIdEditText)).setText(agency);
        ((MaterialEditText) activity.findViewById(R.id.usernameEditText)).setText(user);
        ((MaterialEditText) activity.findViewById(R.id.passwordEditText)).setText(password);
    }

    @Test
    public void loginWithEmptyFieldsMarksThemAndSendsNothing() {
        LoginActivity activity = open();
        // Only the user name is filled, so only the agency and password fields must get "Required
        // field", and the hidden progress bar shows no request was sent.
        fill(activity, "", "anurse", "");

        activity.findViewById(R.id.loginButton).performClick();

        assertEquals("Required field", String.valueOf(((MaterialEditText) activity.findViewById(R.id.agencyIdEditText)).getError()));
        assertNull(((MaterialEditText) activity.findViewById(R.id.usernameEditText)).getError());
        assertEquals("Required field", String.valueOf(((MaterialEditText) activity.findViewById(R.id.passwordEditText)).getError()));
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndClearsThePassword() {
        LoginActivity activity = open();
        fill(activity, "101", "anurse", "wrong");

        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid Username or Password", dialog.getContentView().getText().toString());
        MaterialEditText password = activity.findViewById(R.id.passwordEditText);
        // After the server's refusal the password is cleared, and both the field and the login
        // button are enabled again for a retry.
        assertEquals("", password.getText().toString());
        assertTrue(password.isEnabled());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void unknownAgencyShowsTheAgencyError() {
        LoginActivity activity = open();
        // Agency 999 does not exist, so the server's agency error is shown instead of the
        // credentials error.
        fill(activity, "999", "anurse", "Sunrise1");

        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("Invalid AgencyId", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void goodCredentialsStoreTheUserAndOpenTheDashboard() {
        Intent next = logIn("101", "anurse", "Sunrise1");

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // A good login stores the user id, agency id, logged-on flag, both tokens and the agency's
        // user list, and caches the patients under patientKey.
        assertEquals("anurse", prefs().getString("userID"));
        assertEquals("101", prefs().getString("agencyID"));
        assertEquals("true", prefs().getString("isLogOn"));
        assertNotNull(prefs().getString("userToken"));
        assertNotNull(prefs().getString("postToken"));
        assertTrue(prefs().getString("userList").contains("btherapist"));
        String patients = RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.db_master), 0)
                .getString(RuntimeEnvironment.getApplication().getString(R.string.patientKey), "");
        assertTrue(patients.contains("Lopez"));

        // Starting the dashboard with the returned intent checks that it opens with what the login
        // stored.
        start(DashboardActivity.class, next);
    }

    @Test
    public void eulaIsShownOnceAndAcceptingItOpensTheDashboard() {
        // A fingerprint sensor with no fingerprint enrolled offers nothing, and the login goes on.
        ((ShadowFingerprintManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        // Hardware is detected but no fingerprint is set, and with the permission granted the
        // fingerprint check runs and offers nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        LoginActivity activity = open();
        fill(activity, "101", "btherapist", "Sunrise2");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        WebView page = dialog.getCustomView().findViewById(R.id.webView);
        // The licence is loaded as HTML data into the WebView, so its text is read from the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("End User License Agreement"));
        dialog.getCustomView().findViewById(R.id.acceptEula).performClick();
        assertEquals(DashboardActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // Accepting stores mobileEula as "true", so the second login below goes straight to the
        // dashboard without the licence dialog.
        assertEquals("true", prefs().getString("mobileEula"));

        assertEquals(DashboardActivity.class.getName(), logIn("101", "btherapist", "Sunrise2").getComponent().getClassName());
    }

    @Test
    public void rememberMeFillsInAgencyAndUserNextTime() {
        LoginActivity activity = open();
        fill(activity, "101", "anurse", "Sunrise1");
        ((android.widget.CheckBox) activity.findViewById(R.id.rememberMe)).setChecked(true);
        activity.findViewById(R.id.loginButton).performClick();
        nextScreen(activity);

        LoginActivity again = open();
        assertEquals("101", ((MaterialEditText) again.findViewById(R.id.agencyIdEditText)).getText().toString());
        assertEquals("anurse", ((MaterialEditText) again.findViewById(R.id.usernameEditText)).getText().toString());
        assertTrue(again.findViewById(R.id.passwordEditText).hasFocus());
    }

    @Test
    public void touchingTheEyeShowsAndHidesThePassword() {
        LoginActivity activity = open();
        MaterialEditText password = activity.findViewById(R.id.passwordEditText);
        // The eye icon sits at the right edge of the field, so taps 2 pixels inside it toggle
        // visibility: the first shows plain text, the second restores the password type.
        float eye = password.getRight() - 2;

        tap(password, eye);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        tap(password, eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // A tap near the left edge is outside the icon and must not reveal the password.
        tap(password, password.getLeft() + 2);
        assertFalse(password.getInputType() == InputType.TYPE_CLASS_TEXT);
    }

    private static void tap(View view, float x) {
        // Each tap is a DOWN and an UP at the same time, 10 pixels from the top of the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
