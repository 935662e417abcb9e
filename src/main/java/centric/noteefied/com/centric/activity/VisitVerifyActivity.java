/*
 * Runs the visit verification screen: it shows the visit type, date and time in/out taken from the
 * launching intent, and lets the user change the times with a time picker. From here the user can
 * open the signature screens, record vital signs and post a visit comment. Signature bitmaps are
 * reread from the private "signature" directory on every resume, and Submit needs both of them
 * plus a time out. The uploadVerification task then checks for a schedule conflict, posts the
 * visit with any vitals, and uploads both signature images. Shared fields such as verifying,
 * visitComment and vitals carry state between dialogs, background tasks and the UI thread.
 */
package centric.noteefied.com.centric.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.fragment.VisitCalendarFragment;
import centric.noteefied.com.centric.object.VisitComment;
import centric.noteefied.com.centric.object.VisitVerifyObj;
import centric.noteefied.com.centric.object.VitalSigns;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.FileData;
import centric.noteefied.com.centric.utils.LocationTrackingService;
import centric.noteefied.com.centric.utils.Msg;
import centric.noteefied.com.centric.utils.StringUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.Calendar;

/**
 * The activity is its own click listener and time-set listener, so one onClick switch handles both
 * signature cards and Submit, and one onTimeSet serves both time pickers.
 */
public class VisitVerifyActivity extends CentricActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{
    /**
     * Filled once from intent extras in getExtra and reused for signature file names, service
     * calls and the extras passed to child screens.
     */
    private String patientID,userID,inTakeID,dateRange;
    private Context context;
    private String actualVisitDate, startTime, endTime;
    /**
     * These start as the intent's start and end times and are updated by onTimeSet. The upload
     * reads the label text, which onTimeSet keeps equal to these values.
     */
    private String sTimeIn, sTimeOut;
    private String setDate;
    @BindView(R.id.btnSubmit) Button btnSubmit;
    @BindView(R.id.imPatientSign) ImageView patientSign;
    @BindView(R.id.patientSignCard) CardView patientSignCard;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tvDate) TextView date;
    @BindView(R.id.tvTimeIn) TextView timeIn;
    @BindView(R.id.tvTimeOut) TextView timeOut;
    @BindView(R.id.imUserSign) ImageView userSign;
    @BindView(R.id.careStaffSignCard) CardView careStaffSignCard;
    @BindView(R.id.tvVisitType) TextView visitType;
    @BindView(R.id.refreshText) TextView refreshText;
    @BindView(R.id.refreshOverlay) FrameLayout refreshOverlay;
    @BindView(R.id.avi) AVLoadingIndicatorView avi;
    /**
     * Holds TIME_IN or TIME_OUT, set just before a picker opens, because both pickers report to
     * the same onTimeSet.
     */
    int selectedPicker;
    int TIME_OUT = 1;
    int TIME_IN = 2;
    /**
     * Loaded in onResume from the saved signature files. Submit treats a null bitmap as a missing
     * signature.
     */
    Bitmap patientSignBitmap, staffSignBitmap;
    private static final String USERPREFERENCES = "userPreferences";
    private SecurePreferences prefs;
    private static final String agencyID="agencyID";
    private String visitTypeDesc;
    private String visitPlanId;
    /**
     * verifying stays true from the confirm dialog until the upload finishes, so repeated Submit
     * taps are ignored. Every exit path of the dialog and the task sets it back to false.
     */
    Boolean canceled = false,verifying = false;
    /**
     * Prefilled by getComment, shown as the dialog's starting text and overwritten on each input.
     */
    String visitComment = "";
    String[] resultOther;
    /**
     * Static path strings rebuilt on every onResume by appending the signature file names to the
     * directory's absolute path.
     */
    public static String patientSignUri,staffSignUri;

    //vitals
    private EditText systole,diastole,temperature,respiration,heartRate,pulseRate,fbs,rbs,sat,weight;
    /**
     * Set when the vitals dialog opens with existing values. It only selects which branch of the
     * Save handler runs.
     */
    private boolean updateVitals;
    /**
     * Stays null until the vitals dialog is first saved. It is passed to postVisit as is, so a
     * visit can be posted without vitals.
     */
    private VitalSigns vitals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Five slots; only replaced with the upload's response array when the upload throws.
        resultOther = new String[5];
        setContentView(R.layout.activity_visit_verify);
        context = this;
        // The order matters: setupViews reads the intent fields set here, and the getComment task
        // reads prefs, so both must be initialised before it starts.
        getExtra();
        initPrefs();
        setupViews();
        setupListeners();
        // Loads any existing comment in the background while the overlay covers the screen.
        new getComment().execute();
    }

    private void getExtra(){
        Intent i = this.getIntent();
        userID = i.getStringExtra("userID");
        inTakeID = i.getStringExtra("intakeId");
        patientID = i.getStringExtra("patientID");
        dateRange = i.getStringExtra("dateRange");
        visitTypeDesc = i.getStringExtra("visitTypeDesc");
        actualVisitDate = i.getStringExtra("visitDate");

        visitPlanId = i.getStringExtra("visitPlanId");

        startTime = i.getStringExtra("startTime");
        endTime  = i.getStringExtra("endTime");
    }

    private void setupViews(){
        // ButterKnife fills the @BindView fields; all later view access depends on this running
        // first.
        ButterKnife.bind(this);

        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Visit Verify");

        avi.setIndicator(new LineScalePulseOutRapidIndicator());

        // The edited copies begin as the intent values, so an untouched time is sent unchanged.
        sTimeIn = startTime;
        sTimeOut = endTime;
        setDate = actualVisitDate;

        visitType.setText("Visit type: " + visitTypeDesc);
        date.setText(setDate);
        timeIn.setText(sTimeIn);
        timeOut.setText(sTimeOut);
    }

    private void initPrefs(){
        // prefs supplies the agencyID, tokens, disciplineId and autoSync values read by the
        // dialogs and tasks.
        prefs = new SecurePreferences(context, USERPREFERENCES,
                getString(R.string.db_master), true);
    }

    private void setupListeners(){
        patientSignCard.setOnClickListener(this);
        careStaffSignCard.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onResume() {
        CentricApplication.merlin.bind();
        super.onResume();
        // Rereading on every resume means Submit always checks whichever signature files exist
        // now, not the state at creation. The staff file name also includes userID.
        patientSignBitmap = FileData.getImage("patient_sign_" + patientID + "_" + visitPlanId + ".png", "signature", context);
        staffSignBitmap = FileData.getImage("carestaff_sign_" + userID + "_" + patientID + "_" + visitPlanId + ".png", "signature", context);
        patientSign.setImageBitmap(patientSignBitmap);
        userSign.setImageBitmap(staffSignBitmap);

        // getDir with MODE_PRIVATE returns the app-private "signature" directory, creating it if
        // needed.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("signature", Context.MODE_PRIVATE);
        staffSignUri = directory.getAbsolutePath() + "carestaff_sign_" + userID + "_" + patientID + "_" + visitPlanId + ".png";
        patientSignUri = directory.getAbsolutePath() + "patient_sign_" + patientID + "_" + visitPlanId + ".png";
        Msg.Print(staffSignUri);
        Msg.Print(patientSignUri);
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visit_verify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ids, returns true, so the menu event is always reported as
        // consumed.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_clinical_pathways:
                // Only visitPlanId is forwarded to the clinical instructions screen.
                Intent i = new Intent(context,ClinicalInstructionsActivity.class);
                i.putExtra("visitPlanId", visitPlanId);
                startActivity(i);
                break;
            case R.id.action_visit_comments:
                showVisitCommentDialog();
                break;
            case R.id.action_vital_signs:
                createVitalSigns();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.patientSignCard:
               // Both signature screens receive the same three ids that make up the signature file
               // names read back in onResume.
               Intent i = new Intent(context,PatientVerifyActivity.class);
               i.putExtra("patientID",patientID);
               i.putExtra("userID",userID);
               i.putExtra("visitPlanId",visitPlanId);
               startActivity(i);
               break;
           case R.id.careStaffSignCard:
               Intent i2 = new Intent(context,CareStaffVerifyActivity.class);
               i2.putExtra("patientID",patientID);
               i2.putExtra("userID",userID);
               i2.putExtra("visitPlanId",visitPlanId);
               startActivity(i2);
               break;
           case R.id.btnSubmit:
               // While an upload or the confirm dialog is active, the Submit tap does nothing.
               if (!verifying){
                   if (patientSignBitmap != null && staffSignBitmap != null) {
                       // "--:--" is treated as the unset time-out text; the date must also be
                       // non-empty before the confirm dialog opens.
                       if (!timeOut.getText().toString().equals("--:--") && !setDate.equals("")){
                       verifying = true;
                           AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                           alertDialog.setTitle("Attention!");
                           alertDialog.setIcon(R.drawable.ic_warning_yellow_600_48dp);
                           alertDialog.setMessage("Once visit verification is completed you will be redirected back to visit calendar. You will no longer be able to send wound images and vital signs for this visit.\n\nContinue?");
                           alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   // Connectivity is checked when Yes is pressed, not when Submit
                                   // is tapped, so the state is current when the task starts.
                                   if (Check.isNetworkAvailable(context)){
                                       new uploadVerification().execute();
                                   }else {
                                       // Allow the user to retry once the connection is back
                                       verifying = false;
                                       new Msg().SnackbarMessage("Failed to connect to server. Please check your internet connection and try again.", patientSign);
                                   }
                               }
                           });

                           alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   verifying = false;
                                   dialog.dismiss();
                               }
                           });

                           alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                               public void onCancel(DialogInterface dialog) {
                                   verifying = false;
                               }
                           });

                           alertDialog.show();
                       }else {
                           new Msg().SnackbarMessage("Time out is not yet set", patientSign);
                       }
                   }else {
                       new Msg().SnackbarMessage("Patient/Carestaff signature is blank.", patientSign);
                   }
               }
        }
    }

    /**
     * Expects startTime in "HH:mm" form. For "08:30", substring(0,2) gives 8 and substring(3,5)
     * gives 30. Input with any other layout makes parseInt or substring throw.
     */
    public void editTimeIn(View v){
        canceled = false;
        String sTime = startTime;
        int getHour = Integer.parseInt(sTime.substring(0, 2));
        int getMin = Integer.parseInt(sTime.substring(3, 5));

        selectedPicker = TIME_IN;
        Calendar now = Calendar.getInstance();
        // The picker is created with the current clock time; the parsed hour and minute are then
        // passed to setStartTime.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setStartTime(getHour, getMin);
        tpd.setCancelable(false);
        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    /**
     * Same parsing as editTimeIn but on endTime; it marks TIME_OUT so the result updates the
     * time-out label.
     */
    public void editTimeOut(View v){
        String sTime = endTime;
        int getHour = Integer.parseInt(sTime.substring(0, 2));
        int getMin = Integer.parseInt(sTime.substring(3, 5));

        selectedPicker = TIME_OUT;
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setStartTime(getHour, getMin);
        tpd.setCancelable(false);
        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // time setter
        String newTime;
        String newTimes;
        // Zero-pads both parts so the label keeps the "HH:mm" layout the pickers parse. For
        // example, hour 7 and minute 5 become "07:05", and 14 and 30 become "14:30".
        if (minute < 10) {
            newTime = "0" + minute;
        } else {
            newTime = "" + minute;
        }

        if (hourOfDay < 10) {
            newTimes = "0" + hourOfDay;
        } else {
            newTimes = "" + hourOfDay;
        }

        // Only the label matching selectedPicker changes; the second value is ignored.
        if (selectedPicker == TIME_IN){
            sTimeIn = newTimes + ":" + newTime;
            timeIn.setText(sTimeIn);
        }

        if (selectedPicker == TIME_OUT){
            sTimeOut = newTimes + ":" + newTime;
            timeOut.setText(sTimeOut);
        }

    }

    /**
     * Draws the view at its current on-screen size into a new ARGB_8888 bitmap, so the uploaded
     * signature is the rendered ImageView. A view not yet laid out has zero size, and createBitmap
     * rejects that.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Builds a fresh dialog on each call and rebinds the ten EditText fields to it, so the Save
     * handler always reads the latest dialog.
     */
    private void createVitalSigns(){
        String buttonText = "Save";
        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_vital_signs, null);

        systole = (EditText) textEntryView.findViewById(R.id.etSystole);
        diastole = (EditText) textEntryView.findViewById(R.id.etDiastole);
        temperature = (EditText) textEntryView.findViewById(R.id.etTemperature);
        respiration = (EditText) textEntryView.findViewById(R.id.etRespiration);
        heartRate = (EditText) textEntryView.findViewById(R.id.etHeartRate);
        pulseRate = (EditText) textEntryView.findViewById(R.id.etPulseRate);
        fbs = (EditText) textEntryView.findViewById(R.id.etFBS);
        rbs = (EditText) textEntryView.findViewById(R.id.etRBS);
        sat = (EditText) textEntryView.findViewById(R.id.etO2Sat);
        weight = (EditText) textEntryView.findViewById(R.id.etWeight);

        // When vitals is still null the getter throws; the catch then leaves the fields empty,
        // with Save as the button text and updateVitals unchanged.
        try {
            if (vitals.getVisitPlanId() != null) {

                systole.setText(vitals.getSystole());
                diastole.setText(vitals.getDiastole());
                temperature.setText(vitals.getTemperature());
                respiration.setText(vitals.getRespiration());
                heartRate.setText(vitals.getHeartRate());
                pulseRate.setText(vitals.getPulseRate());
                fbs.setText(vitals.getFbs());
                rbs.setText(vitals.getRbs());
                sat.setText(vitals.getSat());
                weight.setText(vitals.getWeight());
                buttonText = "Update";
                updateVitals = true;
                buttonText = "Update";
            }
        }catch (Exception k){
            k.printStackTrace();
        }



        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Vital Signs");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The object is created on the first save and reused afterwards. All fields are
                // overwritten from the form before the empty check runs.
                if (vitals == null){
                   vitals = new VitalSigns();
                }

                vitals.setUserID(userID);
                vitals.setPatientId(patientID);
                vitals.setVisitPlanId(visitPlanId);
                vitals.setSystole(systole.getText().toString());
                vitals.setDiastole(diastole.getText().toString());
                vitals.setRespiration(respiration.getText().toString());
                vitals.setHeartRate(heartRate.getText().toString());
                vitals.setPulseRate(pulseRate.getText().toString());
                vitals.setTemperature(temperature.getText().toString());
                vitals.setFbs(fbs.getText().toString());
                vitals.setRbs(rbs.getText().toString());
                vitals.setSat(sat.getText().toString());
                vitals.setWeight(weight.getText().toString());

                // Both branches reject a form where all ten fields are empty. Only the update
                // branch resets updateVitals when at least one value is present.
                if (updateVitals) {
                    if (systole.getText().toString().equals("") &&
                            diastole.getText().toString().equals("") &&
                            temperature.getText().toString().equals("") &&
                            respiration.getText().toString().equals("") &&
                            heartRate.getText().toString().equals("") &&
                            pulseRate.getText().toString().equals("") &&
                            fbs.getText().toString().equals("") &&
                            rbs.getText().toString().equals("") &&
                            weight.getText().toString().equals("") &&
                            sat.getText().toString().equals("")) {
                        new Msg().SnackbarMessage("Make sure at least one field is not empty", patientSign);
                        // Reopening after an all-empty save shows Update: vitals now has a
                        // visitPlanId, so the new dialog loads the blank values and sets
                        // updateVitals to true.
                        createVitalSigns();
                    }else {
                        // Resetting updateVitals means the next dialog decides again from vitals
                        // whether it is an update.
                        updateVitals = false;
                    }
                }else {
                    if (systole.getText().toString().equals("") &&
                            diastole.getText().toString().equals("") &&
                            temperature.getText().toString().equals("") &&
                            respiration.getText().toString().equals("") &&
                            heartRate.getText().toString().equals("") &&
                            pulseRate.getText().toString().equals("") &&
                            fbs.getText().toString().equals("") &&
                            rbs.getText().toString().equals("") &&
                            weight.getText().toString().equals("") &&
                            sat.getText().toString().equals("")) {
                        new Msg().SnackbarMessage("Make sure at least one field is not empty", patientSign);
                        createVitalSigns();
                    }
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setView(textEntryView);
        alertDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void showVisitCommentDialog(){
        new MaterialDialog.Builder(context)
                .title("Visit Comment")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Visit comment...", visitComment, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // visitComment takes the typed text before the insert runs, so it holds
                        // the new text even if the server rejects it.
                        visitComment = input.toString();
                        VisitComment vComment = new VisitComment();
                        vComment.setAgencyId(prefs.getString(agencyID));
                        vComment.setUserId(userID);
                        // visitPlanId must parse as an int here. This runs on the UI thread,
                        // outside any try.
                        vComment.setVisitPlanId(Integer.parseInt(visitPlanId));
                        vComment.setComment(visitComment);
                        vComment.setPatientId(patientID);
                        new InsertVisitComment().execute(vComment);
                    }
                }).build().show();
    }

    /**
     * Fetches the stored comment for this visit plan and writes it straight into visitComment from
     * the background thread. The returned string is not used in onPostExecute.
     */
    private class getComment extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshOverlay.setVisibility(View.VISIBLE);
            refreshText.setText("Loading...");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Only the first item of the returned list is used. An empty list, a failed call
                // or a non-numeric visitPlanId throws, and the task returns "" with visitComment
                // unchanged by this task.
                visitComment = ((VisitComment) VisitService.getVisitComment(prefs.getString(agencyID),
                        userID, Integer.parseInt(visitPlanId),prefs.getString("userToken"),context).get(0)).getComment();
                if (visitComment != null && visitComment.length() > 0){
                    return visitComment;
                }
                return "";
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String comment) {
            try {
                super.onPostExecute(comment);
                // Hiding the overlay is wrapped in try so a failure here does not crash the app.
                refreshOverlay.setVisibility(View.GONE);
            }catch (Exception l){
                l.printStackTrace();
            }
        }
    }

    /**
     * Posts a VisitComment and reports success only if the cleaned server response is exactly
     * "success".
     */
    private class InsertVisitComment extends AsyncTask<VisitComment,Void,Boolean>{
        String response,comment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshOverlay.setVisibility(View.VISIBLE);
            refreshText.setText("Loading...");
        }

        @Override
        protected Boolean doInBackground(VisitComment... vComment) {
            try {
                response = VisitService.insertComment(vComment[0],prefs.getString("postToken"),context);
                Msg.Print("Response result" + response);
                // Removes every run of non-letter characters, so a reply such as "\"success\"\n"
                // becomes "success".
                response = response.replaceAll("\\P{L}+","");
                comment = vComment[0].getComment();
            } catch (Exception e) {

            }

            // If the call threw, response is still null, so "success".equals(response) is false
            // and the failure snackbar is shown.
            return "success".equals(response);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            refreshOverlay.setVisibility(View.GONE);
            if (isSuccess){
                // On success visitComment is set again from the sent object, the same text stored
                // when the user typed it.
                visitComment = comment;
            }else {
                new Msg().SnackbarMessage("Failed to send message.", refreshOverlay);
            }
        }
    }

    /**
     * Runs the full submit: conflict check, visit post, then the two signature uploads.
     * onPostExecute maps the first element of the result array to a message, a dialog or a finish.
     */
    private class uploadVerification extends AsyncTask<String, String, String[]> {
        VisitVerifyObj verify;
        Bitmap bitmap,bitmap2;
        String timein,timeout;
        String dateSet;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshOverlay.setVisibility(View.VISIBLE);
            refreshText.setText("Loading...");
            // The signatures are rendered from the on-screen views here, on the UI thread, before
            // the background work starts.
            bitmap = viewToBitmap(userSign);
            bitmap2 = viewToBitmap(patientSign);
            // onPreExecute already runs on the UI thread, so runOnUiThread executes this block at
            // once and the three strings are set before doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dateSet = date.getText().toString();
                    timein = timeIn.getText().toString();
                    timeout = timeOut.getText().toString();
                }
            });
        }

        @Override
        protected String[] doInBackground(String... params) {

            // Four empty slots; if an exception happens before another array is assigned, this is
            // returned with a null first element.
            String[] response = new String[4];
            verify = new VisitVerifyObj();

            verify.setVisitPlanId(visitPlanId);
            // episodeId and visitId are read from the launching intent, not from the fields set in
            // getExtra.
            verify.setEpisodeId(getIntent().getStringExtra("episodeId"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verify.setActualVisitDate(date.getText().toString());
                }
            });
            verify.setTimeIn(timein);
            verify.setTimeOut(timeout);
            verify.setPostedBy(userID);
            verify.setPostedDate(dateSet);
            verify.setLatitude(String.valueOf(LocationTrackingService.userLocation.getLatitude()));
            verify.setLongitude(String.valueOf(LocationTrackingService.userLocation.getLongitude()));
            verify.setCreateUserId(userID);
            verify.setVisitId(getIntent().getStringExtra("visitId"));
            verify.setAgencyId(prefs.getString(agencyID));
            verify.setIntakeId(inTakeID);

            try {
                verify.setCareGiverPayrollId(prefs.getString("disciplineId"));
                verify.setPatientId(patientID);
                System.out.println("Actual Visit Date: "  + actualVisitDate);
                System.out.println("Time in: " + timein);
                // A non-null result from getConflict is returned unchanged. onPostExecute expects
                // "conflict" in slot 0 and patient, date and time in slots 1 to 3.
                if ((response = VisitService.getConflict(prefs.getString(agencyID),
                        prefs.getString("disciplineId"),
                        actualVisitDate.replaceAll("/","_"),
                        timein.replaceAll(":","_"),
                        timeout.replaceAll(":","_"),
                        prefs.getString("userToken"), context)) != null) {
                    return response;
                }else {
                    // A fresh five-slot array replaces the conflict result. Only slot 0 is written
                    // below.
                    response = new String[5];
                    response[0] = VisitService.postVisit(verify, vitals,prefs.getString("postToken"),context);
                    System.out.println("response[0]: " + response[0]);
                    // A "0" from postVisit skips both uploads and is returned, which onPostExecute
                    // reports as an already-posted visit.
                    if (!response[0].equals("0")){
                        // An empty visitId extra is replaced with the id returned by postVisit
                        // before the signatures are uploaded.
                        if (verify.getVisitId().equals("")) {
                            verify.setVisitId(response[0]);
                        }

                        // The care staff signature goes up as type "1" and the patient signature
                        // as type "2". Both write to response[0]; the patient upload runs only
                        // after the care staff upload succeeded, so a failure of either reaches
                        // onPostExecute.
                        for (int i = 0; 2 > i; i++) {
                            Log.w("Upload photo", "Uploading photo");
                            if (i == 0){
                                System.out.println("1st loop");
                                verify.setFileName("carestaff_sign_" + userID + "_" + patientID + "_" + visitPlanId + ".png");
                                verify.setType("1");
                                response[0] = VisitService.verifyVisit(bitmap, verify, context, prefs.getString("postToken"));
                                System.out.println("Response [0]: " + response[0]);
                            }

                            if (i == 1 && StringUtils.removeQuotes(response[0]).equals("Success")){
                                System.out.println("2nd loop");
                                verify.setFileName("patient_sign_" + patientID + "_" +  visitPlanId + ".png");
                                verify.setType("2");
                                response[0] = VisitService.verifyVisit(bitmap2, verify, context, prefs.getString("postToken"));
                                System.out.println("Response [0]: " + response[0]);
                            }
                        }
                    }
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Msg.Print(e.toString());
                // The partial response is also stored in resultOther; the same array is returned
                // below.
                resultOther = response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String[] response) {
            super.onPostExecute(response);
            // Cleared first so Submit can be used again after any outcome, including failures.
            verifying = false;

            for (String s : response){
             System.out.println(s);
            }
            // A failed request leaves no result; show it as a generic failure
            if (response[0] == null) {
                response[0] = "";
            }
            // "-1" and "0" are matched on the raw value. Every other value, including "", goes to
            // default, which tests for "Success", "conflict" or anything else.
            switch (response[0]) {
                case "-1":
                    new Msg().SnackbarMessage("Error verifying visit. Please try again.", patientSign);
                    break;
                case "0":
                    new Msg().SnackbarMessage("This visit is already posted. Please notify your admin to sync this visit.", patientSign);
                    break;
                default:
                    // removeQuotes lets a quoted "Success" reply match as well.
                    if (StringUtils.removeQuotes(response[0]).equals("Success")) {
                        System.out.println("Visit verify success");
                        // A static flag in VisitCalendarFragment, set before the screen finishes.
                        VisitCalendarFragment.visitVerified = true;
                        File directory = new ContextWrapper(getApplicationContext()).getDir("signature", MODE_PRIVATE);
                        File patientSignFile = new File(directory, "patient_sign_" + patientID + "_" + visitPlanId + ".png");
                        File careStaffSignFile = new File(directory, "carestaff_sign_" + userID + "_" + patientID + "_" + visitPlanId + ".png");

                        // deleteOnExit only registers both signature files for deletion when the
                        // VM terminates, as java.io.File defines it; nothing is removed now.
                        patientSignFile.deleteOnExit();
                        careStaffSignFile.deleteOnExit();

                        Toast.makeText(context, "Visit verified successfully", Toast.LENGTH_LONG).show();

                        // When autoSync is "False", the screen stays open until Close is pressed
                        // in the notice dialog. Any other value shows the result and finishes at
                        // once.
                        if (prefs.getString("autoSync").equals("False")) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle("Verify Visit Success");
                            alertDialog.setMessage("Please notify your admin to sync this visit.");
                            alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            alertDialog.show();

                        }else {
                            new Msg().SnackbarMessage(StringUtils.removeQuotes(response[0]), patientSign);
                            finish();
                        }

                    } else if (response[0].equals("conflict")){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("Verify failed");
                        alertDialog.setMessage("Conflict has been detected\n" +
                                "Patient: " + response[1] + "\n" +
                                "Date: " + response[2] + "\n" +
                                "Time: " + response[3]);
                        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alertDialog.show();
                    }else{
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("Failed to post visit");
                        alertDialog.setMessage("An error was encountered while connecting to server. Please try again.");
                        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alertDialog.show();
                    }
                    break;
            }
        }
    }
}
