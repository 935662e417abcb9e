/*
 * Robolectric tests of the app lock: offering and enrolling fingerprint unlock after login,
 * locking when the app returns from the background, unlocking by PIN or fingerprint, setting a
 * first PIN, and opening the lock screen when the device is locked as the application starts.
 * Every test runs with the fingerprint permission granted; fingerprintSensor adds detected
 * hardware, one enrolled fingerprint and a secure keyguard, which fingerprint unlock needs.
 * Results are read from the isFingerprintEnabled flag in the db_master preferences, from prefs(),
 * and from which activities start or finish.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.utils.ForegroundService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest extends AppTest {

    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test so the fingerprint checks are reached; without it, the hardware
        // settings would have no effect.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    /**
     * Gives the shadow of the app's FingerprintManager, through which tests report hardware,
     * enrolled prints and a successful scan.
     */
    private ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private void fingerprintSensor() {
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @Test
    public void acceptedOfferEnrolsTheFingerprint() {
        fingerprintSensor();
        // This account first sees the licence dialog; accepting it leads to the Fingerprint Unlock
        // offer, whose positive button must open RegisterFingerprintActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MaterialEditText) login.findViewById(R.id.agencyIdEditText)).setText("101");
        ((MaterialEditText) login.findViewById(R.id.usernameEditText)).setText("btherapist");
        ((MaterialEditText) login.findViewById(R.id.passwordEditText)).setText("Sunrise2");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.acceptEula).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && "Fingerprint Unlock".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = nextScreen(login);
        assertEquals(RegisterFingerprintActivity.class.getName(), next.getComponent().getClassName());

        RegisterFingerprintActivity register = start(RegisterFingerprintActivity.class, next);
        // A successful scan must show the fab, set isFingerprintEnabled and show a description
        // starting with "Success!".
        sensor().authenticationSucceeds();
        waitFor(() -> register.findViewById(R.id.fab).isShown());
        assertTrue(app.getSharedPreferences(app.getString(R.string.db_master), Context.MODE_PRIVATE).getBoolean("isFingerprintEnabled", false));
        assertTrue(((TextView) register.findViewById(R.id.desc)).getText().toString().startsWith("Success!"));
    }

    @Test
    public void returningFromTheBackgroundLocksAndThePinUnlocks() {
        logIn("101", "anurse", "Sunrise1");
        // The foreground service is created and given a start command before the activity runs,
        // and the lock is expected once the activity is stopped and then started and resumed.
        Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        ActivityController<LoginActivity> covered = Robolectric.buildActivity(LoginActivity.class).setup();
        // Clearing earlier starts ensures the next started activity comes from the return to the
        // foreground.
        shadowOf(app).clearNextStartedActivities();

        covered.pause().stop();
        covered.start().resume();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());

        LockActivity activity = start(LockActivity.class, lock);
        ((EditText) activity.findViewById(R.id.etPin)).setText("1234");
        activity.findViewById(R.id.btnUnlock).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinIsRefused() {
        logIn("101", "anurse", "Sunrise1");
        // An empty intent is enough to open the lock screen for a logged-in user.
        LockActivity activity = start(LockActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.etPin)).setText("0000");
        activity.findViewById(R.id.btnUnlock).performClick();
        assertFalse(activity.isFinishing());
        // A wrong PIN keeps the screen open and shows "Wrong PIN".
        assertEquals("Wrong PIN", ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
    }

    @Test
    public void userWithoutAPinSetsOneThatUnlocks() {
        logIn("101", "anurse", "Sunrise1");
        // pinStatus "0" makes the lock screen ask for a new PIN instead of checking one.
        prefs().put("pinStatus", "0");
        LockActivity activity = start(LockActivity.class, new Intent());
        assertEquals("Choose a PIN to unlock Centric", ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
        ((EditText) activity.findViewById(R.id.etPin)).setText("4321");
        activity.findViewById(R.id.btnUnlock).performClick();
        waitFor(activity::isFinishing);
        assertEquals("4321", prefs().getString("mobilePin"));
        // Logging in again must keep the chosen PIN rather than replace it.
        logIn("101", "anurse", "Sunrise1");
        assertEquals("4321", prefs().getString("mobilePin"));
    }

    @Test
    public void enrolledFingerprintUnlocks() {
        logIn("101", "anurse", "Sunrise1");
        fingerprintSensor();
        // Setting the flag directly skips enrolment, so a successful scan alone must finish the
        // lock screen.
        app.getSharedPreferences(app.getString(R.string.db_master), Context.MODE_PRIVATE).edit().putBoolean("isFingerprintEnabled", true).commit();
        LockActivity activity = start(LockActivity.class, new Intent());

        sensor().authenticationSucceeds();
        waitFor(activity::isFinishing);
    }

    @Test
    public void lockedDeviceAtStartOpensTheLockScreen() {
        // Restricted input mode makes the keyguard report a locked device, and calling onCreate
        // again reruns the startup check that opens the lock screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        ((CentricApplication) app).onCreate();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // Android refuses a start from outside an activity that does not open a new task.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
