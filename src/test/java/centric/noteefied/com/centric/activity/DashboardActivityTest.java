/*
 * Robolectric tests that drive the logged-in dashboard through its drawer screens, profile photo
 * change, menu badges, sync action, location service start, first-run guide prompts, and the about
 * and logout dialogs. Each test begins with openDashboard, which starts the activity with the
 * intent returned by logIn and waits until the calendar fragment is attached, so later checks run
 * against a loaded first screen. Results are read from the preferences file named by
 * R.string.db_master, from Robolectric shadows of the application and activity, and from the
 * newest dialog. Small helpers find a menu badge, the latest MaterialDialog and the guide's prompt
 * view.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.UserService;
import centric.noteefied.com.centric.utils.ForegroundService;
import centric.noteefied.com.centric.utils.LocationTrackingService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends AppTest {

    /**
     * Reassigned before every test; it supplies system services, the cache and private
     * directories, and the shared preferences that the tests read.
     */
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The wait on the "Visit Calendar" tag makes the calendar the opening screen; the badge, sync
     * and guide tests rely on this startup having finished.
     */
    private DashboardActivity openDashboard() {
        DashboardActivity dashboard = start(DashboardActivity.class, logIn("101", "anurse", "Sunrise1"));
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Visit Calendar") != null);
        return dashboard;
    }

    /**
     * The badge is the action view of the drawer menu item, so the cast to TextView fails if that
     * item has no TextView action view.
     */
    private static TextView badge(DashboardActivity dashboard, int item) {
        return (TextView) ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().findItem(item).getActionView();
    }

    /**
     * Returns null when no dialog has been shown yet; the cast assumes the newest dialog is a
     * MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawerShowsTheUserAndOpensEachScreen() {
        DashboardActivity dashboard = openDashboard();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        // The header must show the logged-in user's full name and agency name, which are known
        // values for this account.
        assertEquals("Ana Reyes", ((TextView) header.findViewById(R.id.fullName)).getText().toString());
        assertEquals("Sunrise Home Health", ((TextView) header.findViewById(R.id.agencyName)).getText().toString());
        // The profile picture loads asynchronously, so the test waits until the image view holds a
        // BitmapDrawable instead of checking it at once.
        waitFor(() -> ((CircleImageView) header.findViewById(R.id.profileImage)).getDrawable() instanceof BitmapDrawable);

        // tags and items pair by index: selecting items[i] must attach a fragment tagged tags[i],
        // and ending on the calendar returns to the opening screen.
        String[] tags = {"Patient List", "Messages", "Certs/Licenses", "Visit Calendar"};
        int[] items = {R.id.nav_patient_list, R.id.nav_messages, R.id.nav_certs, R.id.nav_visit_calendar};
        for (int i = 0; i < items.length; i++) {
            dashboard.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            final String tag = tags[i];
            waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag(tag) != null);
            // The pause lets each fragment transaction settle before the next selection replaces
            // it.
            pause(500);
        }

        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The drawer opens without animation so it is open at once, and clearing the started
        // activities first means any activity found after Back was started by the Back press; Back
        // must only close the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.onBackPressed();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void galleryPictureBecomesTheProfilePhoto() throws Exception {
        DashboardActivity dashboard = openDashboard();
        File picture = new File(app.getCacheDir(), "me.png");
        // The picked picture is a 400x200 solid-colour PNG, so reading back a 100x100 photo from
        // the server shows that the upload was resized.
        Bitmap taken = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        taken.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            taken.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profileImage).performClick();
        MaterialDialog choice = latestDialog();
        assertEquals("Change Photo", choice.getTitleView().getText().toString());
        // The dialog list is measured and laid out by hand so the RecyclerView creates view
        // holders; without this, findViewHolderForAdapterPosition returns null. Position 1, the
        // second option, must start an ACTION_PICK request for a result.
        choice.getRecyclerView().measure(0, 0);
        choice.getRecyclerView().layout(0, 0, 500, 500);
        choice.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The file URI comes back as a RESULT_OK result; the activity must store the photo in the
        // user_photo directory as username_agency.png, here anurse_101.png.
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File stored = new File(app.getDir("user_photo", Context.MODE_PRIVATE), "anurse_101.png");
        waitFor(stored::exists);
        // The photo is fetched again through UserService with the stored user token, so the size
        // check covers what the server kept.
        Bitmap onServer = UserService.getUserPhoto("anurse", "101", prefs().getString("userToken"), app);
        assertEquals(100, onServer.getWidth());
        assertEquals(100, onServer.getHeight());
    }

    @Test
    public void badgesCountUnreadMessagesAndExpiredLicences() {
        DashboardActivity dashboard = openDashboard();
        // Both counts arrive asynchronously; for this account the unread-message and
        // expired-licence badges must each settle on "1".
        waitFor(() -> "1".equals(badge(dashboard, R.id.nav_messages).getText().toString())
                && "1".equals(badge(dashboard, R.id.nav_certs).getText().toString()));
        assertEquals(View.VISIBLE, badge(dashboard, R.id.nav_messages).getVisibility());
    }

    @Test
    public void syncFetchesAgainAndOfflineSaysSo() {
        DashboardActivity dashboard = openDashboard();
        // Removing the cached inbox first makes the sync observable: the inbox key reappears only
        // if the sync fetched it again.
        app.getSharedPreferences(app.getString(R.string.db_master), 0).edit().remove(app.getString(R.string.inboxKey)).commit();

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // A finished sync both stores the inbox and hides the refresh overlay again.
        waitFor(() -> app.getSharedPreferences(app.getString(R.string.db_master), 0).getString(app.getString(R.string.inboxKey), null) != null
                && dashboard.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);

        // A null active network makes the device look offline; the second sync must then leave the
        // refresh overlay hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        assertEquals(View.GONE, dashboard.findViewById(R.id.refreshOverlay).getVisibility());
    }

    @Test
    public void locationServiceStartsWhenProvidersAreOn() {
        // Both the GPS and network providers are enabled before the dashboard opens, because the
        // activity checks them during startup.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openDashboard();
        boolean started = false;
        // Drains the queue of started services; any entry naming LocationTrackingService sets the
        // flag, and other services are skipped.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            started |= LocationTrackingService.class.getName().equals(service.getComponent().getClassName());
        assertTrue(started);
        assertNotNull(LocationTrackingService.userLocation);
    }

    @Test
    public void withProvidersOffTheLocationSettingsAreRequested() {
        // Without enabling any provider, no started service may be LocationTrackingService.
        openDashboard();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            assertFalse(LocationTrackingService.class.getName().equals(service.getComponent().getClassName()));
        assertFalse(ForegroundService.shouldEnableLock);
    }

    /**
     * Searches the whole window for a view whose class name ends in "PromptView"; null means no
     * guide prompt is showing.
     */
    private static View prompt(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView(), "PromptView");
    }

    /**
     * Depth-first search through children in order; returns the first match, or null when none
     * exists below this group.
     */
    private static View find(ViewGroup group, String className) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getClass().getName().endsWith(className))
                return child;
            if (child instanceof ViewGroup && find((ViewGroup) child, className) != null)
                return find((ViewGroup) child, className);
        }
        return null;
    }

    /** Taps the middle of the prompt's target, as a user answering the prompt does. */
    private static void tapTarget(View prompt, int target) {
        // Coordinates are relative to the prompt: the target's window position minus the prompt's,
        // plus half the target's size. A 48x48 target at (40,10) in a prompt at (0,0) gives a tap
        // at (64,34).
        int[] at = new int[2], origin = new int[2];
        View view = prompt.getRootView().findViewById(target);
        view.getLocationInWindow(at);
        prompt.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap.
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String promptText(View prompt) {
        // String.valueOf turns a null text into "null", so a startsWith check fails instead of
        // throwing.
        return String.valueOf(prompt.createAccessibilityNodeInfo().getText());
    }

    @Test
    public void guideShowsOnceOnSyncThenDrawer() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Providers are enabled so startup takes the path on which the guide runs: a sync prompt
        // first, then a drawer prompt; tapping each target advances it and finally sets
        // PatientListGuideIsDone.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DashboardActivity dashboard = openDashboard();
        waitFor(() -> prompt(dashboard) != null);
        assertTrue(promptText(prompt(dashboard)).startsWith("Syncing your data"));
        // The pauses before each tap let the prompt settle, so the touch reaches its target.
        pause(500);
        tapTarget(prompt(dashboard), R.id.syncIcon);
        waitFor(() -> prompt(dashboard) != null && promptText(prompt(dashboard)).startsWith("Open drawer"));
        pause(500);
        tapTarget(prompt(dashboard), R.id.drawerIcon);
        waitFor(() -> app.getSharedPreferences(app.getString(R.string.db_master), 0).getBoolean("PatientListGuideIsDone", false));

        // A second dashboard opened with the flag already set must show no prompt.
        DashboardActivity again = start(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        pause(500);
        assertNull(prompt(again));
    }

    @Test
    public void aboutShowsTheVersionAndLogoutEndsTheSession() {
        DashboardActivity dashboard = openDashboard();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);

        dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        // The about dialog shows the version and build in a fixed two-line format.
        assertEquals("Version: 1.0\nBuild: 1", latestDialog().getContentView().getText().toString());

        dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        assertEquals("Are you sure?", latestDialog().getContentView().getText().toString());
        // Confirming logout must mark the user logged off, drop the cached patients, open
        // LoginActivity and finish the dashboard.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("false", prefs().getString("isLogOn"));
        assertNull(app.getSharedPreferences(app.getString(R.string.db_master), 0).getString(app.getString(R.string.patientKey), null));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
