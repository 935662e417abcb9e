/*
 * Shows a form for recording a communication note about a patient's physician call and sends it to
 * a web service. onCreate reads the patient, intake and episode ids from saved state or the
 * launching intent, reads user data from encrypted preferences, binds the views and attaches
 * listeners. Each onResume starts ObtainAssigned, which loads the assigned physician in the
 * background and fills the read-only physician fields. saveCommNotes checks the required fields
 * and asks for confirmation; getFieldTexts then builds a CommNotesParams and hands it to
 * SendCommNotes, which closes the screen when the service answers with success.
 */
package centric.noteefied.com.centric.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.CommNotesService;
import centric.noteefied.com.centric.connectivity.webservice.PhysicianService;
import centric.noteefied.com.centric.object.CommNotesParams;
import centric.noteefied.com.centric.object.Physician;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.CalendarUtils;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

import java.util.Calendar;

public class CreateCommNotesActivity extends CentricActivity{

    /**
     * Preference file name and the keys read from it; userID and agencyID are keys, not the ids
     * themselves.
     */
    private static final String USERPREFERENCES = "userPreferences",
            userID = "userID",
            agencyID = "agencyID";

    @BindView(R.id.toolbar) protected Toolbar toolbar;
    @BindView(R.id.refreshOverlay) protected FrameLayout refreshOverlay;
    @BindView(R.id.refreshText) protected TextView refreshText;
    @BindView(R.id.tvEffectiveDate) protected TextView btnEffectiveDate;
    @BindView(R.id.etPhysicianName) protected MaterialEditText physicianName;
    @BindView(R.id.etPhysicianAddress) protected MaterialEditText physicianAddress;
    @BindView(R.id.etCallerName) protected MaterialEditText callerName;
    @BindView(R.id.etPhoneNumber) protected MaterialEditText phoneNumber;
    @BindView(R.id.etCallDate) protected MaterialEditText callDate;
    @BindView(R.id.etTime) protected MaterialEditText time;
    @BindView(R.id.etEffectiveDate) protected MaterialEditText effectiveDate;
    @BindView(R.id.etComments) protected MaterialEditText comments;
    @BindView(R.id.cbInternal) protected AppCompatCheckBox internal;
    @BindView(R.id.cbCreateNotification) protected AppCompatCheckBox createNotification;
    @BindView(R.id.etOther) protected MaterialEditText otherReason;
    @BindView(R.id.llNotificationGroup) protected LinearLayout notificationGroup;
    @BindView(R.id.llDisplay) protected LinearLayout display;
    @BindView(R.id.avi) protected AVLoadingIndicatorView avi;

    /**
     * A single snapshot taken when the activity is built; the fields below are read from it once
     * and never updated, so the date picker and the stored call date always refer to that moment.
     */
    private final Calendar c = Calendar.getInstance();
    private int mYear = c.get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so 1 is added to give a 1-based month: January gives 1.
     */
    private int mMonth = c.get(Calendar.MONTH) + 1;
    private int mDay = c.get(Calendar.DATE);
    private int mHour = c.get(Calendar.HOUR_OF_DAY);
    private int mMinute = c.get(Calendar.MINUTE);
    Context context;
    private SecurePreferences prefs;
    /**
     * The ids come from the intent or saved state in init; discipline ids come from preferences,
     * with the second one fixed at "0".
     */
    private String userId, currentDate, visitDate, patientId, intakeId, episodeId, discipline1id, discipline2id;
    /**
     * Filled by ObtainAssigned in the background and sent with the note.
     */
    private String actualPhysicianId;
    /**
     * Set by the date picker's Cancel button so onDateSet skips writing a date; ButtonListeners
     * resets it before each picker opens.
     */
    private Boolean isCanceled = Boolean.FALSE;
    private Physician physician;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_comm_notes);
        // Must be set before init, which passes context to SecurePreferences.
        context = this;

        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    /**
     * Saved state is read first, then intent extras override it whenever the intent carries a
     * patientId, so the launching intent wins when both exist.
     */
    private void init(Bundle savedInstanceState){
        if(savedInstanceState != null){
            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            visitDate = savedInstanceState.getString("visitDate");
        }
        if(getIntent().getStringExtra("patientId") != null){
            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            visitDate = getIntent().getStringExtra("visitDate");
        }

        // The encrypted store must be open before userId, the discipline id or any token can be
        // read here or in the background tasks.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        userId = prefs.getString(userID);
        discipline1id = prefs.getString("disciplineId");
        discipline2id = "0";
    }

    private void setupViews(){
        // Binding has to happen before any view field is touched below or in setupListeners,
        // otherwise those fields are still null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create Communication Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        avi.setIndicator(new LineScalePulseOutRapidIndicator());

        // TYPE_NULL blocks the soft keyboard; these fields are filled by code or by the date
        // picker.
        physicianName.setInputType(InputType.TYPE_NULL);
        physicianAddress.setInputType(InputType.TYPE_NULL);
        callDate.setInputType(InputType.TYPE_NULL);
        time.setInputType(InputType.TYPE_NULL);
        effectiveDate.setInputType(InputType.TYPE_NULL);

        callDate.setText(visitDate);
        // Pads to two digits and builds MM/dd/yyyy: month 3 and day 7 give "03/07/" followed by
        // the year.
        String month = mMonth + "", day = mDay + "";
        if(mMonth < 10) month = "0" + mMonth;
        if(mDay < 10) day = "0" + mDay;
        time.setText(CalendarUtils.parseTime(mHour, mMinute));
        currentDate = month + "/" + day + "/" + mYear;
    }

    private void setupListeners(){
        createNotification.setOnCheckedChangeListener(new CheckBoxListener());
        btnEffectiveDate.setOnClickListener(new ButtonListeners());
    }

    /**
     * Runs on every return to the screen, so the physician data is fetched again each time.
     */
    @Override
    protected void onResume() {
        CentricApplication.merlin.bind();
        final String agency = prefs.getString(agencyID);

        // ObtainAssigned passes indexes 0 to 2 (agency, intake, episode) to the physician service,
        // so this order must match.
        String[] parameter = new String[] {
                agency,
                intakeId,
                episodeId,
                userId
        };

        if (Check.isNetworkAvailable(context))
            new ObtainAssigned().execute(parameter);
        else
            new Msg().SnackbarMessage(getString(R.string.no_connection), btnEffectiveDate);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the four ids that init restores when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("intakeId",intakeId);
        outState.putString("episodeId", episodeId);
        outState.putString("patientId", patientId);
        outState.putString("visitDate",visitDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home: finish(); break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Opens a date picker preset to the snapshot date and writes the chosen date into view as
     * MM/dd/yyyy.
     */
    private void calendarDisplay(final EditText view, String title){
        // DatePickerDialog expects a zero-based month
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        if(!isCanceled) {
                            // The picker reports a 0-based month; March arrives as 2, becomes 3
                            // and is written as "03".
                            monthOfYear += 1;
                            String day = dayOfMonth + "", month = monthOfYear + "";
                            if(dayOfMonth < 10) day = "0" + dayOfMonth;
                            if(monthOfYear < 10) month = "0" + monthOfYear;

                            view.setText(month + "/" +
                                    day + "/" +
                                    year);
                        }
                    }
                }, mYear, mMonth - 1, mDay);

        datePickerDialog.setTitle(title);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
            }
        });
        datePickerDialog.setCancelable(true);
        // Only the Cancel button or back can close the dialog; a touch outside does not.
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    /**
     * Requires physician name, call date and the other-reason text, and when a notification is
     * requested an effective date as well.
     */
    public void saveCommNotes(View view){
        if(!physicianName.getText().toString().equals("") && !callDate.getText().toString().equals("")
                && !otherReason.getText().toString().equals("") && !isTaskChecked()) {
            new MaterialDialog.Builder(this)
                    .title("Confirm Action")
                    .content("Do you want to submit communication note?\nNote: Make sure every field is correct.")
                    .positiveText("Submit")
                    .positiveColorRes(R.color.colorAccent)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            getFieldTexts();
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
                    .show();
        }else {
            new Msg().SnackbarMessage("Please fill out all required fields.", btnEffectiveDate);
            // Only these three fields get an error marker; a missing effective date shows just the
            // snackbar.
            if (physicianName.getText().toString().length() == 0)
                physicianName.setError("Required");
            if (callDate.getText().toString().length() == 0)
                callDate.setError("Required");
            if (otherReason.getText().toString().length() == 0)
                otherReason.setError("Required");
        }
    }

    /**
     * Called only after the user confirms; turns the form into a CommNotesParams and starts the
     * upload.
     */
    private void getFieldTexts(){
        // The service takes flags as "1" or "0" strings; the task date stays empty unless a
        // notification is requested.
        String isInternal = "0", hasTask = "0", taskDate = "";

        if(internal.isChecked()) isInternal = "1";

        if(createNotification.isChecked()){
            hasTask = "1";
            taskDate = "" + effectiveDate.getText().toString();
        }

        CommNotesParams commNotesParams = new CommNotesParams();
        commNotesParams.setPatientId(patientId);
        commNotesParams.setUserId(userId);
        commNotesParams.setAgencyId(prefs.getString(agencyID));
        commNotesParams.setIntakeId(intakeId);
        commNotesParams.setEpisodeId(episodeId);
        commNotesParams.setActualPhysicianId(actualPhysicianId);
        commNotesParams.setDisciplineId1(discipline1id);
        commNotesParams.setDisciplineId2(discipline2id);
        commNotesParams.setCallerName(callerName.getText().toString());
        commNotesParams.setCallDate(callDate.getText().toString());
        // The call time joins the snapshot date with the time field, giving "MM/dd/yyyy" followed
        // by a space and the time text.
        commNotesParams.setCallTime(currentDate + " " + time.getText().toString());
        commNotesParams.setCallerPhone(phoneNumber.getText().toString());
        // Always sent as "1", so the other-reason text is always the stated reason.
        commNotesParams.setIsReasonOthers("1");
        commNotesParams.setOthersText(otherReason.getText().toString());
        commNotesParams.setComments(comments.getText().toString());
        commNotesParams.setHasTask(hasTask);
        commNotesParams.setTaskEffecDate(taskDate);
        commNotesParams.setIsInternal(isInternal);

        // With no network the note is not sent and the form stays open.
        if (Check.isNetworkAvailable(context))
            new SendCommNotes().execute(commNotesParams);
    }

    public void clearAll(View view){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Clear all fields?");
        alert.setMessage("Are you sure?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the call date and time too, so both must be refilled before the
                // required-field check passes; the physician address and physician id are kept.
                physicianName.setText("");
                callerName.setText("");
                phoneNumber.setText("");
                callDate.setText("");
                time.setText("");
                effectiveDate.setText("");
                comments.setText("");
                otherReason.setText("");
                internal.setChecked(false);
                createNotification.setChecked(false);
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * True only when a notification is requested but its effective date is empty.
     */
    private Boolean isTaskChecked(){
        if(createNotification.isChecked() && effectiveDate.getText().toString().equals(""))
            return true;
        else return false;
    }

    private class ButtonListeners implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Reset here so a Cancel from an earlier picker does not block the next selection.
            isCanceled = false;
            switch (v.getId()){
                case R.id.tvEffectiveDate:
                    calendarDisplay(effectiveDate, "Set Effective Date");
                    break;
            }
        }
    }

    private class CheckBoxListener implements AppCompatCheckBox.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.cbCreateNotification:
                    // The effective-date group is only shown while a notification is requested.
                    if(isChecked)
                        notificationGroup.setVisibility(View.VISIBLE);
                    else
                        notificationGroup.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Uploads one CommNotesParams with the stored post token, covering the form with an overlay
     * while it runs.
     */
    private class SendCommNotes extends AsyncTask<CommNotesParams, Void, Boolean>{

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshText.setText("Creating communication notes...");
            refreshOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(CommNotesParams... params) {
            String result = CommNotesService.createCommNotes(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", result);
            // "\\P{L}+" strips every non-letter, so a reply such as "\"success\"" or "success\n"
            // still counts as success.
            return result.replaceAll("\\P{L}+","").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            refreshOverlay.setVisibility(View.GONE);
            if(aBoolean) {
                new Msg().SnackbarMessage("Communication notes successfully created.", btnEffectiveDate);
                // Success closes the screen; failure keeps the form so the user can retry.
                finish();
            }else
                new Msg().SnackbarMessage("Failed to create communication notes.", btnEffectiveDate);
        }
    }

    /**
     * Loads the physician for the agency, intake and episode with the stored user token; returns
     * "Success" when it arrives and null when an exception occurs.
     */
    private class ObtainAssigned extends AsyncTask<String, String, String> {
        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            refreshText.setText("Loading Physician and Carestaff...");
            refreshOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                physician = PhysicianService.getPhysician(params[0], params[1],
                        params[2], prefs.getString("userToken"), context);
                actualPhysicianId = physician.getPhysicianId();
                if (physician != null) {
                    return "Success";
                }
            } catch (Exception e) {
                // Any exception thrown in this block is caught and ends in a null result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result shows the no-connection message and uncovers the form; the fields keep
            // their state.
            if(result == null) {
                new Msg().SnackbarMessage(getString(R.string.no_connection), btnEffectiveDate);
                refreshOverlay.setVisibility(View.GONE);
            } else{
                // Formats the name as "Last, First Middle".
                physicianName.setText(physician.getLastname() + ", " + physician.getFirstname()
                    + " " + physician.getMiddlename());
                physicianAddress.setText(physician.getAddress());
                // The main form area is only shown after a physician has been loaded.
                display.setVisibility(View.VISIBLE);
                refreshOverlay.setVisibility(View.GONE);
            }
        }
    }
}
