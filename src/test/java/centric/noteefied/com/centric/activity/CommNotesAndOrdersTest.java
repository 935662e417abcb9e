package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import centric.stub.server.WebServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommNotesAndOrdersTest extends AppTest {

    private Application app;

    @Before
    public void device() {
        // The application whose services, such as connectivity, the tests adjust.
        app = RuntimeEnvironment.getApplication();
        // Login stores the userToken that forPatient passes on.
        logIn("101", "anurse", "Sunrise1");
    }

    /** The extras the patient screen gives these screens for Maria Lopez, opened from the patient list. */
    private Intent forPatient(Class<?> screen) {
        // isFromPatientList true stands for a screen reached from the patient list rather than a
        // visit.
        return new Intent(app, screen).putExtra("intakeId", "4001").putExtra("visitDate", "12/17/2026")
                .putExtra("patientId", "2001").putExtra("userId", "anurse").putExtra("agencyId", "101")
                .putExtra("episodeId", "3001").putExtra("isFromPatientList", true)
                .putExtra("userToken", prefs().getString("userToken")).putExtra("patientName", "Lopez, Maria");
    }

    /** Pulls the list down with no connection: the spinner stops again. */
    private void pullWhileOffline(SwipeRefreshLayout swipe) {
        // With no active network info, the connectivity manager reports the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // pullToRefresh turns the spinner on first, so the assertion shows the screen turned it
        // off itself.
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
    }

    private static MaterialDialog dialog() {
        // Detail and confirmation dialogs on these screens are material dialogs, hence the cast.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }


    @Test
    public void commNotesListAndDetails() {
        CommNotesActivity notes = start(CommNotesActivity.class, forPatient(CommNotesActivity.class));
        RecyclerView list = notes.findViewById(R.id.commNotesList);
        waitFor(() -> rows(list) == 1);
        // The note's time appears on the 24-hour clock.
        assertEquals("16:20", text(row(list, 0), R.id.time));
        // Clicking a row opens its details in a dialog.
        row(list, 0).findViewById(R.id.cardView).performClick();
        assertEquals("Sam Lopez", ((TextView) dialog().findViewById(R.id.tvCallerContent)).getText().toString());
        assertTrue(((CheckBox) dialog().findViewById(R.id.cbisreasonOthers)).isChecked());

        // Run after the list has loaded, so going offline leaves the shown list in place.
        pullWhileOffline(notes.findViewById(R.id.swipeRefreshLayout));
    }

    @Test
    public void failedPhysicianLookupUncoversTheCommNoteForm() {
        WebServiceStandIn.stop();
        CreateCommNotesActivity create = start(CreateCommNotesActivity.class, forPatient(CreateCommNotesActivity.class));
        // The snackbar marks the end of the failed lookup; the overlay must be gone after it.
        waitFor(() -> snackbar(create) != null);
        assertEquals(View.GONE, create.findViewById(R.id.refreshOverlay).getVisibility());
    }

    @Test
    public void commNoteIsCreatedAfterTheRequiredFields() {
        CommNotesActivity notes = start(CommNotesActivity.class, forPatient(CommNotesActivity.class));
        // The button starts the creation screen; Robolectric only records that intent.
        notes.findViewById(R.id.fab).performClick();
        CreateCommNotesActivity create = start(CreateCommNotesActivity.class, shadowOf(notes).getNextStartedActivity());
        // A physician name containing Hopper means the lookup has finished.
        waitFor(() -> text(create, R.id.etPhysicianName).contains("Hopper"));
        // The click handler is called directly; it is given no view.
        create.saveCommNotes(null);
        // An empty form gives this snackbar and marks etOther as Required.
        waitFor(() -> "Please fill out all required fields.".equals(snackbar(create)));
        // String.valueOf makes a missing error fail with "null" instead of throwing.
        assertEquals("Required", String.valueOf(((EditText) create.findViewById(R.id.etOther)).getError()));

        ((EditText) create.findViewById(R.id.etOther)).setText("Pharmacy called");
        ((EditText) create.findViewById(R.id.etCallerName)).setText("Rx Plus");
        // With the required fields filled, saving first asks for confirmation.
        create.saveCommNotes(null);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Communication notes successfully created.".equals(snackbar(create)));

        CommNotesActivity again = start(CommNotesActivity.class, forPatient(CommNotesActivity.class));
        RecyclerView list = again.findViewById(R.id.commNotesList);
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void notificationAsksForItsDateAndClearAllEmptiesTheForm() {
        CreateCommNotesActivity create = start(CreateCommNotesActivity.class, forPatient(CreateCommNotesActivity.class));
        waitFor(() -> text(create, R.id.etPhysicianName).contains("Hopper"));
        ((CheckBox) create.findViewById(R.id.cbCreateNotification)).setChecked(true);
        assertEquals(View.VISIBLE, create.findViewById(R.id.llNotificationGroup).getVisibility());
        create.findViewById(R.id.tvEffectiveDate).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: 11 is December, so 2026, 11, 24 is shown as
        // 12/24/2026.
        picker.updateDate(2026, 11, 24);
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "12/24/2026".equals(text(create, R.id.etEffectiveDate)));

        ((EditText) create.findViewById(R.id.etOther)).setText("Pharmacy called");
        // Clear All asks for confirmation before emptying the form.
        create.clearAll(null);
        android.app.AlertDialog sure = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing empties the typed field and the looked-up physician alike.
        waitFor(() -> text(create, R.id.etOther).isEmpty() && text(create, R.id.etPhysicianName).isEmpty());
        // The notification group hides again once the form is cleared.
        assertEquals(View.GONE, create.findViewById(R.id.llNotificationGroup).getVisibility());
    }

    @Test
    public void physicianOrderListAndDetails() {
        PhysicianOrderActivity orders = start(PhysicianOrderActivity.class, forPatient(PhysicianOrderActivity.class));
        RecyclerView list = orders.findViewById(R.id.commNotesList);
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.cardView).performClick();
        assertEquals("Walk to the mailbox", ((TextView) dialog().findViewById(R.id.tvGoalContent)).getText().toString());
        assertTrue(((CheckBox) dialog().findViewById(R.id.cbReadBack)).isChecked());
    }

    @Test
    public void physicianOrderIsCreatedWithATypedType() {
        PhysicianOrderActivity orders = start(PhysicianOrderActivity.class, forPatient(PhysicianOrderActivity.class));
        orders.findViewById(R.id.fab).performClick();
        CreatePhysicianOrderActivity create = start(CreatePhysicianOrderActivity.class, shadowOf(orders).getNextStartedActivity());
        waitFor(() -> text(create, R.id.etPhysicianName).contains("Hopper"));
        // Called with an empty form, creating gives the required-fields snackbar.
        create.createOrder(null);
        waitFor(() -> "Please fill out all required fields.".equals(snackbar(create)));

        EditText type = create.findViewById(R.id.etTypeofOrder);
        // An input type other than TYPE_NULL means the order type can be typed, not only picked.
        assertTrue(type.getInputType() != android.text.InputType.TYPE_NULL);
        type.setText("Medication");
        ((EditText) create.findViewById(R.id.etPhysicianOrder)).setText("Start vitamin D 1000 IU daily");
        create.createOrder(null);
        // Confirming sends the order; the screen then finishes itself.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(create::isFinishing);

        PhysicianOrderActivity again = start(PhysicianOrderActivity.class, forPatient(PhysicianOrderActivity.class));
        RecyclerView list = again.findViewById(R.id.commNotesList);
        waitFor(() -> rows(list) == 2);
        // The new order is the second row, checked for the typed text and type.
        row(list, 1).findViewById(R.id.cardView).performClick();
        assertEquals("Start vitamin D 1000 IU daily", ((TextView) dialog().findViewById(R.id.tvOrdersContent)).getText().toString());
        assertEquals("Medication", ((TextView) dialog().findViewById(R.id.tvTypeOfOrderContent)).getText().toString());
    }

    @Test
    public void medicationProfileListsTheEpisodesMedications() {
        MedicationProfileActivity profile = start(MedicationProfileActivity.class, forPatient(MedicationProfileActivity.class));
        RecyclerView list = profile.findViewById(R.id.medicationList);
        waitFor(() -> rows(list) == 2);
        assertEquals("Lisinopril 10 mg", text(row(list, 0), R.id.medication));
        // The second medication carries a discontinued date.
        assertEquals("11/15/2026", text(row(list, 1), R.id.dateDiscontinued));

        // This putExtra replaces forPatient's episodeId, so the screen asks for episode 3003,
        // which has no medications.
        MedicationProfileActivity none = start(MedicationProfileActivity.class, forPatient(MedicationProfileActivity.class).putExtra("episodeId", "3003"));
        waitFor(() -> none.findViewById(R.id.noMedication).getVisibility() == View.VISIBLE);
        // Offline refresh is checked on the empty list too.
        pullWhileOffline(none.findViewById(R.id.swipeRefreshLayout));
    }
}
