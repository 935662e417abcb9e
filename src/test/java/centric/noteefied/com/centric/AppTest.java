package centric.noteefied.com.centric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.DocumentActivity;
import centric.noteefied.com.centric.activity.LoginActivity;
import centric.noteefied.com.centric.activity.PatientInfoActivity;
import centric.noteefied.com.centric.activity.WoundImageActivity;
import centric.noteefied.com.centric.fragment.InboxFragment;
import centric.noteefied.com.centric.fragment.LicenseFragment;
import centric.noteefied.com.centric.fragment.MessageFragment;
import centric.noteefied.com.centric.fragment.PatientListFragment;
import centric.noteefied.com.centric.fragment.VisitCalendarFragment;
import centric.noteefied.com.centric.host.AndroidKeyStoreStandIn;
import centric.noteefied.com.centric.host.MediaStoreStandIn;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.ForegroundService;
import centric.stub.server.WebServiceStandIn;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app against a fresh web-service stand-in, and lets a test wait for its background work. */
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        WebServiceStandIn.start(WebServiceStandIn.PORT);
        AndroidKeyStoreStandIn.install();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        freshProcess();
    }

    /** The app's static state as a new process starts with it; the tests share one JVM. */
    private static void freshProcess() {
        DashboardActivity.patients = null;
        DashboardActivity.visits = null;
        DashboardActivity.inboxList = null;
        DashboardActivity.sentList = null;
        DashboardActivity.certs = null;
        DashboardActivity.openedMessage = false;
        MessageFragment.sentMessage = false;
        InboxFragment.isFirst = true;
        LicenseFragment.isFirst = true;
        PatientListFragment.isFirst = true;
        PatientListFragment.isSecond = true;
        VisitCalendarFragment.visitVerified = false;
        WoundImageActivity.uploaded = false;
        DocumentActivity.uploaded = false;
        ForegroundService.shouldEnableLock = true;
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

    /** Lays a list out at a phone's size and returns the row at that position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A picture of the given size in one colour, as a camera or gallery file would hold. */
    public static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        return picture;
    }

    /** Answers the camera request the activity made, as the camera app does: the picture is written where it asked. */
    public static void takePicture(Activity activity, Bitmap picture) throws IOException {
        ShadowActivity.IntentForResult request = cameraWrites(activity, picture);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** Writes the picture where the activity's camera request asked, before the camera app answers; returns the request. */
    public static ShadowActivity.IntentForResult cameraWrites(Activity activity, Bitmap picture) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path;
        try (Cursor row = activity.getContentResolver().query(output, null, null, null, null)) {
            row.moveToFirst();
            path = row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return request;
    }

    /**
     * Calls the screen's AndroidFunction bridge with what its page script sends, as the WebView
     * would; Robolectric's WebView runs no script.
     */
    public static void script(android.webkit.WebView page, String method, String argument) {
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        try {
            java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
            call.setAccessible(true);
            call.invoke(bridge, argument);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbar(Activity activity) {
        View text = viewWithId(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static View viewWithId(View view, int id) {
        if (view.getId() == id)
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = viewWithId(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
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

    /** Waits for the dashboard's first screen, then picks the drawer item, as the user does. */
    public static void chooseInDrawer(DashboardActivity dashboard, int item) {
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Visit Calendar") != null);
        pause(500);
        dashboard.onNavigationItemSelected(((android.support.design.widget.NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /** The dashboard that openTodaysVisit went through, for a test to come back to. */
    protected static ActivityController<DashboardActivity> dashboardScreen;

    /** Logs in as anurse and opens today's first visit (Maria Lopez, 09:00 - 10:00) from the visit calendar. */
    public static PatientInfoActivity openTodaysVisit() {
        dashboardScreen = Robolectric.buildActivity(DashboardActivity.class, logIn("101", "anurse", "Sunrise1")).setup();
        DashboardActivity dashboard = dashboardScreen.get();
        RecyclerView visits = dashboard.findViewById(R.id.visitList);
        waitFor(() -> rows(visits) == 2 && DashboardActivity.patients != null);
        pause(500);
        row(visits, 0).findViewById(R.id.cardView).performClick();
        return start(PatientInfoActivity.class, shadowOf(dashboard).getNextStartedActivity());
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
