/*
 * Tests for the visit-note list and for VisitNoteActivity on visit 5001. Screens are started with
 * the extras the patient screen would pass. The note form is HTML loaded into a WebView whose
 * shadow runs no script, so tests read the loaded HTML from the shadow and call the screen's
 * JavaScript bridge object directly, as the page would. Outcomes are checked by reading the saved
 * note back through NoteService after each action. Most tests first go through createNote, so a
 * saved, editable note exists before they act.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;
import centric.noteefied.com.centric.object.VisitNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VisitNoteActivityTest extends AppTest {

    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // The login stores the userToken in prefs(), which fromVisit and savedNote read later.
        logIn("101", "anurse", "Sunrise1");
    }

    /** The visit note screen for today's visit 5001, as the patient screen opens it from the visit. */
    private VisitNoteActivity openFromVisit() {
        return start(VisitNoteActivity.class, fromVisit());
    }

    private Intent fromVisit() {
        // All flags travel as strings ("1", "false"), and the visit, patient and episode ids tie
        // the screen to note 5001.
        return new Intent(app, VisitNoteActivity.class)
                .putExtra("intakeId", "4001").putExtra("visitDate", "12/17/2026").putExtra("visitPlanId", "5001")
                .putExtra("isViewable", "1").putExtra("isFromList", "false").putExtra("patientId", "2001")
                .putExtra("userId", "anurse").putExtra("agencyId", "101").putExtra("episodeId", "3001")
                .putExtra("userToken", prefs().getString("userToken"));
    }

    private static WebView page(VisitNoteActivity screen) {
        return screen.findViewById(R.id.wvNote);
    }

    private static String html(VisitNoteActivity screen) {
        // This throws NullPointerException if nothing has been loaded yet, which is why createNote
        // waits for a non-null load before calling it.
        return shadowOf(page(screen)).getLastLoadDataWithBaseURL().data;
    }

    /** What the page script sends through the AndroidFunction bridge, as the WebView would. */
    private static VisitNoteActivity.MyJavaScriptInterface bridge(VisitNoteActivity screen) {
        // The lookup is by the name the page's HTML calls, "AndroidFunction", and the result is
        // cast to the screen's nested interface type.
        return (VisitNoteActivity.MyJavaScriptInterface) shadowOf(page(screen)).getJavascriptInterface("AndroidFunction");
    }

    private static ArrayList<VisitNote> savedNote() {
        // Fetched fresh on each call, so waitFor polls live server state rather than a cached
        // copy.
        return NoteService.getCreatedNote("101", "anurse", "5001", "2001", prefs().getString("userToken"), RuntimeEnvironment.getApplication());
    }

    /**
     * Creates the visit's note from the first note type and waits until the form is loaded for
     * editing. The WebView here runs no script, so the autosave timer's script calls would go
     * unanswered: it is stopped, and the test answers the screen's own script calls.
     */
    private VisitNoteActivity createNote() {
        VisitNoteActivity screen = openFromVisit();
        try {
            java.lang.reflect.Field timer = VisitNoteActivity.class.getDeclaredField("t");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(screen)).cancel();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of letting it run with unanswered
            // calls.
            throw new AssertionError(e);
        }
        Spinner types = screen.findViewById(R.id.spnNoteLabel);
        // The order matters: the note types load first, then a template containing txtBP, and only
        // then is the save issued.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        waitFor(() -> shadowOf(page(screen)).getLastLoadDataWithBaseURL() != null && html(screen).contains("txtBP"));
        // The menu handler is invoked directly with a fake item, with no options menu inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(() -> {
            ArrayList<VisitNote> notes = savedNote();
            // A noteId of the string "null" counts as not yet created.
            return notes != null && !notes.isEmpty() && !"null".equals(notes.get(0).getNoteId());
        });
        // The status text reaching "In Progress" means the screen has reloaded the created note.
        waitFor(() -> "In Progress".equals(((TextView) screen.findViewById(R.id.tvNoteStatus)).getText().toString()));
        return screen;
    }

    @Test
    public void listShowsThePatientsVisitsAndTheirNotes() {
        Intent intent = new Intent(app, VisitNoteListActivity.class).putExtra("patientName", "Lopez, Maria")
                .putExtra("patientId", "2001").putExtra("userId", "anurse").putExtra("agencyId", "101")
                .putExtra("episodeId", "3001").putExtra("userToken", prefs().getString("userToken"));
        VisitNoteListActivity list = start(VisitNoteListActivity.class, intent);
        RecyclerView notes = list.findViewById(R.id.visitNoteList);
        // Two visit rows, and the first has no note yet.
        waitFor(() -> rows(notes) == 2);
        assertEquals("No Visit Note", text(row(notes, 0), R.id.noteType));
        row(notes, 0).findViewById(R.id.cardView).performClick();
        assertEquals(VisitNoteActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noteIsLoadedAgainWhenTheScreenIsRecreated() {
        createNote();
        // A separate activity built from the same Intent and recreated must fetch the note again
        // and show its status.
        VisitNoteActivity again = Robolectric.buildActivity(VisitNoteActivity.class, fromVisit()).setup().recreate().get();
        waitFor(() -> "In Progress".equals(((TextView) again.findViewById(R.id.tvNoteStatus)).getText().toString()));
    }

    @Test
    public void newNoteIsCreatedFromTheChosenType() {
        VisitNoteActivity screen = createNote();
        // The title comes from the first note type, which createNote used.
        assertEquals("Skilled Nursing Visit", screen.getTitle().toString());
        assertTrue(html(screen).contains("AndroidFunction.getInputIdAndValue"));
    }

    @Test
    public void fieldsAreSavedAndOfflineSavesWaitForTheConnection() throws InterruptedException {
        VisitNoteActivity screen = createNote();
        // The payload shape is an "inputs" array of fieldName/fieldValue pairs; saving writes a
        // value attribute into the stored HTML.
        bridge(screen).getInputIdAndValue("{\"inputs\":[{\"fieldName\":\"txtBP\",\"fieldValue\":\"120/80\"}]}");
        waitFor(() -> savedNote().get(0).getHtmlContent().contains("value=\"120/80\""));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network plus the CONNECTIVITY_ACTION broadcast is how the screen is told
        // it is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "Connection lost".equals(ShadowToast.getTextOfLatestToast()));
        // The page calls the bridge on a thread of its own, as the WebView does.
        Thread page = new Thread(() -> bridge(screen).getInputIdAndValue("{\"inputs\":[{\"fieldName\":\"txtPulse\",\"fieldValue\":\"72\"}]}"));
        // Started and joined, so the off-main-thread call has returned before the toast and stored
        // HTML are checked.
        page.start();
        page.join();
        waitFor(() -> "You're offline, save pending!".equals(ShadowToast.getTextOfLatestToast()));
        // The offline save never reached the server, so txtPulse still has an empty value.
        assertTrue(savedNote().get(0).getHtmlContent().contains("name=\"txtPulse\" value=\"\""));

        shadowOf(network).setActiveNetworkInfo(online);
        // This precondition ensures the later wait proves that reconnecting triggered the script
        // call.
        assertNotEquals("javascript:getInputIdAndValue()", shadowOf(page(screen)).getLastLoadedUrl());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "javascript:getInputIdAndValue()".equals(shadowOf(page(screen)).getLastLoadedUrl()));
        // The test answers the script request that reconnecting issued, so the pending value is
        // saved.
        bridge(screen).getInputIdAndValue("{\"inputs\":[{\"fieldName\":\"txtPulse\",\"fieldValue\":\"72\"}]}");
        waitFor(() -> savedNote().get(0).getHtmlContent().contains("value=\"72\""));
    }

    @Test
    public void validateThenSignAndUnsign() {
        VisitNoteActivity screen = createNote();
        // Validation result "1" shows the required-fields alert; "0" marks the note Reviewed.
        bridge(screen).getValidation("1");
        assertEquals("Please check for required fields...", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        bridge(screen).getValidation("0");
        waitFor(() -> "Reviewed".equals(savedNote().get(0).getNoteStatus()));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_esign));
        AlertDialog sign = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty PIN sets an error on the field, and the sign dialog is opened again for a real
        // attempt.
        waitFor(() -> "Required field!".equals(String.valueOf(((EditText) sign.findViewById(R.id.etPin)).getError())));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_esign));
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etPin)).setText("1234");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Signed".equals(savedNote().get(0).getNoteStatus()));
        // The status text starts with "Signed by" followed by the signing user's name.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tvNoteStatus)).getText().toString().startsWith("Signed by Ana Reyes"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_unsign));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "In Progress".equals(savedNote().get(0).getNoteStatus()));
    }

    @Test
    public void changingTheNoteTypeSwitchesTheTemplate() {
        VisitNoteActivity screen = createNote();
        Spinner types = screen.findViewById(R.id.spnNoteLabel);
        // The old adapter is kept so that a replacement can be detected by identity.
        android.widget.SpinnerAdapter created = types.getAdapter();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_change));
        // Other dialogs of the screen (the template's "save first" notice) may come up meanwhile.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getTitle()).startsWith("Changing the note type"))
                ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A fresh adapter with two types, and the pause lets it settle before selecting the
        // second.
        waitFor(() -> types.getAdapter() != created && types.getAdapter().getCount() == 2);
        pause(500);
        types.setSelection(1);
        // Only the second type's template has a txtReason field.
        waitFor(() -> html(screen).contains("txtReason"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The save asks the page for values, and the test answers through the bridge with the new
        // field.
        bridge(screen).getInputIdAndValue("{\"inputs\":[{\"fieldName\":\"txtReason\",\"fieldValue\":\"Goals met\"}]}");
        waitFor(() -> "Skilled Nursing Discharge".equals(savedNote().get(0).getNoteLabel())
                && savedNote().get(0).getHtmlContent().contains("value=\"Goals met\""));
    }
}
