/*
 * Tests for verifying today's visit. They cover VisitVerifyActivity, opened from the patient
 * screen's verify item; its time, vital-sign and comment dialogs; the patient and care-staff
 * signature screens; the posted-visit list; and clinical pathway questions. Each screen is started
 * from the Intent the previous click produced, popped from the starting activity's shadow. The
 * info field holds the patient screen for that reason, so openVisit must run before reading
 * started intents. Some tests post visits straight through VisitService to build state, then check
 * what the screens show.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.object.PostedVisit;
import centric.noteefied.com.centric.object.VisitComment;
import centric.noteefied.com.centric.object.VisitVerifyObj;
import centric.noteefied.com.centric.object.VitalSigns;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitVerifyActivityTest extends AppTest {

    private Application app;
    /**
     * Null until openVisit runs; later helpers and tests read started intents from it.
     */
    private PatientInfoActivity info;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
    }

    private PatientInfoActivity openVisit() {
        info = openTodaysVisit();
        return info;
    }

    private VisitVerifyActivity openVerify() {
        openVisit().findViewById(R.id.verify_visit).performClick();
        // The Intent the verify click started is used to start the real verify screen.
        return start(VisitVerifyActivity.class, shadowOf(info).getNextStartedActivity());
    }


    /** Signs on the pad with a finger and submits. */
    private static void sign(PatientVerifyActivity screen) {
        // The signature pad is the first child view of llSign.
        View pad = ((LinearLayout) screen.findViewById(R.id.llSign)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down, move, up stroke over three points, 10 ms apart, counts as a drawn signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 40, 0));
        assertTrue(screen.findViewById(R.id.btnSubmit).isEnabled());
        screen.findViewById(R.id.btnSubmit).performClick();
        // Submitting a signature finishes the signing screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenShowsTheVisitAndTheTimeAndVitalSignDialogs() {
        VisitVerifyActivity verify = openVerify();
        assertEquals("Visit type: Skilled Nursing Visit", text(verify, R.id.tvVisitType));
        assertEquals("09:00", text(verify, R.id.tvTimeIn));
        assertEquals("10:00", text(verify, R.id.tvTimeOut));
        verify.findViewById(R.id.tvTimeOut).performClick();
        // The time picker is looked up by tag on the platform fragment manager, not the support
        // one.
        waitFor(() -> verify.getFragmentManager().findFragmentByTag("TimePickerDialog") != null);

        verify.onOptionsItemSelected(new RoboMenuItem(R.id.action_vital_signs));
        AlertDialog vitals = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        vitals.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving empty vitals is refused with a snackbar; the dialog is then fetched again as the
        // latest.
        waitFor(() -> "Make sure at least one field is not empty".equals(snackbar(verify)));

        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etPulseRate)).setText("72");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pause(100);
        verify.onOptionsItemSelected(new RoboMenuItem(R.id.action_vital_signs));
        // Reopening the vitals dialog shows the 72 that was entered, so entered values are kept.
        assertEquals("72", ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.etPulseRate)).getText().toString());
    }

    @Test
    public void visitCommentIsPostedAndLoadedAgain() {
        VisitVerifyActivity verify = openVerify();
        verify.onOptionsItemSelected(new RoboMenuItem(R.id.action_visit_comments));
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        comment.getInputEditText().setText("Patient was cheerful");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> {
            // The service takes the plan id as the int 5001 here, and only the first comment is
            // checked.
            List<VisitComment> saved = VisitService.getVisitComment("101", "anurse", 5001, prefs().getString("userToken"), app);
            return saved != null && "Patient was cheerful".equals(saved.get(0).getComment());
        });

        // A new screen from the same Intent must reload the saved comment.
        VisitVerifyActivity again = start(VisitVerifyActivity.class, verify.getIntent());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_visit_comments));
        pause(300);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_visit_comments));
        // Only the dialog from the second click, after a 300 ms pause, is checked for the loaded
        // text.
        assertEquals("Patient was cheerful", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
    }

    @Test
    public void bothSignaturesPostTheVisit() {
        VisitVerifyActivity verify = openVerify();
        verify.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no signatures is refused with a snackbar.
        waitFor(() -> "Patient/Carestaff signature is blank.".equals(snackbar(verify)));

        verify.findViewById(R.id.patientSignCard).performClick();
        sign(start(PatientVerifyActivity.class, shadowOf(verify).getNextStartedActivity()));
        verify.findViewById(R.id.careStaffSignCard).performClick();
        Intent staff = shadowOf(verify).getNextStartedActivity();
        assertEquals(CareStaffVerifyActivity.class.getName(), staff.getComponent().getClassName());
        sign(start(CareStaffVerifyActivity.class, staff));

        // The verify screen is started again so it picks up both saved signatures.
        VisitVerifyActivity back = start(VisitVerifyActivity.class, verify.getIntent());
        assertNotNull(((ImageView) back.findViewById(R.id.imPatientSign)).getDrawable());
        assertNotNull(((ImageView) back.findViewById(R.id.imUserSign)).getDrawable());
        back.findViewById(R.id.btnSubmit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.cancel();
        pause(100);
        back.findViewById(R.id.btnSubmit).performClick();
        // After the first confirm is cancelled, a second submit must build a new dialog rather
        // than reuse it.
        assertNotSame(confirm, ShadowAlertDialog.getLatestDialog());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Visit verified successfully".equals(ShadowToast.getTextOfLatestToast()));

        List<PostedVisit> posted = VisitService.getPostedVisit("101", "anurse", "2001", prefs().getString("userToken"), app);
        // The posted visit keeps plan 5001 and the screen's time-in, 09:00.
        assertEquals("5001", posted.get(0).getVisitPlanId());
        assertEquals("09:00", posted.get(0).getStartTime());

        // The dashboard is paused and resumed so its visit list refreshes, leaving one row.
        RecyclerView today = dashboardScreen.pause().resume().get().findViewById(R.id.visitList);
        waitFor(() -> rows(today) == 1);
    }

    /** Posts a visit through the app's service, as a verification does, with or without its signatures. */
    private void post(String visitPlanId, boolean signed) {
        VisitVerifyObj visit = new VisitVerifyObj();
        visit.setVisitPlanId(visitPlanId);
        visit.setTimeIn("08:00");
        visit.setTimeOut("09:00");
        // The visit id starts empty; postVisit's return value is stored back so the signature
        // uploads name the posted visit.
        visit.setVisitId("");
        visit.setAgencyId("101");
        visit.setPatientId("2001");
        // Posting uses postToken, not the userToken.
        String token = prefs().getString("postToken");
        visit.setVisitId(VisitService.postVisit(visit, new VitalSigns(), token, app));
        // A signed visit uploads type "1" then "2" as sign_1.png and sign_2.png, and each must
        // return the quoted string "Success"; an unsigned visit loops zero times.
        for (String type : signed ? new String[]{"1", "2"} : new String[0]) {
            visit.setFileName("sign_" + type + ".png");
            visit.setType(type);
            assertEquals("\"Success\"", VisitService.verifyVisit(picture(200, 80), visit, app, token));
        }
    }

    @Test
    public void postedVisitsShowTheirSignatures() {
        openVisit();
        post("5001", false);
        // Visit 5001 is unsigned and 5004 signed, and the list shows them in that order.
        post("5004", true);
        info.findViewById(R.id.posted_visits).performClick();
        PostedVisitActivity posted = start(PostedVisitActivity.class, shadowOf(info).getNextStartedActivity());
        RecyclerView list = posted.findViewById(R.id.postedVisitList);
        waitFor(() -> rows(list) == 2);
        assertEquals("Time in: 08:00 Time out: 09:00", text(row(list, 0), R.id.time));

        row(list, 0).findViewById(R.id.cardView).performClick();
        // The wait is for a support AlertDialog, since other dialog types may be latest meanwhile.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("No signature found.", ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        row(list, 1).findViewById(R.id.cardView).performClick();
        // The second tap must open a different dialog, the one with both signature images.
        waitFor(() -> ShadowDialog.getLatestDialog() != none && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog signatures = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) signatures.findViewById(R.id.ivPatientSign)).getDrawable());
        assertNotNull(((ImageView) signatures.findViewById(R.id.ivCareStaffSign)).getDrawable());
    }

    @Test
    public void pathwayQuestionIsAnsweredOnceAndShownAfterwards() {
        VisitVerifyActivity verify = openVerify();
        verify.onOptionsItemSelected(new RoboMenuItem(R.id.action_clinical_pathways));
        ClinicalInstructionsActivity pathways = start(ClinicalInstructionsActivity.class, shadowOf(verify).getNextStartedActivity());
        ListView questions = pathways.findViewById(R.id.lvQuestion);
        // The question list loads asynchronously; two questions are expected.
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 2);
        assertEquals("Check the wound dressing", questions.getAdapter().getItem(0));

        // The item click passes a null view with position 0 and id 0, which is enough for the
        // list's listener.
        questions.performItemClick(null, 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog respond = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) respond.findViewById(R.id.etResponse)).setText("Clean and dry");
        respond.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pause(500);

        questions.performItemClick(null, 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != respond);
        AlertDialog answered = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Clean and dry", ((TextView) answered.findViewById(R.id.tvResponseText)).getText().toString());
        // Once answered, the question shows the saved response and hides the input field.
        assertFalse(answered.findViewById(R.id.etResponse).isShown());
    }
}
