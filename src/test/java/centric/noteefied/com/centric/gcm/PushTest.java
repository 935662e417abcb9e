/*
 * Robolectric tests of the app's push handling. They check that start-up registration saves the
 * push token before login, that pushes delivered to a logged-in user become notifications that
 * open DashboardActivity, and that pushes before login or after logout post nothing. They also
 * check that connectivity toasts appear only while a screen is resumed. The tests rely on logIn,
 * prefs, waitFor and pause from AppTest, and the push helper starts GCMIntentService directly with
 * a push's extras rather than going through a broadcast.
 */
package centric.noteefied.com.centric.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.LoginActivity;

import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    private Application app;

    @Before
    public void device() {
        // Robolectric gives each test a fresh Application, so notifications and preferences from
        // one test do not leak into the next.
        app = RuntimeEnvironment.getApplication();
    }

    /** Delivers a push message to the app, as the push service does. */
    private void push(String message) {
        // The extras carry what a push payload would: the sender under "from" and the text under
        // "message".
        Intent delivery = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "centric").putExtra("message", message);
        // Builds the service, then runs its create and onStartCommand (flags 0, start id 1) on the
        // test thread, so any notification it posts already exists when push returns.
        Robolectric.buildService(GCMIntentService.class, delivery).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startGetsTheDeviceTokenThatTheLoginSends() throws Exception {
        // The test requests nothing before this, so the registration service must already have
        // been asked for during application start-up; this takes that request off Robolectric's
        // queue of started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so handleIntent is what actually runs the
        // registration work here.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        String token = InstanceID.getInstance(app).getToken("centric", "GCM");
        assertEquals(token, prefs().getString("token"));

        // Login only proceeds to the dashboard here because a token is now stored.
        assertEquals(DashboardActivity.class.getName(), logIn("101", "anurse", "Sunrise1").getComponent().getClassName());
    }

    @Test
    public void pushesNotifyALoggedInUserAndOpenTheDashboard() throws PendingIntent.CanceledException {
        // Login comes first because pushes without a logged-in user post nothing, as the
        // last-but-one test shows.
        logIn("101", "anurse", "Sunrise1");
        push("You have a new Private Message from Ben Cole");
        push("A new visit schedule plotted for tomorrow");
        // A TreeSet makes the check independent of posting order; it sorts "New Visit Schedule"
        // before "Private  Message", and the double space is part of the title the app posts.
        java.util.Set<String> titles = new java.util.TreeSet<>();
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            titles.add(shadowOf(shown).getContentTitle().toString());
            // The tap action of each notification must be a saved intent aimed at
            // DashboardActivity.
            assertEquals(DashboardActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("[New Visit Schedule, Private  Message]", titles.toString());
        // Each notification opens the app when tapped, one after the other.
        for (Notification shown : shadowOf(notifications()).getAllNotifications())
            shown.contentIntent.send();
    }

    @Test
    public void pushesBeforeLoginOrAfterLogoutShowNothing() {
        // This push arrives before any login.
        push("You have a new Private Message from Ben Cole");
        // Setting isLogOn to "false" stands for logging out, so the second push tests the
        // logged-out case.
        prefs().put("isLogOn", "false");
        push("You have a new Private Message from Ben Cole");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void connectionLossAndReturnAreToastedWhileAScreenIsShown() {
        // setup() takes LoginActivity through create, start and resume, so a screen is in the
        // foreground when connectivity changes.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so that the connection can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network reads as offline to code that checks getActiveNetworkInfo.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(network).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "Connection restored".equals(ShadowToast.getTextOfLatestToast()));

        // Pausing takes the screen out of the foreground, and reset clears earlier toasts, so the
        // null check below sees only toasts made after the pause.
        login.pause();
        ShadowToast.reset();
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits so that a late toast would have time to appear before the test asserts that none
        // did.
        pause(500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
