/*
 * Robolectric tests for PatientInfoActivity, opened two ways: from the patient list, or for
 * today's visit through the inherited AppTest helper. Each test starts the screen with an Intent
 * and clicks its views. It then waits for a snackbar, or reads state back through PatientService
 * or VisitService, because the screen's network work finishes after the click returns. Setup
 * grants permissions before any screen starts. Dialog tests read the most recent dialog through
 * the Robolectric shadow. Map tests call the GoogleMap's location callback by hand, since no real
 * fix arrives.
 */
package centric.noteefied.com.centric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.Visit;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Robolectric shadows the activities, dialogs, intents and permissions, so every click and started
 * Intent can be checked on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientInfoActivityTest extends AppTest {

    /**
     * Set again before each test, and used for intents, services and the app's private
     * directories.
     */
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that the screen's call and fine-location permission checks pass
        // without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the patient from the patient list, as the card's View Patient button does. */
    private PatientInfoActivity fromPatientList(String patientId) {
        // The login must come first, because the listing call right after it needs the userToken
        // that the login leaves in prefs().
        logIn("101", "anurse", "Sunrise1");
        // The Patient found here is passed whole as the "patient" extra, the same object the list
        // card would hand over.
        List<Patient> patients = PatientService.getAllPatient("anurse", "101", prefs().getString("userToken"), app);
        // A linear search by id, where the first match starts the screen; isFromPatientList=true
        // selects the list-mode layout that the first test checks.
        for (Patient patient : patients)
            if (patient.getPatientId().equals(patientId))
                return start(PatientInfoActivity.class, new Intent(app, PatientInfoActivity.class).putExtra("patient", patient).putExtra("isFromPatientList", true));
        // An unknown id fails the test here instead of returning null into the caller.
        throw new AssertionError("no patient " + patientId);
    }



    /**
     * The cast assumes the latest dialog is a MaterialDialog, so callers use this only right after
     * a click that opens one; any other dialog type throws ClassCastException.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailsFromTheListAndFromAVisit() {
        PatientInfoActivity info = fromPatientList("2002");
        assertEquals("MR2002", text(info, R.id.mrNum));
        assertEquals("Baker, John #DNR", text(info, R.id.patientName));
        assertEquals("N/A", text(info, R.id.mobile));
        assertEquals("N/A", text(info, R.id.work));
        assertEquals("555-0203", text(info, R.id.fax));
        assertEquals("9 Elm Avenue Springfield 62702", text(info, R.id.home));
        // INVISIBLE keeps the date row's space in the layout, while GONE removes the update button
        // entirely; both are checked exactly.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.visitDateLayout).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.update_visit_plan).getVisibility());

        // The same screen in visit mode shows the date row and all three visit actions.
        PatientInfoActivity visit = openTodaysVisit();
        assertEquals("Lopez, Maria A ", text(visit, R.id.patientName));
        assertEquals(View.VISIBLE, visit.findViewById(R.id.visitDateLayout).getVisibility());
        assertEquals(View.VISIBLE, visit.findViewById(R.id.verify_visit).getVisibility());
        assertEquals(View.VISIBLE, visit.findViewById(R.id.post_missed_visit).getVisibility());
        assertEquals(View.VISIBLE, visit.findViewById(R.id.update_visit_plan).getVisibility());

        // The activity is destroyed and rebuilt with the same Intent, so the header must be filled
        // again on recreation.
        PatientInfoActivity recreated = Robolectric.buildActivity(PatientInfoActivity.class, visit.getIntent()).setup().recreate().get();
        assertEquals("Lopez, Maria A ", text(recreated, R.id.patientName));
    }

    @Test
    public void newPhotoIsUploadedAndShown() throws Exception {
        PatientInfoActivity info = fromPatientList("2001");
        info.findViewById(R.id.ivPatientPhoto).performClick();
        // A 300x200 bitmap is fed as the camera result.
        takePicture(info, picture(300, 200));
        // The "Done" snackbar marks the end of the upload, and only then are the view and the file
        // checked.
        waitFor(() -> "Done".equals(snackbar(info)));
        android.graphics.drawable.Drawable shown = ((ImageView) info.findViewById(R.id.ivPatientPhoto)).getDrawable();
        // Width 50, not 300: the screen shows a resized bitmap, and this pins its width.
        assertEquals(50, ((BitmapDrawable) shown).getBitmap().getWidth());
        // Mode 0 is MODE_PRIVATE; the file name is patient_ plus the id, here patient_2001.png.
        assertTrue(new java.io.File(app.getDir("profile_photo", 0), "patient_2001.png").exists());
    }

    @Test
    public void textAndCallUseTheMobileNumberOrSaySoWhenThereIsNone() {
        PatientInfoActivity info = fromPatientList("2001");
        info.findViewById(R.id.sendMessageButton).performClick();
        // getNextStartedActivity pops started intents in order, so the next call sees the dial
        // intent, not this one again.
        Intent sms = shadowOf(info).getNextStartedActivity();
        assertEquals("sms:5550102", sms.getData().toString());
        info.findViewById(R.id.callPhoneButton).performClick();
        assertEquals("tel:5550102", shadowOf(info).getNextStartedActivity().getData().toString());

        // Patient 2002 shows "N/A" for mobile, so no intent is started and a snackbar says so.
        PatientInfoActivity none = fromPatientList("2002");
        none.findViewById(R.id.sendMessageButton).performClick();
        waitFor(() -> "No mobile number provided".equals(snackbar(none)));
    }

    /**
     * Opens the map card and returns its map once the map's UI settings exist and the card is
     * actually shown.
     */
    private GoogleMap openMap(PatientInfoActivity info) {
        info.findViewById(R.id.viewMapButton).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.mapCardView).getVisibility());
        SupportMapFragment fragment = (SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.map);
        waitFor(() -> fragment.getMap().getUiSettings() != null && info.findViewById(R.id.mapCardView).isShown());
        // A fixed delay after the observable conditions hold, before callers drive the map.
        pause(1800);
        return fragment.getMap();
    }

    /**
     * Only latitude and longitude are set, which is all the map callback is given here.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void mapMarksThePatientAndDrawsTheRoute() {
        PatientInfoActivity info = fromPatientList("2001");
        GoogleMap map = openMap(info);
        // The location is pushed by hand; the screen answers by drawing a single route polyline.
        map.onMyLocationChange(fix(39.7817, -89.6501));
        waitFor(() -> map.getPolylines().size() == 1);
        // The patient marker is compared to 1e-9, which means exact stored coordinates.
        assertEquals(39.7990, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-89.6440, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        List<com.google.android.gms.maps.model.LatLng> route = map.getPolylines().get(0).getPoints();
        // The route points are checked only to 1e-5 degrees, about 1.1 m: the first point at the
        // fix's latitude 39.7817, the last at the marker's longitude -89.6440.
        assertEquals(39.7817, route.get(0).latitude, 1e-5);
        assertEquals(-89.6440, route.get(route.size() - 1).longitude, 1e-5);
        assertNotNull(map.getCameraTarget());

        PatientInfoActivity geocoded = fromPatientList("2002");
        GoogleMap other = openMap(geocoded);
        // A fix this far from the patient yields no route, and the snackbar says so, yet the
        // marker is still placed.
        other.onMyLocationChange(fix(48.8566, 2.3522));
        waitFor(() -> "No available route on the map".equals(snackbar(geocoded)));
        assertEquals(39.8050, other.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void sheetItemsOpenTheirScreens() {
        PatientInfoActivity info = openTodaysVisit();
        // Parallel arrays: clicking items[i] must start screens[i], with intents popped in click
        // order.
        int[] items = {R.id.document_upload, R.id.visit_note, R.id.wound_images, R.id.comm_notes, R.id.medication_profile,
                R.id.physician_order, R.id.admission_packet, R.id.posted_visits, R.id.verify_visit};
        Class<?>[] screens = {DocumentActivity.class, VisitNoteActivity.class, WoundImageActivity.class, CommNotesActivity.class,
                MedicationProfileActivity.class, PhysicianOrderActivity.class, AdmissionPacketsListActivity.class,
                PostedVisitActivity.class, VisitVerifyActivity.class};
        for (int i = 0; i < items.length; i++) {
            info.findViewById(items[i]).performClick();
            Intent intent = shadowOf(info).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Screens differ in the extra's key spelling, so either "patientId" present or
            // "patientID" equal to 2001 passes.
            assertTrue(intent.getStringExtra("patientId") != null || "2001".equals(intent.getStringExtra("patientID")));
        }
    }

    @Test
    public void updateVisitMovesItToTheChosenDay() {
        PatientInfoActivity info = openTodaysVisit();
        info.findViewById(R.id.update_visit_plan).performClick();
        AppCompatSpinner days = dialog().getCustomView().findViewById(R.id.visitDateSpinner);
        // The spinner is filled asynchronously, so the test waits for seven entries before using
        // index 6, the last one.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7);
        // The chosen Visit is captured before selecting, for comparison after the service round
        // trip.
        Visit target = (Visit) days.getAdapter().getItem(6);
        days.setSelection(6);
        waitFor(() -> days.getSelectedItemPosition() == 6);
        pause(100);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Updated visit plan".equals(snackbar(info)));

        // Every visit is read back, but only plan 5001 is checked; if it were absent, the loop
        // would assert nothing.
        for (Visit visit : VisitService.getAllVisitDates("101", "anurse", prefs().getString("userToken"), app))
            if (visit.getVisitPlanId().equals("5001"))
                assertEquals(target.getVisitPlanDateOfTheWeekDateFormat(), visit.getActualVisitDate());
    }

    @Test
    public void missedVisitNeedsAReasonAndIsPosted() {
        PatientInfoActivity info = openTodaysVisit();
        info.findViewById(R.id.post_missed_visit).performClick();
        MaterialEditText reason = dialog().getCustomView().findViewById(R.id.etComment);
        // With an empty reason, the error is set on the field and the dialog remains the latest,
        // so the next click reuses it.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please state reason for missed visit!", String.valueOf(reason.getError()));

        reason.setText("Patient was at the hospital");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The screen finishing is the sign that the missed visit was posted.
        waitFor(info::isFinishing);
        for (Visit visit : VisitService.getAllVisitDates("101", "anurse", prefs().getString("userToken"), app))
            if (visit.getVisitPlanId().equals("5001"))
                assertEquals("1", visit.getIsMissedVisit());
    }
}
