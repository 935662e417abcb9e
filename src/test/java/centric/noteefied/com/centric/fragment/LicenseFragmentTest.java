/*
 * Opens the Certs/Licenses fragment from the dashboard drawer and checks its rows: two licences
 * for anurse, with the expired one in the error colour and kept after a pull-to-refresh, and the
 * empty view for caide.
 */
package centric.noteefied.com.centric.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseFragmentTest extends AppTest {

    private View openLicences(String user, String password) {
        DashboardActivity dashboard = start(DashboardActivity.class, logIn("101", user, password));
        chooseInDrawer(dashboard, R.id.nav_certs);
        // Both checks are needed, because the fragment can be found by its tag before its view
        // exists.
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Certs/Licenses") != null
                && dashboard.getSupportFragmentManager().findFragmentByTag("Certs/Licenses").getView() != null);
        return dashboard.getSupportFragmentManager().findFragmentByTag("Certs/Licenses").getView();
    }

    @Test
    public void licencesShowWithExpiredOnesInTheErrorColour() {
        View root = openLicences("anurse", "Sunrise1");
        RecyclerView list = root.findViewById(R.id.licencesList);
        waitFor(() -> rows(list) == 2);
        // Row 1 is the expired licence: its status uses colorError, while row 0 keeps
        // secondary_text.
        View expired = row(list, 1);
        assertEquals("CPR Certification", text(expired, R.id.description));
        assertEquals("01/15/2026", text(expired, R.id.date));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorError),
                ((TextView) expired.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.secondary_text),
                ((TextView) row(list, 0).findViewById(R.id.status)).getCurrentTextColor());

        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // After the refresh ends there are still two rows, not four.
        waitFor(() -> !swipe.isRefreshing() && rows(list) == 2);
    }

    @Test
    public void noLicencesShowsTheEmptyView() {
        // caide has no licences, so only the empty view is expected.
        View root = openLicences("caide", "Sunrise3");
        waitFor(() -> root.findViewById(R.id.noCerts).getVisibility() == View.VISIBLE);
    }
}
