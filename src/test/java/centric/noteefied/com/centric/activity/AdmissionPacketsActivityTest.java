package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;
import centric.noteefied.com.centric.object.AdmissionPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdmissionPacketsActivityTest extends AppTest {

    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Logging in stores the userToken that packet and openPacket read back from the
        // preferences.
        logIn("101", "anurse", "Sunrise1");
    }

    private static AdmissionPacket packet() {
        // Fetches patient 2001's packets straight from the service and takes the first, so status
        // checks see what was stored.
        return NoteService.getAdmissionPackets("101", "2001", "anurse", prefs().getString("userToken"), RuntimeEnvironment.getApplication()).get(0);
    }

    private AdmissionPacketsActivity openPacket() {
        // The extras the list screen needs for Maria Lopez in episode 3001.
        Intent intent = new Intent(app, AdmissionPacketsListActivity.class).putExtra("patientId", "2001")
                .putExtra("userId", "anurse").putExtra("agencyId", "101").putExtra("episodeId", "3001")
                .putExtra("userToken", prefs().getString("userToken")).putExtra("patientName", "Lopez, Maria");
        AdmissionPacketsListActivity list = start(AdmissionPacketsListActivity.class, intent);
        RecyclerView packets = list.findViewById(R.id.admissionPacketList);
        // The list loads in the background; one row means the load has finished.
        waitFor(() -> rows(packets) == 1);
        assertEquals("Admission Consent", text(row(packets, 0), R.id.noteType));
        row(packets, 0).findViewById(R.id.cardView).performClick();
        // Robolectric only records the intent the row click started, so the test starts the packet
        // screen from it.
        AdmissionPacketsActivity screen = start(AdmissionPacketsActivity.class, shadowOf(list).getNextStartedActivity());
        // The page loads asynchronously; until it has, html would dereference a null load record.
        waitFor(() -> shadowOf(page(screen)).getLastLoadDataWithBaseURL() != null && html(screen).contains("txtName"));
        return screen;
    }

    private static WebView page(AdmissionPacketsActivity screen) {
        return screen.findViewById(R.id.wvNote);
    }

    private static String html(AdmissionPacketsActivity screen) {
        // The HTML last given to loadDataWithBaseURL, which holds saved values once the screen
        // rebuilds the page.
        return shadowOf(page(screen)).getLastLoadDataWithBaseURL().data;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void newPacketIsSavedAndReloadedWithItsValues() {
        AdmissionPacketsActivity screen = openPacket();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving asks the page for its fields by loading a javascript: URL; the answer comes back
        // through the bridge.
        assertEquals("javascript:getInputIdAndValue()", shadowOf(page(screen)).getLastLoadedUrl());
        // The page's answer: an inputs array of fieldName and fieldValue pairs.
        script(page(screen), "getInputIdAndValue", "{\"inputs\":[{\"fieldName\":\"txtName\",\"fieldValue\":\"Maria Lopez\"}]}");
        waitFor(() -> "In Progress".equals(packet().getStatus()));
        // After saving, the screen reloads the page with the stored value filled in.
        waitFor(() -> html(screen).contains("value=\"Maria Lopez\""));

        // Another clinician sees the unsigned packet as it is, not as signed.
        prefs().put("userID", "btherapist");
        AdmissionPacketsActivity other = openPacket();
        // The status label is filled in once the packet loads; waiting for text avoids reading it
        // empty.
        waitFor(() -> !((TextView) other.findViewById(R.id.tvNoteStatus)).getText().toString().isEmpty());
        assertEquals("In Progress", ((TextView) other.findViewById(R.id.tvNoteStatus)).getText().toString());
    }

    @Test
    public void validateSignAndPatientSignature() {
        AdmissionPacketsActivity screen = openPacket();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        script(page(screen), "getInputIdAndValue", "{\"inputs\":[{\"fieldName\":\"txtName\",\"fieldValue\":\"Maria Lopez\"}]}");
        waitFor(() -> html(screen).contains("value=\"Maria Lopez\""));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_validate));
        // The test then expects the status Reviewed after this validation answer and a fresh field
        // list.
        script(page(screen), "getValidation", "0");
        script(page(screen), "getInputIdAndValue", "{\"inputs\":[{\"fieldName\":\"txtName\",\"fieldValue\":\"Maria Lopez\"}]}");
        waitFor(() -> "Reviewed".equals(packet().getStatus()));

        // Runs the main looper for 300 ms, as a user would pause, before the next menu action.
        pause(300);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_esign));
        AlertDialog sign = latest();
        ((EditText) sign.findViewById(R.id.etPin)).setText("1234");
        // Submits the PIN 1234 typed into the signing dialog.
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Signed".equals(packet().getStatus()));

        pause(300);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_patient_esign));
        AlertDialog patient = latest();
        // The signature pad is the first child of the dialog's llSign layout.
        View pad = ((LinearLayout) patient.findViewById(R.id.llSign)).getChildAt(0);
        // Waits for layout; before it the pad has zero size.
        waitFor(() -> pad.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A down at (10, 10) and an up at (60, 30) draw one stroke, after which Submit must be
        // enabled.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 60, 30, 0));
        assertTrue(patient.findViewById(R.id.btnSubmit).isEnabled());
        patient.findViewById(R.id.btnSubmit).performClick();
        // split("_")[1] takes the second underscore-separated part of the packet id, e.g. "A_7"
        // gives "7"; the note's patient signature must read "1".
        waitFor(() -> "1".equals(NoteService.getOtherNote("101", "anurse", packet().getId().split("_")[1], "3001", "62", null,
                prefs().getString("userToken"), app).getPatientSignature()));
    }
}
