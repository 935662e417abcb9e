/*
 * Signs a user in and prepares local data before leaving for the Dashboard. A login tap checks the
 * three fields, saves the remember-me choice and starts a chain of background tasks:
 * authenticateUser, then GetUserList, then SyncData, then either DashboardActivity or GetEula,
 * acceptEula and checkFingerprint. Each task starts the next from its onPostExecute, so the steps
 * always run in that order on the UI thread. The tasks share the activity's prefs store, the
 * credentials field and the form controls, which stay disabled while the chain runs. prefsInit
 * must run before any click, because onClick and every task read prefs.
 */
package centric.noteefied.com.centric.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v13.app.ActivityCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.transition.Fade;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.connectivity.webservice.UserService;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.User;
import centric.noteefied.com.centric.object.Visit;
import centric.noteefied.com.centric.permission.PermissionCheck;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen that is also the click listener for its own button; onClick acts only when the view
 * id is the login button.
 */
public class LoginActivity extends CentricActivity implements View.OnClickListener {

    @BindView(R.id.agencyIdEditText) MaterialEditText agencyIdEditText;
    @BindView(R.id.usernameEditText) MaterialEditText usernameEditText;
    @BindView(R.id.passwordEditText) MaterialEditText passwordEditText;
    @BindView(R.id.rememberMe) AppCompatCheckBox rememberMe;
    @BindView(R.id.loginText) TextView loginText;
    @BindView(R.id.loadingText) TextView loadingText;
    @BindView(R.id.loginButton) CardView loginButton;
    @BindView(R.id.pbLoading) RelativeLayout pbLoading;
    @BindView(R.id.avi) AVLoadingIndicatorView avi;

    /**
     * Holds this activity, set first thing in onCreate, so the inner tasks and the dialog builders
     * can use it.
     */
    private Context context;

    /**
     * Filled by authenticateUser.doInBackground and null when validateUser returns null; the
     * success branch and GetEula read it later, so GetEula depends on a login that has already
     * succeeded.
     */
    User credentials;
    /**
     * Replaced by the result of MessageService.getMessageUser, which may be null; GetUserList
     * checks for null before serialising it.
     */
    private List userList;

    /**
     * Stays null if the package lookup in prefsInit fails; authenticateUser compares its
     * versionCode with the server's required version.
     */
    private PackageInfo pInfo = null;
    private SecurePreferences prefs;

    /**
     * Keys in the prefs store. agencyID and userID hold the last successful login and are read
     * back by prefsInit to prefill the form; GetUserList reads the same entries through the
     * literal strings "userID" and "agencyID".
     */
    private static final String USERPREFERENCES = "userPreferences";
    private static final String isLogOn = "isLogOn";
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";
    private static final String agencyName = "agencyName";
    private static final String firstName = "firstname";
    private static final String middleName = "middlename";
    private static final String lastName = "lastname";


    /**
     * Request code handed to PermissionCheck.RequestAll.
     */
    final int MY_PERMISSIONS_REQUEST = 1;
    /**
     * True while the password field shows plain text; only the touch listener in initListeners
     * flips it.
     */
    boolean passwordIsVisible = false;

    Drawable visible;
    Drawable invisible;
    Drawable lock;
    /**
     * First read from the "deviceToken" entry in prefsInit, then overwritten from the "token"
     * entry just before validateUser sends it.
     */
    public String deviceToken;
    /**
     * Read from the "androidId" entry in prefsInit and passed unchanged to validateUser.
     */
    public String android_id;
    /**
     * HTML text fetched by GetEula.doInBackground and rendered in the EULA dialog's WebView.
     */
    String eulaContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews binds the fields with ButterKnife, so it must come before initListeners and
        // prefsInit, which both use those fields.
        super.onCreate(savedInstanceState);
        context = this;
        setTransition();
        setContentView(R.layout.activity_login);
        initViews();
        initListeners();
        prefsInit();

        // The permission request is posted to run 1000 ms later on the main thread. It is made
        // only on API 23 (M) and above, where permissions are requested at runtime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                }
            }
        }, 1000L);
    }

    /**
     * Back sends the user to the home screen rather than to an earlier screen, and this activity
     * is finished.
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        startActivity(homeIntent);
        finish();
        super.onBackPressed();
    }

    private void initViews() {
        // On API 21+ the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ButterKnife.bind(this);
        avi.setIndicator(new LineScalePulseOutRapidIndicator());
    }

    private void initListeners() {
        //setting listeners
        loginButton.setOnClickListener(this);
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, because the array is
                // ordered left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;
                // A tap counts as hitting the icon when its raw x is within the icon's width of
                // the field's right edge. For example, with a right edge of 1000 and an icon 72
                // wide, any x of 928 or more toggles the field.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Toggle password visibility when the right-hand icon is tapped
                    if(event.getRawX() >= (passwordEditText.getRight() - passwordEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (passwordIsVisible) {
                            // The password variation masks the characters, while plain
                            // TYPE_CLASS_TEXT shows them; the icon is swapped to match the new
                            // state.
                            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordIsVisible = false;
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_blue_600_24dp, 0, R.drawable.ic_visibility_off_blue_600_24dp, 0);
                        } else {
                            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                            passwordIsVisible = true;
                            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_blue_600_24dp, 0, R.drawable.ic_visibility_blue_600_24dp, 0);
                        }
                        // Returning true consumes this ACTION_UP. Every other touch returns false,
                        // so normal editing still works.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @SuppressLint("HardwareIds")
    private void prefsInit() {
        // Loads the lock and visibility icons as drawables, while the touch listener sets the
        // field's icons by resource id.
        visible = getResources().getDrawable(R.drawable.ic_visibility_blue_600_24dp);
        invisible = getResources().getDrawable(R.drawable.ic_visibility_off_blue_600_24dp);
        lock = getResources().getDrawable(R.drawable.ic_lock_blue_600_24dp);

        // If the lookup fails, the stack trace is printed and pInfo stays null.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Opens the SecurePreferences store named userPreferences with a key string taken from
        // resources. Every later read and write in this activity goes through this instance.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        // The three sync flags are reset to "false" each time this screen is created; SyncData
        // sets the patient and visit flags to "true" only after a non-empty patient download.
        prefs.put("patientSynced", "false");
        prefs.put("visitSynced", "false");
        prefs.put("bereavementSynced", "false");
        deviceToken = prefs.getString("deviceToken");
        android_id = prefs.getString("androidId");
        userList = new ArrayList();

        // Any exception while reading the remembered values is logged, and the checkbox and fields
        // keep whatever the layout gave them.
        try {
            String rememberedFlag = prefs.getString("remembered");
            String rememberedAgency = prefs.getString(agencyID);
            String rememberedUserId = prefs.getString(userID);
            // onClick stores "True" or "False". The case-insensitive comparison also accepts
            // "true".
            if (rememberedFlag.equalsIgnoreCase("True")) {
                rememberMe.setChecked(true);
            } else {
                rememberMe.setChecked(false);
            }

            if (rememberedFlag.equalsIgnoreCase("True")) {
                agencyIdEditText.setText(rememberedAgency);
                usernameEditText.setText(rememberedUserId);
                // When the agency and user are prefilled, focus goes straight to the password
                // field.
                passwordEditText.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.loginButton) {
            //call login function here
            if (agencyIdEditText.length() > 0 && usernameEditText.length() > 0 && passwordEditText.length() > 0) {

                // The remember-me choice is saved before the network check, so it is kept even
                // when no connection is available.
                if (rememberMe.isChecked()) {
                    prefs.put("remembered", "True");
                } else {
                    prefs.put("remembered", "False");
                }

                if (Check.isNetworkAvailable(context)) {
                    new authenticateUser().execute();
                } else {
                    new Msg().SnackbarMessage(getString(R.string.no_active_connection), loginButton);
                }
            } else {
                // Each empty field gets its own error, so all three can be flagged after a single
                // tap.
                if (agencyIdEditText.length() == 0) {
                    agencyIdEditText.setError("Required field");
                }
                if (usernameEditText.length() == 0) {
                    usernameEditText.setError("Required field");
                }

                if (passwordEditText.length() == 0) {
                    passwordEditText.setError("Required field");
                }
            }
        }
    }    //end of on click

    private void setTransition() {
        // Runs only on API 21+. The shared-element enter transition is inflated from
        // logo_transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set an enter transition
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).
                    inflateTransition(R.transition.logo_transition));

            // The fade leaves out the status bar, the navigation bar and the background view, so
            // only the rest of the screen fades in, over 1000 ms.
            Fade fade = new Fade();
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            fade.excludeTarget(R.id.background, true);
            fade.setDuration(1000);
            getWindow().setEnterTransition(fade);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkFingerprint(){
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // This local SharedPreferences shadows the prefs field; the isFingerprintEnabled flag is
        // kept here, not in the SecurePreferences store, and defaults to false.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        boolean isFingerprintEnabled = prefs.getBoolean("isFingerprintEnabled", false);

        if(fingerprintManager.isHardwareDetected() && isFingerprintEnabled == false){
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
                Msg.Toast("Fingerprint authentication permission not enabled", context);
                startActivity(new Intent(context, DashboardActivity.class));
                finish();
            }else{
                if (fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()){
                        // The dialog can't be cancelled or dismissed by an outside touch, so the
                        // user must pick Yes, which opens RegisterFingerprintActivity, or No,
                        // which opens the Dashboard; both choices finish this activity.
                        new MaterialDialog.Builder(context)
                                .title("Fingerprint Unlock")
                                .content("Fingerprint detected on your device. Would you like to use your fingerprint when unlocking Centric?")
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .positiveText("Yes")
                                .positiveColorRes(R.color.colorAccent)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(context, RegisterFingerprintActivity.class));
                                        finish();
                                    }
                                })
                                .negativeText("No")
                                .negativeColorRes(R.color.colorAccent)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(context, DashboardActivity.class));
                                        finish();
                                    }
                                }).show();
                } else {
                    startActivity(new Intent(context, DashboardActivity.class));
                    finish();
                }
            }
        }else{
            startActivity(new Intent(context, DashboardActivity.class));
            finish();
        }
    }

    /**
     * Assigned in checkFingerprint just before they are used.
     */
    FingerprintManager fingerprintManager;
    KeyguardManager keyguardManager;

    /**
     * Asks PermissionCheck to request all permissions with MY_PERMISSIONS_REQUEST as the request
     * code.
     */
    private void checkPermission() {
        PermissionCheck permissionCheck = new PermissionCheck();

        permissionCheck.RequestAll(MY_PERMISSIONS_REQUEST,context,LoginActivity.this);
    }

    /**
     * First task in the login chain. The field values are copied on the UI thread in onPreExecute
     * so that doInBackground never reads the views.
     */
    private class authenticateUser extends AsyncTask<Void, Void, Void> {

        String result;
        String agencyId;
        String username;
        String password;

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every input and the button are disabled so a second login can't start while this
            // chain runs.
            pbLoading.setVisibility(View.VISIBLE);
            agencyId = agencyIdEditText.getText().toString().trim();
            username = usernameEditText.getText().toString().trim();
            password = passwordEditText.getText().toString().trim();
            // The "token" entry replaces the deviceToken value that prefsInit read from
            // "deviceToken".
            deviceToken = prefs.getString("token");
            agencyIdEditText.setEnabled(false);
            usernameEditText.setEnabled(false);
            passwordEditText.setEnabled(false);
            rememberMe.setEnabled(false);
            loginButton.setEnabled(false);
            loadingText.setText("Logging in...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sets result to one of four outcomes. It is "error" when validateUser returns null,
            // and "version" when the installed versionCode is below the server's, which is checked
            // before the error message; for example, installed 12 against required 13 gives
            // "version". Otherwise it is "success", or else the server's own message.
            credentials = UserService.validateUser(agencyId, username, password, deviceToken, android_id, context);
            if (credentials == null) {
                result = "error";
            } else {
                if (pInfo.versionCode < credentials.getAndroidVersion()){
                    result = "version";
                } else if (credentials.getErrorMessage().equalsIgnoreCase("success")) {
                    // The extra pin-status call is made only on success; appending "" turns the
                    // returned value into the string that prefs stores.
                    prefs.put("pinStatus", UserService.checkPinStatus(credentials.getAgencyId(), credentials.getUserId(), context)+"");
                    result = "success";
                } else if (!credentials.getErrorMessage().equalsIgnoreCase("success")) {
                    result = credentials.getErrorMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (result.equalsIgnoreCase("version")){
                new MaterialDialog.Builder(context)
                        .title("New Update")
                        .content("A new update is available on the Playstore")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            else if (result.equalsIgnoreCase("success")) {
                // On success, the user's details and tokens are saved under the keys the later
                // tasks read. "postToken" and "autoSync" both receive getAgencyDirectAccess, and
                // "session" is set to a single space.
                prefs.put(agencyID, credentials.getAgencyId());
                prefs.put(userID, credentials.getUserId());
                prefs.put(agencyName, credentials.getAgency());
                prefs.put(firstName, credentials.getFirstname());
                prefs.put(lastName, credentials.getLastname());
                prefs.put(middleName, credentials.getMiddlename());
                prefs.put("justLogin", "true");
                prefs.put(isLogOn, "true");
                prefs.put("userToken", credentials.getUserToken());
                prefs.put("postToken", credentials.getAgencyDirectAccess());
                prefs.put("disciplineId", credentials.getDisciplineId());
                prefs.put("isSessionStart", "true");
                prefs.put("session", " ");
                prefs.put("userTypeId", credentials.getUserTypeId());
                prefs.put("autoSync", credentials.getAgencyDirectAccess());
                prefs.put("mobileEula", credentials.getMobileEula());
                prefs.put("mobilePin", credentials.getMobilePin());

                // Moves on to fetching the message user list.
                new GetUserList().execute();
            } else if (result.equalsIgnoreCase("error")) {
                // A null validation reply re-enables the form and clears only the password before
                // showing a generic error.
                pbLoading.setVisibility(View.GONE);
                agencyIdEditText.setEnabled(true);
                usernameEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                passwordEditText.setText("");
                rememberMe.setEnabled(true);
                loginButton.setEnabled(true);
                new MaterialDialog.Builder(context)
                        .title("Error")
                        .content("Something went wrong")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // For a server message, the form is re-enabled and the password cleared first.
                // Then at most the matching dialogs below are shown, and a message that matches
                // none of the tests shows no dialog.
                pbLoading.setVisibility(View.GONE);
                agencyIdEditText.setEnabled(true);
                usernameEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                passwordEditText.setText("");
                rememberMe.setEnabled(true);
                loginButton.setEnabled(true);
                // The agency test needs the whole message to match, ignoring case. substring(7)
                // drops the seven characters of "Error: ", so the dialog reads "Invalid AgencyId".
                if (result.equalsIgnoreCase("Error: Invalid AgencyId")) {
                    new MaterialDialog.Builder(context)
                            .title("Error")
                            .content(result.substring(7))
                            .positiveText("Close")
                            .positiveColorRes(R.color.colorAccent)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                // The username test uses contains, so a longer message that starts with the same
                // text also matches, and substring(7) again removes the "Error: " prefix.
                if (result.contains("Error: Invalid Username")) {
                    new MaterialDialog.Builder(context)
                            .title("Error")
                            .content(result.substring(7))
                            .positiveText("Close")
                            .positiveColorRes(R.color.colorAccent)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                // Messages containing "Object" are shown in full, with no prefix removed.
                if (result.contains("Object")) {
                    new MaterialDialog.Builder(context)
                            .title("Error")
                            .content(result)
                            .positiveText("Close")
                            .positiveColorRes(R.color.colorAccent)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }

        }

    }

    /**
     * Second step of the chain. It fetches the message user list with the saved ids and user token
     * and stores it as Gson JSON under "userList" when the list is not null; SyncData starts
     * whether or not the list arrived.
     */
    private class GetUserList extends AsyncTask<Void, Void, Void>{

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingText.setText("Retrieving user information...");

        }

        @Override
        protected Void doInBackground(Void... voids) {
            userList = MessageService.getMessageUser(prefs.getString("userID"), prefs.getString("agencyID"), prefs.getString("userToken"), context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(userList != null){
                Gson gson = new Gson();
                String jsonUserList = gson.toJson(userList);
                prefs.put("userList", jsonUserList);
                Msg.Print(jsonUserList);
            }
            new SyncData().execute();
        }
    }

    /**
     * Third step of the chain. It downloads the user's patients and visit dates. The synced flags
     * become "true" only when at least one patient is returned.
     */
    private class SyncData extends AsyncTask<String, String, String> {

        List<Patient> patients;
        ArrayList<Visit> visitList;

        @SuppressLint("SetTextI18n")
        protected void onPreExecute() {
            super.onPreExecute();
            // Empty lists are created here; doInBackground then replaces them with the service
            // results.
            visitList = new ArrayList<>();
            patients = new ArrayList<>();

            loadingText.setText("Retrieving patients and visits...");
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                patients = PatientService.getAllPatient(prefs.getString(userID), prefs.getString(agencyID), prefs.getString("userToken"),context);
                visitList = VisitService.getAllVisitDates(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), context);

                if (patients != null) {
                    if (patients.size() > 0) {
                        prefs.put("patientSynced", "true");
                        prefs.put("visitSynced", "true");
                        result = "Sync success";
                    }
                }

                // result stays null when the patient list is null or empty, and becomes "error"
                // when either service call throws.
                return result;

            } catch (Exception ex) {
                ex.printStackTrace();
                result = "error";
                return result;
            }

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The form is re-enabled whatever the sync outcome. Which screen comes next depends
            // only on the stored mobileEula value.
            pbLoading.setVisibility(View.GONE);
            agencyIdEditText.setEnabled(true);
            usernameEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            rememberMe.setEnabled(true);
            loginButton.setEnabled(true);
            // A "true" mobileEula from the login reply goes straight to the Dashboard, without the
            // fingerprint offer; any other value fetches the EULA first.
            if (prefs.getString("mobileEula").equalsIgnoreCase("true")){
                Intent intent = new Intent(context, DashboardActivity.class);
                startActivity(intent);
                finish();
            }else{
                new GetEula().execute();
            }
            
        }
    }

    /**
     * Fetches the EULA with the user token from credentials and shows it in a dialog that can be
     * left only through its accept button.
     */
    private class GetEula extends AsyncTask<Void, Void, Void>{
        MaterialDialog materialDialog;

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingText.setText("Retrieving EULA...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            eulaContent = UserService.getEula(credentials.getUserToken(), context);
            return null;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            materialDialog = new MaterialDialog.Builder(context)
                    .title("Centric EULA")
                    .customView(R.layout.content_eula, true)
                    .cancelable(false)
                    .build();
            View view = materialDialog.getCustomView();
            // These views come from the content_eula layout inflated into the dialog, so that
            // layout must contain the webView and acceptEula ids.
            final WebView myWebView = view.findViewById(R.id.webView);
            Button acceptEULA = view.findViewById(R.id.acceptEula);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            myWebView.loadDataWithBaseURL("file:///android_asset/",eulaContent, "text/html", "utf-8", null);
            myWebView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("WebView", "Page loaded");
                }
            });

            acceptEULA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes as soon as acceptEula starts, before the server replies.
                    // If the call fails, only a toast appears and the user stays on the login
                    // screen.
                    new acceptEula().execute();
                    materialDialog.dismiss();
                }
            });

            materialDialog.show();
        }
    }

    /**
     * Reports the server's reply to the EULA acceptance as null when no reply comes back, true
     * when the reply's letters spell exactly "success", and false otherwise.
     */
    private class acceptEula extends AsyncTask<String, Void, Boolean>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String result = UserService.acceptEula(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), context);
            if (result != null) {
                // Keep only letters before comparing the server reply
                result = result.replaceAll("\\P{L}+", "");
                return result.equals("success");
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // null and false are treated alike and show a toast; the EULA dialog isn't shown
            // again.
            if(result == null || !result){
                Msg.Toast("Error connecting to server. Please try again later.", context);
            }else{
                // Acceptance is recorded under the same mobileEula key that the login reply sets.
                prefs.put("mobileEula", "true");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The fingerprint offer is made only on API 23+, where FingerprintManager
                    // exists; older devices go straight to the Dashboard.
                    checkFingerprint();
                } else {
                    startActivity(new Intent(context, DashboardActivity.class));
                    finish();
                }
            }
        }
    }
}
