package centric.noteefied.com.centric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.PatientInfoActivity;
import centric.noteefied.com.centric.object.Patient;

import centric.stub.server.WebServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatientListFragmentTest extends AppTest {

    private DashboardActivity dashboard;

    private View openPatientList() {
        dashboard = start(DashboardActivity.class, logIn("101", "anurse", "Sunrise1"));
        chooseInDrawer(dashboard, R.id.nav_patient_list);
        // root() is checked first so rows() is never called while the fragment is missing.
        waitFor(() -> root() != null && rows() == 3);
        return root();
    }

    private View root() {
        PatientListFragment fragment = (PatientListFragment) dashboard.getSupportFragmentManager().findFragmentByTag("Patient List");
        return fragment == null ? null : fragment.getView();
    }

    private int rows() {
        return rows((RecyclerView) root().findViewById(R.id.patientList));
    }

    private View row(int position) {
        return row((RecyclerView) root().findViewById(R.id.patientList), position);
    }

    @Test
    public void cardsShowEachPatientAndPullToRefreshFetchesAgain() {
        openPatientList();
        View card = row(0);
        assertTrue(text(card, R.id.lName).contains("Lopez"));
        assertTrue(text(card, R.id.patientMrNum).contains("MR2001"));
        assertTrue(text(card, R.id.home).contains("44 Oak Street"));

        // Removing the cached patient list stored in db_master under patientKey means only a
        // finished refresh can write it back, which is what the following wait checks.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.db_master), 0)
                .edit().remove(RuntimeEnvironment.getApplication().getString(R.string.patientKey)).commit();
        SwipeRefreshLayout swipe = root().findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.db_master), 0)
                .getString(RuntimeEnvironment.getApplication().getString(R.string.patientKey), null) != null && !swipe.isRefreshing());
        // The fetched list still gives three cards.
        assertEquals(3, rows());

        // With the web service down, a refresh says so and keeps the patients.
        WebServiceStandIn.stop();
        pullToRefresh(swipe);
        waitFor(() -> "Unable to connect to server.".equals(snackbar(dashboard)) && !swipe.isRefreshing());
        // The patient list held in the static DashboardActivity.patients stays set after the
        // failed refresh.
        assertNotNull(DashboardActivity.patients);
    }

    @Test
    public void searchFiltersByNameOrMrNumber() {
        SearchView search = openPatientList().findViewById(R.id.svPatient);
        // Lowercase "chen" finds Chen, so names are matched without regard to case.
        search.setQuery("chen", false);
        waitFor(() -> rows() == 1);
        assertTrue(text(row(0), R.id.lName).contains("Chen"));
        // A query can also match the MR number: MR2002 finds Baker.
        search.setQuery("MR2002", false);
        waitFor(() -> rows() == 1 && text(row(0), R.id.lName).contains("Baker"));
        // An empty query brings back all three cards.
        search.setQuery("", false);
        waitFor(() -> rows() == 3);
    }

    @Test
    public void tappingACardExpandsItAndViewPatientOpensIt() {
        openPatientList();
        row(0).findViewById(R.id.cardView).performClick();
        // Tapping the card reveals otherInfo, which holds the View Patient button.
        waitFor(() -> row(0).findViewById(R.id.otherInfo).getVisibility() == View.VISIBLE);
        row(0).findViewById(R.id.viewPatientButton).performClick();
        Intent info = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PatientInfoActivity.class.getName(), info.getComponent().getClassName());
        // The chosen patient goes to PatientInfoActivity as a Serializable extra named "patient".
        assertEquals("2001", ((Patient) info.getSerializableExtra("patient")).getPatientId());
    }
}
