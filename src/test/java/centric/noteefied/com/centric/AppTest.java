package centric.noteefied.com.centric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import centric.noteefied.com.centric.activity.LoginActivity;
import centric.noteefied.com.centric.host.AndroidKeyStoreStandIn;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.stub.server.WebServiceStandIn;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app against a fresh web-service stand-in, and lets a test wait for its background work. */
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        WebServiceStandIn.start(WebServiceStandIn.PORT);
        AndroidKeyStoreStandIn.install();
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    /** Runs the main looper, its clock moving on as real time does, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for a while, as a user looking at the screen would. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Pulls the list down, as the user does to refresh it. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static SecurePreferences prefs() {
        return new SecurePreferences(RuntimeEnvironment.getApplication(), "userPreferences",
                RuntimeEnvironment.getApplication().getString(R.string.db_master), true);
    }

    /** Logs in through the login screen and returns the intent of the screen it opens next. */
    public static Intent logIn(String agency, String user, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((MaterialEditText) login.findViewById(R.id.agencyIdEditText)).setText(agency);
        ((MaterialEditText) login.findViewById(R.id.usernameEditText)).setText(user);
        ((MaterialEditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Intent next = nextScreen(login);
        controller.pause().stop().destroy();
        return next;
    }

    /**
     * Waits for the next screen of the app that the activity starts. Intents the system answers
     * (the permission request the login screen makes) are passed over.
     */
    public static Intent nextScreen(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
