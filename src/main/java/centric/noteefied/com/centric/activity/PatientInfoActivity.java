/*
 * Shows one patient's record (name, phone numbers, benefit period, physician and photo) and, when
 * opened for a visit, that visit's date and the actions that apply to it. The patient and the
 * optional visit arrive as serializable intent extras, or from a saved Bundle before Android N.
 * init derives the display name and address, setupViews fills the bound views, and onClick turns
 * each entry of the floating sheet into an intent for another screen, carrying ids and the token
 * read from SecurePreferences. A delayed map setup finds the user, gets the patient's coordinates
 * (stored or geocoded) and draws a route through a chain of AsyncTasks that share the map, marker
 * and polyline fields. Further AsyncTasks upload a new patient photo, post a missed visit and
 * update the visit plan, and the last two finish the screen with a result when they succeed.
 */
package centric.noteefied.com.centric.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.customview.Fab;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.Visit;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Bmp;
import centric.noteefied.com.centric.utils.CalendarUtils;
import centric.noteefied.com.centric.utils.Converter;
import centric.noteefied.com.centric.utils.DirectionsJSONParser;
import centric.noteefied.com.centric.utils.FileData;
import centric.noteefied.com.centric.utils.GPSTracker;
import centric.noteefied.com.centric.utils.LocationTrackingService;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gordonwong.materialsheetfab.DimOverlayFrameLayout;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every tappable view and dispatches on the view id. The OnMapReadyCallback
 * side lets setupMap pass this activity to the map fragment, which then calls onMapReady.
 */
public class PatientInfoActivity extends CentricActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Request codes that onActivityResult tells apart; REQUEST_CHECK_SETTINGS, declared further
     * down, uses 3 so that none of them collide.
     */
    private static final int PICTURE_RESULT = 1;
    private static final int SELECT_PHOTO = 2;
    /**
     * USERPREFERENCES is the preference file name handed to SecurePreferences; userID and agencyID
     * are the keys read from it, not the ids themselves.
     */
    private static final String USERPREFERENCES = "userPreferences";
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mainInfo)
    CardView mainInfo;
    @BindView(R.id.otherInfo)
    CardView otherInfo;
    @BindView(R.id.fab)
    Fab fab;
    @BindView(R.id.fab_sheet)
    View sheetView;
    @BindView(R.id.overlay)
    DimOverlayFrameLayout overlay;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.document_upload)
    TextView documentUpload;
    @BindView(R.id.visit_note)
    TextView visitNote;
    @BindView(R.id.wound_images)
    TextView woundImages;
    @BindView(R.id.comm_notes)
    TextView commNotes;
    @BindView(R.id.medication_profile)
    TextView medicationProfile;
    @BindView(R.id.physician_order)
    TextView physicianOrder;
    @BindView(R.id.admission_packet)
    TextView admissionPacket;
    @BindView(R.id.mapCardView)
    CardView mapCardView;
    @BindView(R.id.benefitPeriod)
    TextView benefitPeriod;
    @BindView(R.id.mrNum)
    TextView mrNum;
    @BindView(R.id.patientName)
    TextView patientName;
    @BindView(R.id.socDate)
    TextView socDate;
    @BindView(R.id.dateOfBirth)
    TextView dateOfBirth;
    @BindView(R.id.home)
    TextView home;
    @BindView(R.id.work)
    TextView work;
    @BindView(R.id.mobile)
    TextView mobile;
    @BindView(R.id.fax)
    TextView fax;
    @BindView(R.id.physician)
    TextView physician;
    @BindView(R.id.physicianNumber)
    TextView physicianNumber;
    @BindView(R.id.visitDate)
    TextView visitDate;
    @BindView(R.id.ivPatientPhoto)
    CircleImageView ivPatientPhoto;
    @BindView(R.id.visitDateLayout)
    LinearLayout visitDateLayout;
    @BindView(R.id.sendMessageButton)
    ImageButton sendMessageButton;
    @BindView(R.id.callPhoneButton)
    ImageButton callPhoneButton;
    @BindView(R.id.viewMapButton)
    ImageButton viewMapButton;
    @BindView(R.id.closeMap)
    Button closeMap;
    @BindView(R.id.posted_visits)
    TextView postedVisits;
    @BindView(R.id.update_visit_plan)
    TextView updateVisitPlan;
    @BindView(R.id.post_missed_visit)
    TextView postMissedVisit;
    @BindView(R.id.verify_visit)
    TextView verifyVisit;
    @BindView(R.id.content_patient_info)
    LinearLayout contentPatientInfo;


    /**
     * These dialog views are looked up each time their dialog opens and are read later by the
     * dialog callbacks and by getVisitDates.onPostExecute, so they hold whichever dialog was
     * opened last.
     */
    TextView tvDate, tvVisitType;
    MaterialEditText date, etComment;

    /**
     * Resolved in setupViews before initFab runs, because MaterialSheetFab takes the sheet and fab
     * colors at construction.
     */
    int fabColor, textColor, sheetColor;
    MaterialSheetFab materialSheetFab;
    /**
     * True when the screen shows a patient without a chosen visit; it decides which visit-only
     * rows are visible and which visit extras the sub-screens receive. It falls back to true when
     * the intent has no such extra.
     */
    Boolean isFromPatientList;

    SecurePreferences prefs;

    LatLng userLocation, patientLocation;
    GPSTracker gps;
    SharedPreferences sharedPreferences;
    GoogleApiClient mGoogleApiClient;
    protected static final int REQUEST_CHECK_SETTINGS = 3;
    /**
     * Set once the activity pauses or stops, so onEnterAnimationComplete does not replay the intro
     * when the user comes back from another screen.
     */
    boolean resumed = false;

    Context context;
    Patient patient;
    Visit patientVisit;
    /**
     * missedVisitComment carries the text from the missed-visit dialog to postAsMissedVisit, which
     * reads it on its background thread.
     */
    String patientNameStr, patientAddress, missedVisitComment;

    GoogleMap mMap;
    Marker patientMarker;
    Polyline polyline;
    LatLngBounds.Builder boundsBuilder;
    /**
     * animateMap only records whether the first camera fit after geocoding has happened. noRoute,
     * once true, stops later location fixes from placing markers or fetching routes and makes them
     * just zoom to the patient.
     */
    boolean animateMap = true;
    Uri imageUri;
    boolean noRoute = false;
    /**
     * Copied from the shared LocationTrackingService location in init and sent with a photo
     * upload; they stay null if that location was not available at that moment.
     */
    String sLat, sLong;

    /**
     * visitDates is filled by getVisitDates and read by both the spinner listener and the adapter.
     * selectedDate is what updateVisitPlan sends as the new visit date.
     */
    ArrayList<Visit> visitDates;
    String selectedDate;
    VisitDatesAdapter visitDatesAdapter;
    AppCompatSpinner visitDatesLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init must set patient and patientNameStr before setupViews reads
        // them, and setupViews runs the ButterKnife binding that initFab and setupListeners need.
        super.onCreate(savedInstanceState);
        resumed = false;
        context = this;

        setContentView(R.layout.activity_patient_info);

        init(savedInstanceState);
        setupViews();
        initFab();
        setupListeners();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // From Lollipop on, the intro waits for the window's enter transition to finish;
        // setupViews starts it directly on older versions, where this callback is not relied on.
        if (!resumed && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            startIntroAnimation();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the bind in onResume, so the merlin object is bound only while this screen is
        // in the foreground.
        CentricApplication.merlin.unbind();
        resumed = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        resumed = true;
        super.onStop();
    }

    private void init(Bundle savedInstanceState) {

        // Recreated in onResume as well. The plain SharedPreferences with the same name is used
        // only to store the user's last coordinates in getLocation.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        sharedPreferences = getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        // Only a Bundle saved before Android N carries these keys, because onSaveInstanceState
        // writes them only on those versions. Otherwise the launching intent still holds them.
        if (savedInstanceState != null && savedInstanceState.containsKey("patient")) {  // there's a stored instance!
            isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");
            patientVisit = (Visit) savedInstanceState.getSerializable("visit");
            patient = (Patient) savedInstanceState.getSerializable("patient");
        } else {
            patient = (Patient) getIntent().getSerializableExtra("patient");
            patientVisit = (Visit) getIntent().getSerializableExtra("visit");
            isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", true);
        }

        if (patient != null) {
            // The split keeps a '#' and everything after it as a second piece, shown in red.
            // Worked example: first name "A#B" gives names ["A", "#B"], so the name reads "Last, "
            // + "A" + middle name, then "#B" in red. Without '#', split returns one element and
            // the red span is empty.
            String lastName = patient.getlName() + ", ";
            String[] names = new String[2];
            try {
                names = patient.getFname().split("(?=#)", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fName = names[0];
            String mName = patient.getMname();
            String firstName = fName+mName;
            patientNameStr = lastName + firstName + " <font color=#F44336>" + ((names.length == 2) ? names[1] : "") + "</font>";

        } else {
            // With no patient extra, the patient is looked up in DashboardActivity.patients by the
            // visit's patient id, so this path needs a visit extra.
            patient = getPatientFromVisit(DashboardActivity.patients, patientVisit);
            System.out.println("Visit Plan ID: "+patientVisit.getVisitPlanId());

            String lastName = patient.getlName() + ", ";
            String[] names = new String[2];
            try {
                names = patient.getFname().split("(?=#)", 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fName = names[0];
            String mName = patient.getMname();
            String firstName = fName+mName;
            patientNameStr = lastName + firstName + " <font color=#F44336>" + ((names.length == 2) ? names[1] : "") + "</font>";
        }
        // Used as the marker title and as the address that getPatientLocation geocodes when no
        // stored coordinates exist.
        patientAddress = patient.getAddress() + " " + patient.getCity() + " " + patient.getZip();

        try {
            // LocationTrackingService.userLocation is a shared static Location; if reading it
            // throws, the exception is caught and sLat and sLong keep their previous values.
            sLat = String.valueOf(LocationTrackingService.userLocation.getLatitude());
            sLong = String.valueOf(LocationTrackingService.userLocation.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        sheetColor = getResources().getColor(R.color.white);
        fabColor = getResources().getColor(R.color.colorAccent);
        textColor = getResources().getColor(R.color.text_black_87);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Patient Info");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every getter below must return non-null for the setText and equalsIgnoreCase calls to
        // work.
        mrNum.setText(patient.getMrnum());
        patientName.setText(Html.fromHtml(patientNameStr));
        socDate.setText(patient.getSoc());
        benefitPeriod.setText(patient.getEpisodeStart() + " - " + patient.getEpisodeEnd());

        home.setText(patientAddress);

        // "N/A" stands in for an empty number, and onClick compares against that same text to
        // decide whether a number exists to text or call.
        if (patient.getWorkNumber().equalsIgnoreCase("")) {
            work.setText("N/A");
        } else {
            work.setText(patient.getWorkNumber());
        }

        if (patient.getMobileNumber().equalsIgnoreCase("")) {
            mobile.setText("N/A");
        } else {
            mobile.setText(patient.getMobileNumber());
        }

        if (patient.getFax().equalsIgnoreCase("")) {
            fax.setText("N/A");
        } else {
            fax.setText(patient.getFax());
        }

        dateOfBirth.setText(patient.getBirthDate());
        physician.setText(patient.getPhysician());

        if (patient.getPhysicianContactNumber().equalsIgnoreCase("")) {
            physicianNumber.setText("N/A");
        } else {
            physicianNumber.setText(patient.getPhysicianContactNumber());
        }

        // The visit date row and the update-plan action appear only for a visit; INVISIBLE keeps
        // the date row's space in the layout while GONE drops the update entry from the sheet.
        if (isFromPatientList) {
            if (visitDateLayout.getVisibility() == View.VISIBLE)
                visitDateLayout.setVisibility(View.INVISIBLE);


            updateVisitPlan.setVisibility(View.GONE);
        } else {
            if (visitDateLayout.getVisibility() == View.INVISIBLE)
                visitDateLayout.setVisibility(View.VISIBLE);

            updateVisitPlan.setVisibility(View.VISIBLE);
            // patientVisit must be non-null whenever isFromPatientList is false, or this line
            // throws.
            visitDate.setText(patientVisit.getActualVisitDate());
        }

        // A TimerTask runs on a background thread, so the map fragment is touched only through
        // runOnUiThread. The map is set up 1.5 seconds after the views, unless the screen has
        // been destroyed (by a rotation, say) in the meantime.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed())
                            setupMap();
                    }
                });
            }
        }, 1500);

        // Below Lollipop the intro starts here, since onEnterAnimationComplete only starts it from
        // Lollipop on.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            startIntroAnimation();
        }

    }

    private void initFab() {
        // Links the fab, the sheet it expands into and the dim overlay behind it; the sheet
        // entries are the TextViews wired in setupListeners, and each handler in onClick hides the
        // sheet before acting.
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay,
                sheetColor, fabColor);

        // The listener's four callbacks are all empty; the sheet's behavior comes entirely from
        // MaterialSheetFab.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
            }

            @Override
            public void onHideSheet() {
            }

            @Override
            public void onSheetShown() {

            }

            @Override
            public void onSheetHidden() {

            }
        });
    }

    private void setupListeners() {
        // All of these route to onClick, which must have a case for each id registered here.
        closeMap.setOnClickListener(this);
        ivPatientPhoto.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        callPhoneButton.setOnClickListener(this);
        viewMapButton.setOnClickListener(this);
        admissionPacket.setOnClickListener(this);
        medicationProfile.setOnClickListener(this);
        postedVisits.setOnClickListener(this);
        woundImages.setOnClickListener(this);
        commNotes.setOnClickListener(this);
        physicianOrder.setOnClickListener(this);
        documentUpload.setOnClickListener(this);
        visitNote.setOnClickListener(this);
        updateVisitPlan.setOnClickListener(this);
        postMissedVisit.setOnClickListener(this);
        verifyVisit.setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        Intent intent;

        // A visit's episode takes precedence over the patient's current episode, so screens opened
        // from a visit see that visit's episode.
        String episodeId = "";
        if (patientVisit == null)
            episodeId = patient.getEpisodeId();
        else
            episodeId = patientVisit.getEpisodeId();

        switch (v.getId()) {
            case R.id.document_upload:
                materialSheetFab.hideSheet();
                intent = new Intent(context, DocumentActivity.class);
                // Visit-specific extras are added only when the screen was opened from a visit.
                // This relies on patientVisit being set whenever isFromPatientList is false.
                if (!isFromPatientList) {
                    intent.putExtra("intakeId", patientVisit.getIntakeId());
                    intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                    intent.putExtra("visitPlanId", patientVisit.getVisitPlanId());
                    intent.putExtra("isViewable", patientVisit.getIsViewable());
                }
                intent.putExtra("patientId", patient.getPatientId());

                // Every sub-screen gets the user id, agency id and token from SecurePreferences at
                // tap time, so a value changed since onResume recreated prefs is what gets sent.
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("isFromPatientList", isFromPatientList);
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);

                startActivity(intent);
                break;
            case R.id.visit_note:
                materialSheetFab.hideSheet();
                // From a visit, the visit note screen opens directly for that visit; from the
                // patient list, a list of notes opens instead, and only that list receives the
                // patient name.
                if (!isFromPatientList) {
                    intent = new Intent(context, VisitNoteActivity.class);

                    intent.putExtra("intakeId", patientVisit.getIntakeId());
                    intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                    intent.putExtra("visitPlanId", patientVisit.getVisitPlanId());
                    intent.putExtra("isViewable",patientVisit.getIsViewable());
                    intent.putExtra("isFromList","false");
                } else {
                    intent = new Intent(context, VisitNoteListActivity.class);
                    intent.putExtra("patientName", patientNameStr);
                }
                intent.putExtra("patientId", patient.getPatientId());
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("userToken", prefs.getString("userToken"));

                startActivity(intent);
                break;
            case R.id.wound_images:
                materialSheetFab.hideSheet();
                intent = new Intent(context, WoundImageActivity.class);
                if (!isFromPatientList) {
                    intent.putExtra("intakeId", patientVisit.getIntakeId());
                    intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                    intent.putExtra("visitPlanId", patientVisit.getVisitPlanId());
                    intent.putExtra("isViewable",patientVisit.getIsViewable());
                }
                intent.putExtra("patientId", patient.getPatientId());

                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("isFromPatientList", isFromPatientList);
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);
                startActivity(intent);
                break;
            case R.id.comm_notes:
                materialSheetFab.hideSheet();
                intent = new Intent(context, CommNotesActivity.class);
                // This branch depends on whether patientVisit is null rather than on
                // isFromPatientList. Without a visit, the intake comes from the patient and
                // today's date from CalendarUtils.
                if (patientVisit == null) {
                    // Without a visit, today's date from CalendarUtils stands in for the visit
                    // date and the intake id is taken from the patient.
                    intent.putExtra("intakeId", patient.getIntakeId());
                    intent.putExtra("visitDate", CalendarUtils.getCurrentDate());
                } else {
                    intent.putExtra("intakeId", patientVisit.getIntakeId());
                    intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                }
                intent.putExtra("patientId", patient.getPatientId());
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("isFromPatientList", isFromPatientList);
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);
                startActivity(intent);
                break;
            case R.id.medication_profile:
                materialSheetFab.hideSheet();
                intent = new Intent(context, MedicationProfileActivity.class);

                intent.putExtra("patientId", patient.getPatientId());
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);

                startActivity(intent);
                break;
            case R.id.physician_order:
                materialSheetFab.hideSheet();
                intent = new Intent(context, PhysicianOrderActivity.class);
                if (patientVisit == null) {
                    intent.putExtra("intakeId", patient.getIntakeId());
                    intent.putExtra("visitDate", CalendarUtils.getCurrentDate());
                } else {
                    intent.putExtra("intakeId", patientVisit.getIntakeId());
                    intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                }
                intent.putExtra("patientId", patient.getPatientId());
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("isFromPatientList", isFromPatientList);
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);

                startActivity(intent);
                break;
            case R.id.admission_packet:
                materialSheetFab.hideSheet();
                if (!isFromPatientList) {
                    // Both branches open the same list screen; they differ only in the visit
                    // extras, which are added when a visit is present.
                    intent = new Intent(context, AdmissionPacketsListActivity.class);
                    intent.putExtra("intakeId", patientVisit.getIntakeId());
                    intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                    intent.putExtra("visitPlanId", patientVisit.getVisitPlanId());
                    intent.putExtra("isViewable",patientVisit.getIsViewable());
                    intent.putExtra("isFromList","false");
                } else {
                    intent = new Intent(context, AdmissionPacketsListActivity.class);
                }
                intent.putExtra("patientId", patient.getPatientId());
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);
                startActivity(intent);
                break;
            case R.id.ivPatientPhoto:
                // An empty MediaStore row is inserted first so the camera has a content Uri to
                // write into. imageUri is kept in a field because onActivityResult reads from it
                // and then deletes the row.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent getPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getPicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // resolveActivity guards against devices with no camera app; without a match
                // nothing is started.
                if (getPicture.resolveActivity(this.getPackageManager()) != null) {
                    startActivityForResult(getPicture, PICTURE_RESULT);
                }
                break;
            case R.id.sendMessageButton:
                // Mobile is preferred and work is the fallback; a number counts as missing only
                // when the view shows the "N/A" text set in setupViews.
                if (!mobile.getText().toString().equalsIgnoreCase("N/A")) {
                    String msg = mobile.getText().toString();
                    // Every non-digit is stripped before building the sms Uri. Worked example:
                    // "(12) 345-678" becomes "12345678".
                    String mob = msg.replaceAll("[^\\d]", "");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mob, null));
                    startActivity(i);
                } else if (!work.getText().toString().equalsIgnoreCase("N/A")) {
                    String msg = work.getText().toString();
                    String work = msg.replaceAll("[^\\d]", "");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", work, null));
                    startActivity(i);
                } else {
                    new Msg().SnackbarMessage("No mobile number provided", ivPatientPhoto);
                }
                break;
            case R.id.callPhoneButton:
                if (!mobile.getText().toString().equalsIgnoreCase("N/A")) {
                    String msg = "tel:" + mobile.getText().toString().replaceAll("[^\\d]", "");
                    // ACTION_CALL dials at once and needs CALL_PHONE; when the permission is not
                    // granted the tap does nothing, and no permission request is made here.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse(msg)));
                    }
                } else if (!work.getText().toString().equalsIgnoreCase("N/A")) {
                    String msg = "tel:" + work.getText().toString().replaceAll("[^\\d]", "");
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse(msg)));
                    }
                } else {
                    new Msg().SnackbarMessage("No mobile number provided", ivPatientPhoto);
                }
                break;
            case R.id.viewMapButton:
                // The same helper opens and closes the map card with a circular reveal centered on
                // the given view. The fab is hidden while the map is open and shown again when it
                // closes.
                setViewVisibility(mapCardView, viewMapButton);
                fab.hide();
                break;
            case R.id.closeMap:
                setViewVisibility(mapCardView, viewMapButton);
                fab.show();
                break;
            case R.id.posted_visits:

                materialSheetFab.hideSheet();
                intent = new Intent(context, PostedVisitActivity.class);
                intent.putExtra("patientId", patient.getPatientId());
                intent.putExtra("userId", prefs.getString(userID));
                intent.putExtra("agencyId", prefs.getString(agencyID));
                intent.putExtra("userToken", prefs.getString("userToken"));
                intent.putExtra("patientName", patientNameStr);
                startActivity(intent);
                break;
            case R.id.update_visit_plan:
                materialSheetFab.hideSheet();
                showUpdateVisitDialog();
                break;
            case R.id.verify_visit:
                materialSheetFab.hideSheet();
                intent = new Intent(context, VisitVerifyActivity.class);
                // This case reads patientVisit directly, so it relies on the verify entry only
                // being tapped for a visit. The target screen receives the patient id under the
                // key patientID.
                intent.putExtra("patientID", patientVisit.getPatientId());
                intent.putExtra("visitId", patientVisit.getVisitId());
                intent.putExtra("visitPlanId", patientVisit.getVisitPlanId());
                intent.putExtra("episodeId", patientVisit.getEpisodeId());
                intent.putExtra("intakeId", patientVisit.getIntakeId());
                System.out.println("visitDate: " + patientVisit.getActualVisitDate());
                intent.putExtra("visitDate", patientVisit.getActualVisitDate());
                intent.putExtra("userID", prefs.getString(userID));
                intent.putExtra("visitTypeDesc", patientVisit.getVisitTypeDesc());
                intent.putExtra("startTime", patientVisit.getStartTime());
                intent.putExtra("endTime", patientVisit.getEndTime());

                startActivity(intent);
                break;
            case R.id.post_missed_visit:
                materialSheetFab.hideSheet();
                showMissedVisitDialog();
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes the screen; the method returns true for every item, so no
        // menu item reaches the superclass.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Rebinding here pairs with the unbind in onPause. prefs is recreated on each resume,
        // before the visit actions' visibility is settled and the photo is reloaded.
        CentricApplication.merlin.bind();
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        if (patientVisit != null) {

            // Posting as missed is hidden while the visit date is still in the future.
            Date visitDate = new Date();
            Date currentDate = new Date();
            System.out.println("VISIT DATE: "+patientVisit.getActualVisitDate());
            try {
                // The "MM/dd/yyyy" format parses to midnight of the visit day, so on the visit day
                // itself currentDate is already after it and the missed-visit action shows. If
                // parsing fails, visitDate keeps the instant created just before currentDate,
                // which also lets the action show.
                visitDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).parse(patientVisit.getActualVisitDate());
                currentDate = new Date(); // current date

            } catch (ParseException e) {
                e.printStackTrace();

            }
            // isMissedVisit null or "0" shows both actions, with missed hidden for future dates;
            // "1" hides both, since the visit was already posted missed. Any other value leaves
            // the visibility unchanged.
            if (patientVisit.getIsMissedVisit() == null) {
                postMissedVisit.setVisibility(View.VISIBLE);
                verifyVisit.setVisibility(View.VISIBLE);

                if (currentDate.after(visitDate) || currentDate.equals(visitDate)){
                    postMissedVisit.setVisibility(View.VISIBLE);
                } else {
                    postMissedVisit.setVisibility(View.GONE);
                }

            } else if (patientVisit.getIsMissedVisit().equals("1")) {
                postMissedVisit.setVisibility(View.GONE);
                verifyVisit.setVisibility(View.GONE);

            } else if (patientVisit.getIsMissedVisit().equals("0")) {
                postMissedVisit.setVisibility(View.VISIBLE);
                verifyVisit.setVisibility(View.VISIBLE);

                if (currentDate.after(visitDate) || currentDate.equals(visitDate)){
                    postMissedVisit.setVisibility(View.VISIBLE);
                } else {
                    postMissedVisit.setVisibility(View.GONE);
                }
            }

            // A visit with isViewable "0" loses the verify action whatever its missed state.
            if (patientVisit.getIsViewable().equals("0")) {
                verifyVisit.setVisibility(View.GONE);
            }

        }
        // Reloaded on each resume, so a photo changed elsewhere, or by the upload below once
        // Glide's cache is cleared, shows when the user comes back.
        getImage();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the map, then the sheet, and only then leaves the screen. Closing the
        // map here centers the reveal on the fab rather than on the map button.
        if (mapCardView.getVisibility() == View.VISIBLE) {
            setViewVisibility(mapCardView, fab);
            fab.show();
        } else {
            if (materialSheetFab.isSheetVisible()) {
                materialSheetFab.hideSheet();
            } else
                super.onBackPressed();
        }
    }

    private void setupMap() {
        // Requires the R.id.map fragment to be in the layout; getMapAsync later calls onMapReady
        // on this activity.
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // The blue my-location layer is turned on only when one of the location permissions is
        // granted, since enabling it without either would throw.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);

        // When GPSTracker reports no location source, a GoogleApiClient is connected and
        // settingsRequest asks the user to turn on location. getLocation later uses the same gps
        // object.
        gps = new GPSTracker(context);
        if (!gps.canGetLocation()) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API).build();

            mGoogleApiClient.connect();
            settingsRequest();
        }

        // Top padding keeps the map's own controls clear of what sits above it; the dip value
        // comes from a resource flag, 48 on tablets and 36 elsewhere.
        if (getResources().getBoolean(R.bool.isTablet))
            mMap.setPadding(0, new Converter().dipToPixels(context, 48), 0, 0);
        else
            mMap.setPadding(0, new Converter().dipToPixels(context, 36), 0, 0);

        // Runs on every location fix. Each fix updates userLocation and the shared
        // LocationTrackingService location, and while noRoute is false it adds another marker and
        // starts another directions download; ParserTask removes the previous polyline before
        // drawing the new one.
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                Log.d("User Location", "Lat: " + location.getLatitude() + "\nLong: " + location.getLongitude());
                userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                LocationTrackingService.userLocation.setLatitude(location.getLatitude());
                LocationTrackingService.userLocation.setLongitude(location.getLongitude());

                if (!noRoute) {
                    // Stored coordinates are used when the latitude text is non-empty; a parse
                    // failure or any other exception in this block falls back to geocoding the
                    // address.
                    if (!patient.getLatitude().equalsIgnoreCase("")) {
                        try {
                            patientLocation = new LatLng(Double.parseDouble(patient.getLatitude()), Double.parseDouble(patient.getLongitude()));
                            patientMarker = mMap.addMarker(new MarkerOptions()
                                    .position(patientLocation)
                                    .title(patientAddress));
                            patientMarker.showInfoWindow();

                            boundsBuilder = new LatLngBounds.Builder();
                            boundsBuilder.include(userLocation).include(patientLocation);
                            // Fits both points with 96 px of padding; with a single fix exactly at
                            // the patient the bounds collapse to one point.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 96));

                            String url = getDirectionsUrl(userLocation, patientLocation);
                            DownloadDirectionJson downloadDirectionJson = new DownloadDirectionJson();
                            downloadDirectionJson.execute(url);

                        } catch (Exception e) {
                            e.printStackTrace();
                            new getPatientLocation().execute();
                        }
                    } else {
                        new getPatientLocation().execute();
                    }
                } else {
                    // After a failed route or geocode, each fix just zooms to the patient at level
                    // 19; if patientLocation was never set, the exception is caught and printed.
                    try {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(patientLocation, 19));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showMissedVisitDialog() {
        // autoDismiss(false) keeps the dialog open after Confirm so an empty comment can be
        // rejected in place; Cancel and a valid Confirm dismiss it explicitly.
        View view = new MaterialDialog.Builder(context)
                .title("Post as missed visit")
                .customView(R.layout.dialog_missed_visit, true)
                .positiveText("Confirm")
                .positiveColor(fabColor)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only an empty comment is refused; whitespace counts as text. The comment
                        // is copied to missedVisitComment before the task starts, because the task
                        // reads that field.
                        if (etComment.getText().toString().length() == 0) {
                            etComment.setError("Please state reason for missed visit!");
                            System.out.println("Comment empty");
                        } else {

                            missedVisitComment = etComment.getText().toString();
                            dialog.dismiss();
                            new postAsMissedVisit().execute();
                        }
                    }
                })
                .negativeText("Cancel")
                .negativeColor(fabColor)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show()
                .getCustomView();

        // The views are looked up after show() returns the custom view, so etComment is assigned
        // before any button can be pressed.
        tvDate = (TextView) view.findViewById(R.id.tvVisitDate);
        tvVisitType = (TextView) view.findViewById(R.id.tvVisitType);
        etComment = (MaterialEditText) view.findViewById(R.id.etComment);

        String strVisitDate = "Visit Date : " + patientVisit.getActualVisitDate();
        String strVisitType = "Visit Type : " + patientVisit.getVisitTypeDesc();

        tvDate.setText(strVisitDate);
        tvVisitType.setText(strVisitType);
    }

    /**
     * Linear scan returning the first patient whose id matches the visit's, ignoring case. With no
     * match the result is a new, empty Patient, not null.
     */
    private Patient getPatientFromVisit(List<Patient> patients, Visit patientVisit) {
        Patient patient = new Patient();

        for (int i = 0; patients.size() > i; i++)
            if (patients.get(i).getPatientId().equalsIgnoreCase(patientVisit.getPatientId())) {
                patient = patients.get(i);
                break;
            }

        return patient;
    }

    private void getImage() {
        // The image URL is built from string resources plus agency id and patient id, and the
        // MobileWebserviceToken header carries the user token, so it needs prefs to be set. Glide
        // keys its cache on this URL.
        String imageUrl = getString(R.string.protocol) + getString(R.string.url_ip) + getString(R.string.url_main) + "GetImage/" + prefs.getString(agencyID) + "/" + patient.getPatientId() + ".jpg";
        System.out.println(imageUrl);
        GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                .addHeader("MobileWebserviceToken", prefs.getString("userToken"))
                .build());

        // centerCrop fills the round view, and the ic_user placeholder shows until the download
        // completes or if it fails.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.ic_user);

        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(glideUrl)
                .into(ivPatientPhoto);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From Android N the Bundle is left without these keys, and init then reads the launching
        // intent again.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            outState.putSerializable("patient", patient);
            outState.putSerializable("visit", patientVisit);
            outState.putBoolean("isFromPatientList", isFromPatientList);

        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Plain blocking GET with 15 second connect and read timeouts, so it must run off the main
     * thread, as getPatientLocation does. A non-200 status gives an empty string, and an exception
     * returns whatever had been read, which is empty if it failed before reading.
     */
    public String getLatLongByURL(String requestURL) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing does not need.
                    response += line;
                }
            } else {
                response = "";

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The second argument, named origin, becomes the route's destination; the user is the route's
     * start. The Directions key comes from a string resource.
     */
    private String getDirectionsUrl(LatLng userLoc, LatLng origin) {

        // Origin of route
        String str_origin = "origin=" + userLoc.latitude + "," + userLoc.longitude;

        // Destination of route
        String str_dest = "destination=" + origin.latitude + "," + origin.longitude;

        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String apiKey = "&key=" + getString(R.string.google_directions_key);

        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + apiKey;

        return url;
    }

    /**
     * Asks Play services whether high-accuracy location (30 s interval, 5 s fastest) is
     * satisfiable; setAlwaysShow asks for the resolution dialog to be shown. Status codes other
     * than the two handled are ignored.
     */
    public void settingsRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {

                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Location is already usable, so coordinates are read right away and the
                        // client, needed only for this check, is disconnected.
                        getLocation();
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.disconnect();
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // wait for the result in onActivityResult().
                            status.startResolutionForResult(PatientInfoActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three unrelated flows meet here, told apart only by the request code.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.disconnect();
                        }
                        getLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // If the user declines the location dialog, the check runs again, so the
                        // dialog comes back; mGoogleApiClient stays connected for that repeat.
                        settingsRequest();
                        break;
                }
                break;
            case PICTURE_RESULT: {
                if (resultCode == RESULT_OK) {
                    try {
                        // The path is resolved from the MediaStore Uri made in onClick; imageUri
                        // must still hold that Uri, which is true only while no other picture
                        // request replaced it.
                        String path = Bmp.getPath(imageUri, context);

                        Bitmap bmp = Bmp.decodeSampledBitmapFromResource(path, 600, 600);

                        // Bmp.rotateMatrix(path) supplies the rotation applied when copying the
                        // bitmap, and filtering is on for that rotation.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                                Bmp.rotateMatrix(path), true);

                        // The temporary MediaStore row is removed once the bitmap is in memory, so
                        // the captured photo is not kept in the gallery.
                        getContentResolver().delete(imageUri, null, null);

                        if (Check.isNetworkAvailable(context)) {
                            try {
                                // Dimensions are halved before upload and halved again for
                                // display. Worked example: a 600x450 bitmap uploads as 300x225 and
                                // is shown as 150x112, since 225 / 2 rounds down.
                                new uploadPatientPhoto()
                                        .execute(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new Msg().SnackbarMessage("Image update failed. Cannot connect to server." +
                                    " Check your internet connection and try again.", ivPatientPhoto);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case SELECT_PHOTO: {
                if (resultCode == RESULT_OK) {
                    try {
                        // A picked image comes with its own Uri in data; unlike the camera path
                        // there is no MediaStore row to delete.
                        String imagePath = Bmp.getSelectedPath(data.getData(), this);

                        Bitmap bmp = Bmp.decodeSampledBitmapFromResource(imagePath, 600, 600);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                                Bmp.rotateMatrix(imagePath), true);

                        if (Check.isNetworkAvailable(context)) {
                            try {
                                new uploadPatientPhoto()
                                        .execute(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new Msg().SnackbarMessage("Image update failed. Cannot connect to server." +
                                    " Check your internet connection and try again.", ivPatientPhoto);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

        }
    }

    /**
     * Reads a fix from GPSTracker after location was switched on, mirrors it into the shared
     * LocationTrackingService location, starts a route download to patientLocation and keeps the
     * coordinates in preferences. A zero latitude is treated as no fix and nothing happens.
     */
    private void getLocation() {
        if (gps.canGetLocation()) {
            if (gps.getLatitude() != 0.0 && gps.getLatitude() != 0.0) {
                LocationTrackingService.userLocation.setLatitude(gps.getLatitude());
                LocationTrackingService.userLocation.setLongitude(gps.getLongitude());
                userLocation = new LatLng(LocationTrackingService.userLocation.getLatitude(), LocationTrackingService.userLocation.getLongitude());

                String url = getDirectionsUrl(userLocation, patientLocation);
                DownloadDirectionJson downloadDirectionJson = new DownloadDirectionJson();
                downloadDirectionJson.execute(url);
                // Stored as floats, which keep fewer digits than the doubles; apply writes
                // asynchronously.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putFloat("userLatitude", (float) gps.getLatitude());
                editor.putFloat("userLongitude", (float) gps.getLongitude());
                editor.apply();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showUpdateVisitDialog() {
        // Not cancelable by back or an outside touch, so the user must choose Update or Cancel.
        // Update starts the task before dismissing, and the task reads selectedDate in
        // onPreExecute at that moment.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Update Visit")
                .customView(R.layout.dialog_update_visit_plan, true)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText("Update")
                .positiveColorRes(R.color.colorAccent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        new updateVisitPlan().execute();
                        dialog.dismiss();
                    }
                })
                .negativeText("Cancel")
                .negativeColorRes(R.color.colorAccent)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        View view = dialog.getCustomView();

        visitDatesLabel = (AppCompatSpinner) view.findViewById(R.id.visitDateSpinner);
        MaterialEditText visitType = (MaterialEditText) view.findViewById(R.id.visitType);
        MaterialEditText time = (MaterialEditText) view.findViewById(R.id.time);
        date = (MaterialEditText) view.findViewById(R.id.planDate);

        visitType.setText(patientVisit.getVisitTypeDesc());
        time.setText(patientVisit.getStartTime() + " - " + patientVisit.getEndTime());

        // TYPE_NULL makes these three fields display only; the date is picked through the spinner,
        // not typed.
        visitType.setInputType(InputType.TYPE_NULL);
        time.setInputType(InputType.TYPE_NULL);
        date.setInputType(InputType.TYPE_NULL);
        // "Loading..." stays until getVisitDates finishes and clears it.
        date.setText("Loading...");

        dialog.show();

        // selectedDate takes the machine-format date of the chosen item, while the spinner text
        // shows getVisitPlanDateOfTheWeek; it changes only when the spinner reports a selection.
        visitDatesLabel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDate = visitDates.get(position).getVisitPlanDateOfTheWeekDateFormat();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts after the dialog is shown, so the spinner and date views it updates already
        // exist.
        new getVisitDates().execute();
    }

    /**
     * Reveals or hides a card with a circle centered on another view. The radius reaches the
     * farthest card corner from that center. Worked example: card 400x300 with cx 100 and cy 50
     * gives hypot(max(100, 300), max(50, 250)) = hypot(300, 250), about 390.5.
     */
    private void setViewVisibility(final CardView view, View visibilityView) {
        // get the center for the clipping circle
        int cx = (visibilityView.getLeft() + visibilityView.getRight()) / 2;
        int cy = (visibilityView.getTop() + visibilityView.getBottom()) / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(Math.max(cx, view.getWidth() - cx), Math.max(cy, view.getHeight() - cy));

        // Only INVISIBLE counts as hidden, so a card set to GONE would take the hide branch; the
        // map card uses INVISIBLE for that reason.
        if (view.getVisibility() == View.INVISIBLE) {
            // create the animator for this view (the start radius is zero)
            SupportAnimator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(600);

            // make the view visible and start the animation
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            SupportAnimator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(600);

            // Hiding plays the same reveal backwards; the card becomes INVISIBLE only when the
            // animation ends, otherwise it would vanish before shrinking.
            anim = anim.reverse();
            anim.addListener(new SupportAnimator.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }

    /**
     * Scales the photo from 0 to full size over 250 ms, only when it is not yet visible, and shows
     * the fab once it has grown, so the fab appears last in the intro.
     */
    private void showPatientPhoto(final View view) {
        final float startScale = 0f;
        final float endScale = 1f;

        setTranslation(view, view.getTranslationX(), view.getTranslationY());

        if (view.getVisibility() != View.VISIBLE) {
            Animation anim;
            float cX = view.getPivotX() + view.getTranslationX();
            float cY = view.getPivotY() + view.getTranslationY();
            // If either pivot-plus-translation value is 0, the pivot is not usable, so the scale
            // is centered on the view itself; otherwise those absolute coordinates are used.
            if (cX == 0 || cY == 0) {
                anim = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                anim = new ScaleAnimation(startScale, endScale, startScale, endScale, cX, cY);
            }

            anim.setDuration(250);
            anim.setInterpolator(getInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fab.show();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * Animates the view to the given translation over 200 ms with the sheet's interpolator.
     */
    private void setTranslation(View view, float tX, float tY) {
        view.animate().setInterpolator(getInterpolator())
                .setDuration(200)
                .translationX(tX)
                .translationY(tY);
    }

    private Interpolator getInterpolator() {
        // Loads the msf_interpolator resource each time, so the photo and translation animations
        // share one curve.
        return AnimationUtils.loadInterpolator(context, R.interpolator.msf_interpolator);
    }

    /**
     * Both cards start 500 px lower and transparent, then slide up and fade in; the second takes
     * 100 ms longer, so it lands last and its end listener reveals the photo.
     */
    private void startIntroAnimation() {
        mainInfo.setTranslationY(500);
        mainInfo.setAlpha(0f);
        mainInfo.animate().translationY(0).setDuration(300)
                .alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mainInfo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

        otherInfo.setTranslationY(500);
        otherInfo.setAlpha(0f);
        otherInfo.animate().translationY(0).setDuration(400)
                .alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        otherInfo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The photo appears only after the second card's slide ends, so a
                        // cancelled intro that never ends leaves it hidden.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPatientPhoto(ivPatientPhoto);
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    /**
     * First stage of the route chain: downloads the Directions response off the main thread and
     * hands the text, empty on failure, to ParserTask.
     */
    private class DownloadDirectionJson extends AsyncTask<String, Void, String> {

        @Override
        @SuppressWarnings("ConstantConditions")
        protected String doInBackground(String... url) {

            String data = "";

            try {
                data = DirectionsJSONParser.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result still goes to ParserTask; the JSON parse there fails, routes stays
            // null, and the size call in its onPostExecute ends in the toast.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class getPatientLocation extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... s) {
            String result = "";
            try {
                System.out.println("Patient Address: " + patientAddress);
                String addr = patientAddress;
                // The address is URL-encoded as UTF-8 so spaces and other symbols survive in the
                // query string.
                addr = URLEncoder.encode(addr, "UTF-8");
                result = getLatLongByURL("https://maps.google.com/maps/api/geocode/json?address=" + addr + "&sensor=false&key=" + getString(R.string.google_geo_key));
                System.out.println("Response: " + result);

                return new String[]{result};
            } catch (Exception e) {
                // The "error" marker and the empty response from getLatLongByURL both fail JSON
                // parsing in onPostExecute, so every failure ends in the same snackbar.
                return new String[]{"error"};
            }
        }

        @Override
        protected void onPostExecute(String... result) {
            try {
                // Only the first geocoding result is used; an empty results array makes
                // getJSONObject(0) throw a JSONException, which lands in the catch below.
                JSONObject jsonObject = new JSONObject(result[0]);

                double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");

                double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");

                Log.d("latitude", "" + lat);
                Log.d("longitude", "" + lng);
                patientLocation = new LatLng(lat, lng);
                patientMarker = mMap.addMarker(new MarkerOptions()
                        .position(patientLocation)
                        .title(patientAddress));
                patientMarker.showInfoWindow();

                boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(userLocation).include(patientLocation);

                // Both branches move the camera the same way.
                if (animateMap) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 96));
                    animateMap = false;
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 96));
                }

                String url = getDirectionsUrl(userLocation, patientLocation);
                DownloadDirectionJson downloadDirectionJson = new DownloadDirectionJson();
                downloadDirectionJson.execute(url);

            } catch (JSONException e) {
                // noRoute set here stops the listener in onMapReady from retrying the geocode on
                // every later fix.
                e.printStackTrace();
                new Msg().IndefiniteSnackbar("Unable to locate patient's address location", toolbar);
                noRoute = true;
            }
        }
    }

    /**
     * Turns the Directions JSON into lat/lng points on a background thread, then draws them on the
     * map on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Stays null when the JSON cannot be parsed, for example from an empty download.
            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            try {

                // A fresh PolylineOptions is made for each route, so only the last route's points
                // reach the map.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    lineOptions.addAll(points);
                    lineOptions.width(5);
                    lineOptions.color(getResources().getColor(R.color.colorAccent));
                }

                // The earlier polyline is removed first, because the location listener can fetch
                // routes again and each would otherwise stay on the map.
                if (lineOptions != null) {
                    if (polyline != null) {
                        polyline.remove();
                    }
                    polyline = mMap.addPolyline(lineOptions);

                } else {
                    // An empty route list leaves lineOptions null; the camera then zooms to the
                    // patient and noRoute stops further route requests.
                    new Msg().IndefiniteSnackbar("No available route on the map", ivPatientPhoto);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(patientLocation, 19));
                    noRoute = true;
                }

            } catch (Exception e) {
                // Any failure while drawing, including a null result, ends here with a short
                // toast.
                Msg.Toast("Unable to get map data", context);
            }
        }
    }

    /**
     * Saves the new photo to local storage, uploads it, and on success shows it and clears Glide's
     * disk cache so the next getImage fetches the new file.
     */
    @SuppressLint("StaticFieldLeak")
    private class uploadPatientPhoto extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            String path = "/patient_" + patient.getPatientId() + ".png";
            String directory = "profile_photo";
            // The local copy is written before the upload, so it exists even when the upload
            // fails.
            String patientPath = FileData.storeImage(params[0], path, directory, context) + "/patient_" + patient.getPatientId() + ".png";

            System.out.println(patientPath);

            String s = PatientService.uploadPhoto(params[0],
                    patient.getPatientId() + ".jpg",
                    prefs.getString(agencyID),
                    patient.getPatientId(),
                    sLong,
                    sLat, context);

            // Success means the server answered with exactly "<patientId>.jpg"; any other reply,
            // empty or null included, returns null and the error snackbar follows.
            if (s == null || s.equals("") || !s.equals(patient.getPatientId() + ".jpg"))
                return null;
            else
                return params[0];
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // The displayed image is halved again and passed through Bmp.cutImage before going
                // into the round view.
                Bitmap bm = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                bm = Bmp.cutImage(bm);
                ivPatientPhoto.setImageBitmap(bm);

                String path = "/patient_" + patient.getPatientId() + ".png";
                String directory = "profile_photo";
                FileData.storeImage(bitmap, path, directory, context);

                // Glide's disk cache must be cleared off the main thread, hence the new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(PatientInfoActivity.this).clearDiskCache();
                    }
                }).start();
            } else {
                new Msg().SnackbarMessage("Server error. Please try again.", ivPatientPhoto);
            }
            // This snackbar follows either branch, so it appears after the success update or after
            // the error message.
            new Msg().SnackbarMessage("Done", ivPatientPhoto);
        }
    }

    /**
     * Sends the missed-visit record built from the current visit, the shared location and the
     * user's comment, and on success finishes with RESULT_OK so the caller can refresh.
     */
    @SuppressLint("StaticFieldLeak")
    private class postAsMissedVisit extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... url) {

            // Starts empty, so an exception in the block leaves a result that does not contain
            // "success" and the error branch runs.
            String result = "";
            Visit upMissedVisitComment = new Visit();
            try {

                upMissedVisitComment.setAgencyId(prefs.getString(agencyID));
                upMissedVisitComment.setIntakeId(patientVisit.getIntakeId());
                upMissedVisitComment.setVisitPlanId(patientVisit.getVisitPlanId());
                upMissedVisitComment.setEpisodeId(patientVisit.getEpisodeId());
                upMissedVisitComment.setActualVisitDate(patientVisit.getActualVisitDate());
                upMissedVisitComment.setStartTime(patientVisit.getStartTime());
                upMissedVisitComment.setEndTime(patientVisit.getEndTime());
                // Location comes from the shared LocationTrackingService object, not from sLat and
                // sLong.
                upMissedVisitComment.setLatitude(String.valueOf(LocationTrackingService.userLocation.getLatitude()));
                upMissedVisitComment.setLongitude(String.valueOf(LocationTrackingService.userLocation.getLongitude()));
                upMissedVisitComment.setCreateUserId(prefs.getString(userID));
                upMissedVisitComment.setCreateAppName("android");
                upMissedVisitComment.setPatientId(patientVisit.getPatientId());
                upMissedVisitComment.setMissedVisitComments(missedVisitComment);

                result = VisitService.postAsMissedVisit(upMissedVisitComment, prefs.getString("userToken"), context);

            } catch (Exception e) {
                e.printStackTrace();
                Msg.Print(e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (pd.isShowing())
                pd.hide();

            Msg.Print(result);
            // The check is case-sensitive and looks for "success" anywhere in the reply.
            if (result.contains("success")) {
                new Msg().SnackbarMessage("Successfully posted as missed visit!", ivPatientPhoto);
                Intent intent = getIntent();
                // -1 equals Activity.RESULT_OK; the launching intent is returned unchanged.
                setResult(-1, intent);
                finish();
            } else {
                new Msg().SnackbarMessage("Error posting as missed visit. Please try again.", ivPatientPhoto);
            }

        }
    }

    /**
     * Fetches the visit's dates for its week into the shared visitDates field, then fills the
     * spinner in the update dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class getVisitDates extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            visitDates = VisitService.getAllVisitThisWeek(prefs.getString(agencyID),
                    patientVisit.getEpisodeId(),
                    patientVisit.getActualVisitDate(),
                    prefs.getString("userToken"), context);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            date.setText("");
            // The adapter is set only for a non-empty list whose first entry's week text is not
            // the literal "null"; otherwise the spinner stays empty and selectedDate is not
            // updated.
            if (visitDates != null && visitDates.size() > 0) {
                if (!visitDates.get(0).getVisitPlanDateOfTheWeek().equalsIgnoreCase("null")) {
                    visitDatesAdapter = new VisitDatesAdapter(context, visitDates);
                    visitDatesLabel.setAdapter(visitDatesAdapter);
                }
            }
        }
    }

    /**
     * Spinner adapter that shows each visit's day-of-week text in the same row layout for both the
     * closed spinner and its dropdown.
     */
    private class VisitDatesAdapter extends BaseAdapter {
        Context context;
        List<Visit> visitDates;

        VisitDatesAdapter(Context context, List<Visit> visitDates) {
            this.context = context;
            this.visitDates = visitDates;
        }

        @Override
        public int getCount() {
            return this.visitDates.size();
        }

        @Override
        public Object getItem(int position) {
            return this.visitDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        /**
         * A new row is inflated on every call and convertView is not reused.
         */
        View getCustomView(int position, ViewGroup parent) {

            View view = getLayoutInflater().inflate(R.layout.custom_listview_item_with_two_lines, parent, false);

            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setText(visitDates.get(position).getVisitPlanDateOfTheWeek());

            return view;
        }

    }

    /**
     * Sends the visit plan again with the chosen date as its new actual date, then finishes with
     * RESULT_OK on success.
     */
    @SuppressLint("StaticFieldLeak")
    private class updateVisitPlan extends AsyncTask<Void, Void, Void> {
        Visit visitPlan;
        String response;

        /**
         * The request is built on the UI thread in onPreExecute, so selectedDate and the
         * preference values are read when Update is pressed, not later.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            visitPlan = new Visit();
            visitPlan.setAgencyId(prefs.getString(agencyID));
            visitPlan.setDisciplineId(prefs.getString("disciplineId"));
            visitPlan.setVisitPlanId(patientVisit.getVisitPlanId());
            visitPlan.setIsViewable(patientVisit.getIsViewable());
            visitPlan.setEpisodeId(patientVisit.getEpisodeId());
            visitPlan.setActualVisitDate(selectedDate);
            visitPlan.setCreateUserId(prefs.getString(userID));
            visitPlan.setVisitTypeId(patientVisit.getVisitTypeId());
            visitPlan.setCreateAppName("android");
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = VisitService.updateVisitPlan(visitPlan, prefs.getString("userToken"), context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This reply check looks for "Success" with a capital S, unlike the missed-visit
            // check, and contains is case-sensitive.
            if (response.contains("Success")) {
                new Msg().SnackbarMessage("Updated visit plan", ivPatientPhoto);
                Intent intent = getIntent();
                setResult(-1, intent);
                finish();
            } else {
                new Msg().SnackbarMessage("Error updating visit plan. Please try again.", ivPatientPhoto);
            }
        }
    }
}
