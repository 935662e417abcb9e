/*
 * Drawer-based home screen shown after login: it shows the visit calendar first and swaps patient
 * list, calendar, messages and certificate fragments into the content area. On create it starts
 * ForegroundService, binds views, reads user data from SecurePreferences and launches a task chain
 * (photo, then inbox and sent items, and licenses) that fills the public static lists the
 * fragments read, plus unread and expired badge counts. Building the options menu triggers the
 * location check that starts LocationTrackingService and the user guide.
 * ForegroundService.shouldEnableLock is cleared before every external screen and set back one
 * second after onActivityResult.
 */
package centric.noteefied.com.centric.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.connectivity.webservice.UserService;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.fragment.InboxFragment;
import centric.noteefied.com.centric.fragment.LicenseFragment;
import centric.noteefied.com.centric.fragment.MessageFragment;
import centric.noteefied.com.centric.fragment.PatientListFragment;
import centric.noteefied.com.centric.fragment.SentFragment;
import centric.noteefied.com.centric.fragment.VisitCalendarFragment;
import centric.noteefied.com.centric.object.Certificates;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.Visit;
import centric.noteefied.com.centric.permission.PermissionCheck;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Bmp;
import centric.noteefied.com.centric.utils.Converter;
import centric.noteefied.com.centric.utils.FileData;
import centric.noteefied.com.centric.utils.ForegroundService;
import centric.noteefied.com.centric.utils.LocationTrackingService;
import centric.noteefied.com.centric.utils.Msg;
import centric.noteefied.com.centric.utils.UserGuide;
import centric.noteefied.com.centric.utils.ViewUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardActivity extends CentricActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.dashboardLayout)
    CoordinatorLayout dashboardLayout;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.refreshOverlay)
    FrameLayout refreshOverlay;
    CircleImageView profileImage;
    TextView fullName, agencyName;
    /**
     * SecurePreferences key holding the user ID seen on the previous launch; initPrefs compares it
     * with the current userID.
     */
    private static final String lastUser = "lastuser";
    String agencyNameStr = "agencyName";
    String userFirstNameStr = "firstname";
    String userLastNameStr = "lastname";

    /**
     * Activity-wide caches that fragments and refreshCounter read; filled by the fetch tasks and
     * SyncData, and set back to null on logout.
     */
    public static List<Patient> patients;
    public static List<Visit> visits;
    public static List<Message> inboxList;
    public static List<Message> sentList;
    public static List<Certificates> certs;
    /**
     * Private copy of the inbox used only for counting unread messages; GetInbox and
     * checkMessageFromCache also publish it to inboxList.
     */
    private List<Message> inbox;
    /**
     * When set, onResume recounts unread messages through refreshCounter, which clears it again
     * only if inboxList is non-null.
     */
    public static boolean openedMessage;
    private Context context;
    /**
     * Fragment currently in the content area; its tag decides whether a drawer tap reloads and
     * which refresh SyncData calls, so it is never null after setupViews.
     */
    private Fragment attachedFragment;
    private SecurePreferences prefs;
    private SharedPreferences sharedPreferences;
    private static final String USERPREFERENCES = "userPreferences";
    private static final String isLogOn = "isLogOn";
    private static final String agencyID = "agencyID";
    private static final String userID = "userID";
    /**
     * Request code for the location settings dialog, matched in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 3;
    GoogleApiClient mGoogleApiClient;

    /**
     * Shares the value 3 with REQUEST_CHECK_SETTINGS, but it only reaches
     * onRequestPermissionsResult, so the two codes arrive in different callbacks.
     */
    private int REQUEST_PERMISSION_CAMERA = 3;
    private static final int PICTURE_RESULT = 1;
    private static final int SELECT_PHOTO = 2;
    private Uri imageUri;
    /**
     * Loaded from "guideIsDone" in initPrefs, then overwritten from "PatientListGuideIsDone" in
     * onCreateOptionsMenu, which runs later; startGuide sees the second value.
     */
    boolean guideIsDone;
    /**
     * Counts GetPhoto runs so a null photo is fetched at most twice before the counter resets to
     * 0.
     */
    private int attempt = 0;

    TextView messagesItem, licencesItem;
    /**
     * Badge numbers for the messages and certs drawer items, first taken from SharedPreferences
     * and then recomputed from data.
     */
    int unreadMessages = 0, expiredCerts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupViews assigns sharedPreferences, which initPrefs reads, and
        // setUserInfo needs prefs from initPrefs and creates profileImage, which setupListeners
        // uses.
        super.onCreate(savedInstanceState);

        startService(new Intent(this, ForegroundService.class));
        setContentView(R.layout.activity_dashboard);
        context = DashboardActivity.this;

        setupViews();
        initPrefs();
        setUserInfo();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the application's merlin instance each time the activity comes to the front.
        CentricApplication.merlin.bind();
        if (openedMessage) refreshCounter();
    }

    private void setupViews() {
        // Must run before any bound view is touched, since drawer, toolbar and navigationView are
        // null until ButterKnife binds them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(this);
        toggle.syncState();
        avi.setIndicator(new LineScalePulseOutRapidIndicator());

        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first drawer item checked to match the calendar fragment shown just below.
        navigationView.getMenu().getItem(0).setChecked(true);

        VisitCalendarFragment visitCalendarFragment = new VisitCalendarFragment();
        displayFragment(visitCalendarFragment, "Visit Calendar");
        attachedFragment = visitCalendarFragment;

        // The badge for each drawer item is the item's action view, so both action layouts must be
        // TextViews for these casts to succeed.
        messagesItem = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_messages));
        licencesItem = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_certs));

        // Mode 0 opens the app's master preferences privately; the saved counts let badges appear
        // before any network data arrives.
        sharedPreferences = getSharedPreferences(getString(R.string.db_master), 0);
        unreadMessages = sharedPreferences.getInt("unreadCount", 0);
        expiredCerts = sharedPreferences.getInt("expiredCount", 0);

        // After one second, the counts stored last time are drawn first; each cache check then
        // recounts from cached JSON 500 ms later, so badges are corrected at about 1.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMessageFromCache();
                checkCertsFromCache();

                // Catches failures such as a missing action view, so one bad badge does not crash
                // the delayed task.
                try {
                    if (unreadMessages > 0)
                        initializeCountDrawer(unreadMessages, messagesItem);

                    if (expiredCerts > 0)
                        initializeCountDrawer(expiredCerts, licencesItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    private void setUserInfo() {
        View headerLayout = navigationView.getHeaderView(0);
        fullName = (TextView) headerLayout.findViewById(R.id.fullName);
        agencyName = (TextView) headerLayout.findViewById(R.id.agencyName);
        profileImage = (CircleImageView) headerLayout.findViewById(R.id.profileImage);

        // String concatenation turns a missing name part into the text "null", so a user with only
        // a first name shows as "Ann null".
        fullName.setText(prefs.getString(userFirstNameStr)  + " " + prefs.getString(userLastNameStr));
        agencyName.setText(prefs.getString(agencyNameStr));

        // Below Lollipop the profile image margins are zeroed in code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) profileImage.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            profileImage.setLayoutParams(params);
        }

        // Starts the fetch chain: GetPhoto's onPostExecute launches GetInbox and GetLicenses, and
        // GetInbox then launches GetSentItems.
        GetPhoto getPhoto = new GetPhoto();
        getPhoto.execute();
    }

    private void setupListeners() {
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .title("Change Photo")
                        .items(R.array.select_photo)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Index 0 of R.array.select_photo takes a camera picture and index
                                // 1 picks one from the gallery.
                                switch (which) {
                                    case 0:
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            PermissionCheck permissionCheck = new PermissionCheck();
                                            // When the camera permission check returns false,
                                            // nothing is launched here; onRequestPermissionsResult
                                            // repeats these same steps later.
                                            if (permissionCheck.Camera(REQUEST_PERMISSION_CAMERA, context, DashboardActivity.this)) {
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                                                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                                                // Inserts an empty MediaStore row for the camera to
                                                // write into; the URI is kept in a field because the
                                                // camera result intent does not return it, and the
                                                // row is deleted after use.
                                                imageUri = getContentResolver().insert(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                                // When no app can handle the capture intent, the tap
                                                // does nothing.
                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                    // Cleared before handing control to another app;
                                                    // onActivityResult sets it back to true one second
                                                    // after the result arrives.
                                                    ForegroundService.shouldEnableLock = false;
                                                    startActivityForResult(intent, PICTURE_RESULT);
                                                }
                                            }
                                        } else {
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                                            imageUri = getContentResolver().insert(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                ForegroundService.shouldEnableLock = false;
                                                startActivityForResult(intent, PICTURE_RESULT);
                                            }
                                        }
                                        break;

                                    case 1:
                                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                        photoPickerIntent.setType("image/*");
                                        ForegroundService.shouldEnableLock = false;
                                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    private void checkProviderEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The tracking service starts here only when both the GPS and network providers are on;
        // otherwise the Play Services settings check is used to ask the user.
        if (gpsEnabled && networkEnabled) {
            startService(new Intent(context, LocationTrackingService.class));

            // A Timer fires on a background thread, so startGuide, which touches views, is posted
            // back to the UI thread after 100 ms.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startGuide();
                        }
                    });
                }
            }, 100);
        } else {
            // The client is only needed for the settings check; settingsRequest disconnects it
            // once the result is final.
            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
            mGoogleApiClient.connect();
            settingsRequest();
        }
    }

    private void initPrefs() {
        prefs = new SecurePreferences(context, USERPREFERENCES,
                getString(R.string.db_master), true);

        // Relies on sharedPreferences having been assigned in setupViews.
        guideIsDone = sharedPreferences.getBoolean("guideIsDone", false);

        // A differing previous user only logs a message; no stored data is cleared on this path.
        if (prefs.getString(lastUser) != null) {
            if (!(prefs.getString(lastUser).equals(prefs.getString(userID))))
                Msg.Print("A new user has logged in.");
        }

        // Records the current user so the next launch can compare against it.
        prefs.put(lastUser, prefs.getString(userID));
        prefs.put(agencyID, prefs.getString(agencyID));
        prefs.put(userID, prefs.getString(userID));
    }

    private void checkMessageFromCache() {
        // The cached JSON is null when nothing was saved or after logout wrote null to this key,
        // and then nothing is counted.
        String inboxJson = getSharedPreferences(getString(R.string.db_master), 0)
                .getString(getString(R.string.inboxKey), null);

        if (inboxJson != null) {
            // Parsed once and shared: inboxList and inbox point at the same list.
            inbox = MessageService.getInboxFromCache(inboxJson);
            inboxList = inbox;

            // The count is taken 500 ms later on the main thread, after the badge views have been
            // set up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUnreadMessageCount();
                }
            }, 500);
        }
    }

    private void checkCertsFromCache() {
        String certsJson = getSharedPreferences(getString(R.string.db_master), 0)
                .getString(getString(R.string.certsKey), null);

        if (certsJson != null) {
            // Fills the static certs list from the cached JSON so the licenses screen has data
            // before GetLicenses finishes.
            certs = UserService.getUserCertificatesFromCache(certsJson);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setExpiredCertCount();
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // With the drawer closed, back sends the user to the home screen instead of finishing the
        // dashboard, so its state survives.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Runs after onCreate each time the menu is built, so the location check and guide start
        // are tied to menu creation rather than onCreate.
        sharedPreferences = getSharedPreferences(getString(R.string.db_master), 0);
        guideIsDone = sharedPreferences.getBoolean("PatientListGuideIsDone", false);
        checkProviderEnabled();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sync) {
            // Sync runs only with a network; otherwise a connection-error snackbar is shown on the
            // drawer view.
            if (Check.isNetworkAvailable(context)) {
                SyncData syncData = new SyncData();
                syncData.execute();
            } else {
                Msg msg = new Msg();
                msg.SnackbarMessage(getString(R.string.error_connection), navigationView);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_patient_list) {
            // Tags used here must match the strings SyncData.onPostExecute compares and casts on;
            // a tap on the screen already shown does not recreate its fragment.
            if (!attachedFragment.getTag().equalsIgnoreCase("Patient List")) {
                PatientListFragment patientListFragment = new PatientListFragment();
                displayFragment(patientListFragment, "Patient List");
            }
        } else if (id == R.id.nav_visit_calendar) {
            if (!attachedFragment.getTag().equalsIgnoreCase("Visit Calendar")) {
                VisitCalendarFragment visitCalendarFragment = new VisitCalendarFragment();
                displayFragment(visitCalendarFragment, "Visit Calendar");
            }
        } else if (id == R.id.nav_messages) {
            if(!attachedFragment.getTag().equalsIgnoreCase("Messages")) {
                MessageFragment messageFragment = new MessageFragment();
                displayFragment(messageFragment, "Messages");
            }
        } else if (id == R.id.nav_certs) {
            if(!attachedFragment.getTag().equalsIgnoreCase("Certs/Licenses")) {
                LicenseFragment licenseFragment = new LicenseFragment();
                displayFragment(licenseFragment, "Certs/Licenses");
            }
        } else if (id == R.id.nav_about) {
            showAppInfo();
        } else if (id == R.id.nav_logout) {
            logout();
        }

        // The drawer closes 200 ms after the tap for every item, including about and logout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawer(GravityCompat.START);
            }
        }, 200);

        return true;
    }

    /**
     * Clears the toolbar title, replaces the content area under the given tag and records the
     * fragment at once, so later tag checks see it even before the commit executes.
     */
    public void displayFragment(Fragment fragment, String fragmentTag) {
        getSupportActionBar().setTitle("");
        getSupportFragmentManager().
                beginTransaction()
                .replace(R.id.content_dashboard, fragment, fragmentTag)
                .commit();
        attachedFragment = fragment;
    }

    private void logout() {
        MaterialDialog logoutConfirm = new MaterialDialog.Builder(context)
                .title("Logout")
                .content("Are you sure?")
                .positiveText("Yes")
                .negativeText("No")
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.colorAccent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Clearing these entries and the static lists means the next dashboard
                        // starts with no old user's data; refreshCounter skips work while
                        // inboxList is null.
                        prefs.put("mobileEula", null);
                        prefs.put(isLogOn, "false");
                        patients = null;
                        visits = null;
                        inboxList = null;
                        sentList = null;
                        certs = null;

                        // Writing null to each cache key makes the cache checks skip parsing on
                        // the next start, and zeroed counts keep badges hidden.
                        final SharedPreferences.Editor sp_editor = getSharedPreferences(getString(R.string.db_master), 0).edit();
                        sp_editor.putString(getString(R.string.patientKey), null);
                        sp_editor.putString(getString(R.string.allVisitsKey), null);
                        sp_editor.putString(getString(R.string.inboxKey), null);
                        sp_editor.putString(getString(R.string.sentKey), null);
                        sp_editor.putString(getString(R.string.certsKey), null);
                        sp_editor.putInt("unreadCount", 0);
                        sp_editor.putInt("expiredCount", 0);
                        sp_editor.putBoolean("isFingerprintEnabled", false);
                        sp_editor.apply();

                        // Opens the login screen without animation and finishes this activity,
                        // which runs onDestroy.
                        startActivity(new Intent(context, LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reloads patients, visits, inbox and sent items in one background pass, blocking the current
     * fragment's views until done and then asking that fragment to redraw.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        /**
         * doInBackground fills these task-local lists, while inboxList and sentList are assigned
         * straight to the activity's static fields.
         */
        List<Patient> patients;
        List<Visit> visitList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the overlay and disables the fragment's views so no input reaches it during
            // the sync; onPostExecute restores both.
            refreshOverlay.setVisibility(View.VISIBLE);
            ViewUtils.enableDisableViewGroup((ViewGroup) attachedFragment.getView(), false);
        }

        @Override
        protected String doInBackground(String... args) {
            visitList = new ArrayList<>();
            patients = new ArrayList<>();

            try {
                // The four requests run one after another with the same token; getAllPatient takes
                // the user ID before the agency ID, while the other calls take the agency ID
                // first.
                patients = PatientService.getAllPatient(
                        prefs.getString(userID),
                        prefs.getString(agencyID),
                        prefs.getString("userToken"),
                        context);

                visitList = VisitService.getAllVisitDates(
                        prefs.getString(agencyID),
                        prefs.getString(userID),
                        prefs.getString("userToken"),
                        context);

                inboxList = MessageService.getInbox(
                        prefs.getString(agencyID),
                        prefs.getString(userID),
                        prefs.getString("userToken"),
                        context);

                sentList = MessageService.getSentItems(
                        prefs.getString(agencyID),
                        prefs.getString(userID),
                        prefs.getString("userToken"),
                        context);

                // Returns "Sync success" for a non-empty patient list, null for a null or empty
                // one, and "error" when any request throws; only "error" shows a message, and the
                // fragment refresh runs in all three cases.
                if (patients != null) {
                    if (patients.size() > 0) {
                        patients = Patient.removeDuplicatePatientId(patients);
                        return "Sync success";
                    } else
                        return null;
                } else {
                    return null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            refreshOverlay.setVisibility(View.GONE);

            if ("error".equals(message)) {
                Msg msg = new Msg();
                msg.SnackbarMessage(getString(R.string.error_connection), navigationView);
            }

            // Each cast depends on the tag-to-type pairing set in onNavigationItemSelected, so a
            // fragment shown under a mismatched tag would fail here.
            if (attachedFragment.getTag().equalsIgnoreCase("Patient List"))
                ((PatientListFragment) attachedFragment).executeRequestPatients();

            if (attachedFragment.getTag().equalsIgnoreCase("Visit Calendar"))
                ((VisitCalendarFragment) attachedFragment).executeRequestVisits();

            if (attachedFragment.getTag().equalsIgnoreCase("Messages")) {
                // MessageFragment keeps the inbox tab at index 0 and the sent tab at index 1.
                List<Fragment> fragments = ((MessageFragment) attachedFragment).fragments;
                InboxFragment inboxFragment = (InboxFragment) fragments.get(0);
                SentFragment sentFragment = (SentFragment) fragments.get(1);
                inboxFragment.updateInboxList();
                sentFragment.executeGetSentItems();
            }

            ViewUtils.enableDisableViewGroup((ViewGroup) attachedFragment.getView(), true);
        }
    }

    /**
     * DrawerListener requires these four callbacks; none of them does anything here.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    private void settingsRequest() {
        // Cleared because the resolution dialog below may take the foreground.
        ForegroundService.shouldEnableLock = false;
        // High-accuracy request with a 30 000 ms interval and a 5 000 ms fastest interval, used
        // only to describe the needed settings to the check.
        final LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30 * 1000)
                .setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Asks for the settings dialog to be shown always.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS starts the guide and the tracking service; RESOLUTION_REQUIRED shows the
                // system dialog whose answer returns to onActivityResult;
                // SETTINGS_CHANGE_UNAVAILABLE only disconnects, with no service and no guide.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startGuide();
                                    }
                                });
                            }
                        }, 100);

                        System.out.println("startService");
                        startService(new Intent(context, LocationTrackingService.class));
                        if (mGoogleApiClient != null)
                            mGoogleApiClient.disconnect();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(DashboardActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        if (mGoogleApiClient != null)
                            mGoogleApiClient.disconnect();
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The nested switch reads resultCode only for the settings request; the photo cases act
        // only on RESULT_OK.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // After the user accepts the dialog, the tracking service starts, but this
                    // path does not call startGuide.
                    case RESULT_OK:
                        System.out.println("Entered activity result");
                        startService(new Intent(context, LocationTrackingService.class));
                        if (mGoogleApiClient != null)
                            mGoogleApiClient.disconnect();
                        break;

                    case RESULT_CANCELED:
                        // A cancelled settings dialog is asked again at once, so it keeps coming
                        // back until the user accepts or the check stops requiring resolution.
                        settingsRequest();
                        break;
                }
                break;
            case PICTURE_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // changePhoto decodes the picture into memory before the MediaStore row is
                        // removed, so the delete does not affect the upload.
                        changePhoto(imageUri);
                        getContentResolver().delete(imageUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // The gallery returns its own URI, which replaces the camera URI held in
                        // the field.
                        imageUri = data.getData();
                        changePhoto(imageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        // Runs after every result, whatever the request code, restoring the lock flag one second
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ForegroundService.shouldEnableLock = true;
            }
        }, 1000);
    }

    private void changePhoto(Uri imageUri) {
        // Resolves a file path from the URI, decodes it with 600 by 600 as the requested size, and
        // applies the rotation matrix Bmp derives from that file before uploading in the
        // background.
        String imagePath = Bmp.getPath(imageUri, context);
        Bitmap bmp = Bmp.decodeSampledBitmapFromResource(imagePath, 600, 600);
        Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imagePath), true);

        SendPhoto sendPhoto = new SendPhoto();
        sendPhoto.execute(rotatedBmp);
    }

    /**
     * Downloads the profile photo in the background, retries once on a null result, and then
     * starts the inbox and license fetches.
     */
    private class GetPhoto extends AsyncTask<String, String, Bitmap> {
        final String userID = "userID";
        final String agencyID = "agencyID";
        final String USERPREFERENCES = "userPreferences";
        SecurePreferences prefs;

        /**
         * Opens its own SecurePreferences with the same name and master key as the activity, so it
         * reads the same userID, agencyID and userToken.
         */
        GetPhoto() {
            prefs = new SecurePreferences(context, USERPREFERENCES,
                    getString(R.string.db_master), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            attempt++;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            return UserService.getUserPhoto(prefs.getString("userID"),
                    prefs.getString("agencyID"), prefs.getString("userToken"), context);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Worked retry: the first run raises attempt to 1 and a null result starts a second
            // run; that run raises it to 2, and another null resets it to 0 with no further try.
            if (bitmap == null) {
                if (attempt < 2)
                    new GetPhoto().execute();
                else
                    attempt = 0;
            } else
                profileImage.setImageBitmap(bitmap);

            // Runs after every photo attempt, so a retried photo also starts GetInbox and
            // GetLicenses a second time.
            GetInbox getInbox = new GetInbox();
            getInbox.execute();

            GetLicenses getLicenses = new GetLicenses();
            getLicenses.execute();
        }
    }

    /**
     * Uploads a halved, trimmed copy of the chosen photo, then stores it locally and shows it in
     * the header on success.
     */
    private class SendPhoto extends AsyncTask<Bitmap, String, Bitmap> {
        final String userID = "userID";
        final String agencyID = "agencyID";
        final String USERPREFERENCES = "userPreferences";
        SecurePreferences prefs;

        SendPhoto() {
            prefs = new SecurePreferences(context, USERPREFERENCES,
                    getString(R.string.db_master), true);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmap) {
            // Integer halving: a 600 x 450 bitmap becomes 300 x 225, and an odd 301 becomes 150.
            int newBitmapWidth = bitmap[0].getWidth() / 2;
            int newBitmapHeight = bitmap[0].getHeight() / 2;

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap[0], newBitmapWidth,
                    newBitmapHeight, false);
            scaledBitmap = Bmp.cutImage(scaledBitmap);
            // The upload reads LocationTrackingService.userLocation directly, so a location must
            // already be set when this runs; the server file is named after the user ID with a
            // .jpg suffix.
            String resource = UserService.uploadUserPhoto(scaledBitmap, prefs.getString("userID") + ".jpg",
                    prefs.getString("agencyID"), prefs.getString("userID"),
                    String.valueOf(LocationTrackingService.userLocation.getLongitude()),
                    String.valueOf(LocationTrackingService.userLocation.getLatitude()), context);

            // A null reply means the upload failed; on success the same halved and trimmed bitmap
            // is built again from the original and returned for display.
            if (resource != null) {
                System.out.println("Image upload success");
                System.out.println(resource);

                //modify the size before setting
                scaledBitmap = Bitmap.createScaledBitmap(bitmap[0], newBitmapWidth,
                        newBitmapHeight, false);
                //Cutting the empty edges and reformatting the photo to fit it well in a circle.
                scaledBitmap = Bmp.cutImage(scaledBitmap);
                return scaledBitmap;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                // Saved as userID_agencyID.png in the user_photo folder before being shown in the
                // drawer header.
                FileData.storeImage(bitmap, prefs.getString("userID") + "_" + prefs.getString("agencyID") + ".png",
                        "user_photo", context);
                profileImage.setImageBitmap(bitmap);
            } else {
                Msg msg = new Msg();
                msg.SnackbarMessage("Server error. Please try again.", navigationView);
            }
        }
    }

    private void startGuide() {
        // The guide runs only while the loaded flag is false.
        if (!guideIsDone) {
            UserGuide userGuide = new UserGuide(context, DashboardActivity.this);
            userGuide.StartGuide(drawer, navigationView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Repeats the camera launch from the photo dialog; grantResults is not read, and the
        // permission is checked again through PermissionCheck.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            PermissionCheck permissionCheck = new PermissionCheck();
            if (permissionCheck.Camera(REQUEST_PERMISSION_CAMERA, context, DashboardActivity.this)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    ForegroundService.shouldEnableLock = false;
                    startActivityForResult(intent, PICTURE_RESULT);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Written on every destroy, including the one that follows logout.
        prefs.put("justLogin", "true");
        super.onDestroy();
    }

    private void showAppInfo() {
        PackageInfo packageInfo = null;
        String content = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When the package lookup fails, content stays null and the dialog shows only its title
        // and button.
        if (packageInfo != null)
            content = "Version: " + packageInfo.versionName + "\n" +
                    "Build: " + packageInfo.versionCode;

        MaterialDialog aboutConfirm = new MaterialDialog.Builder(context)
                .title("About")
                .content(content)
                .positiveColorRes(R.color.colorAccent)
                .positiveText("Close")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void setUnreadMessageCount() {
        try {
            unreadMessages = 0;
            // Counts messages whose opened date is an empty string; a null opened date throws, and
            // the outer catch then skips saving and drawing. Example: opened dates "", "x", ""
            // give 2.
            for (int i = 0; i < inbox.size(); i++) {
                if (inbox.get(i).getOpenedDate().equalsIgnoreCase("")) {
                    unreadMessages++;
                }
            }

            // Saving the count lets the next launch draw the badge before any data loads.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("unreadCount", unreadMessages);
            editor.apply();

            initializeCountDrawer(unreadMessages, messagesItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setExpiredCertCount() {
        expiredCerts = 0;
        // The try sits inside the loop, so a certificate with a null status is skipped while the
        // rest are still counted; callers run this only when certs is non-null.
        for (int i = 0; i < certs.size(); i++) {
            try {
                // Status is compared case-insensitively, so "Expired" and "EXPIRED" both count.
                if (certs.get(i).getStatus().equalsIgnoreCase("expired")) {
                    expiredCerts++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("expiredCount", expiredCerts);
        editor.apply();

        initializeCountDrawer(expiredCerts, licencesItem);
    }

    /**
     * Called from onResume after a message was opened; the null-safe comparison counts a null
     * opened date as already read, and the new count is drawn but not saved.
     */
    public void refreshCounter() {
        if (inboxList != null) {
            unreadMessages = 0;

            for (int i = 0; i < inboxList.size(); i++) {
                if ("".equalsIgnoreCase(inboxList.get(i).getOpenedDate())) {
                    unreadMessages++;
                }
            }

            initializeCountDrawer(unreadMessages, messagesItem);
            openedMessage = false;
        }
    }

    /**
     * Styles a drawer action view as a bold white badge with a 28 dp minimum width, 6 dp and 4 dp
     * padding and a 10 dp top margin; a count of 0 or less hides it as INVISIBLE, keeping its
     * space.
     */
    private void initializeCountDrawer(int messageCount, TextView menuItem) {
        ViewGroup.LayoutParams lParams = menuItem.getLayoutParams();
        lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        menuItem.setMinWidth(new Converter().dipToPixels(context, 28));

        menuItem.setLayoutParams(lParams);
        menuItem.setGravity(Gravity.CENTER);
        menuItem.setTypeface(null, Typeface.BOLD);
        menuItem.setTextColor(getResources().getColor(R.color.white));
        menuItem.setBackgroundResource(R.drawable.drawer_badge);
        menuItem.setPadding(new Converter().dipToPixels(context, 6), new Converter().dipToPixels(context, 4),
                new Converter().dipToPixels(context, 6), new Converter().dipToPixels(context, 4));

        setMarginParams(menuItem, 0, 10, 0, 0);

        if (messageCount > 0) {
            menuItem.setText(String.valueOf(messageCount));
            menuItem.setVisibility(View.VISIBLE);
        } else {
            menuItem.setText("");
            menuItem.setVisibility(View.INVISIBLE);
        }
    }

    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        // The cast requires the badge's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lParams.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(lParams);
    }

    /**
     * Fetches the inbox, publishes it to inboxList with a fresh unread count, and always starts
     * GetSentItems afterwards.
     */
    private class GetInbox extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The count is zeroed before the request; it is recomputed only if an inbox comes
            // back.
            unreadMessages = 0;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // If this throws, inbox keeps its earlier value, for example the cached copy, and
                // onPostExecute recounts that.
                inbox = MessageService.getInbox(
                        prefs.getString(agencyID),
                        prefs.getString(userID),
                        prefs.getString("userToken"),
                        context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (inbox != null) {
                inboxList = inbox;
                setUnreadMessageCount();
            }

            // Sent items are fetched after the inbox whether or not the inbox request succeeded.
            GetSentItems getSentItems = new GetSentItems();
            getSentItems.execute();
        }
    }

    private class GetSentItems extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                // Only updates the static sentList; nothing is redrawn when this finishes.
                sentList = MessageService.getSentItems(
                        prefs.getString(agencyID),
                        prefs.getString(userID),
                        prefs.getString("userToken"),
                        context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Fetches certificates into the static certs list and recounts the expired badge.
     */
    private class GetLicenses extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            expiredCerts = 0;
            // certs becomes an empty list before the request, so when the request throws, the
            // count becomes 0 and the badge is hidden; a null reply skips the recount.
            certs = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                certs = UserService.getUserCertificates(
                        prefs.getString(agencyID),
                        prefs.getString(userID),
                        prefs.getString("userToken"),
                        context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(certs != null) setExpiredCertCount();
        }
    }
}
