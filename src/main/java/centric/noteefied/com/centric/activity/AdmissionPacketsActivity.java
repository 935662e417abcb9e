/*
 * Shows one admission packet note in a WebView and moves it through its server-side life: load,
 * save, validate, staff e-sign, patient signature and unsign. onCreate reads the AdmissionPacket
 * from saved state or the intent and splits its id into the other-note and episode ids. It then
 * starts getNoteTemplate when the packet has no status, or getCreatedNote otherwise. Menu actions
 * run page functions whose callbacks reach MyJavaScriptInterface, which builds NoteField lists and
 * starts answerNote; that chains into validateNote and getCreatedNote. The AsyncTasks share
 * createNotes, thisNote, otherNoteId and the flags that onPrepareOptionsMenu reads after each
 * invalidateOptionsMenu call.
 */
package centric.noteefied.com.centric.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;
import centric.noteefied.com.centric.customview.Signature;
import centric.noteefied.com.centric.object.AdmissionPacket;
import centric.noteefied.com.centric.object.Note;
import centric.noteefied.com.centric.object.NoteField;
import centric.noteefied.com.centric.object.OtherNote;
import centric.noteefied.com.centric.object.VisitNote;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Bmp;
import centric.noteefied.com.centric.utils.CalendarUtils;
import centric.noteefied.com.centric.utils.FileData;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main function to create / view note
 */
public class AdmissionPacketsActivity extends CentricActivity {
    /**
     * Name of the SecurePreferences store. Each prefs read in this class comes from it: userToken,
     * agencyID, userID, disciplineId and postToken.
     */
    private static final String USER_PREFERENCES = "userPreferences";
    Context context;
    SwipeRefreshLayout swipeLayout;
    WebView note;
    Button save, cancel;
    StringBuilder mergedHtml;
    ProgressBar pb;
    Spinner noteType;
    TextView noteStatus;
    /**
     * status is set by the Save and Validate menu actions to "In Progress" or "Reviewed".
     * getInputIdAndValue stamps it on every field and on thisNote, and answerNote checks it to
     * decide whether to start validateNote. The other ids come from the intent or saved state, or
     * from splitting the packet id.
     */
    String patientId, agencyId, userId, visitDate, episodeId, status = "";
    /**
     * Read once in onCreate. The AsyncTasks read the tokens from prefs again rather than using
     * this field.
     */
    String userToken;


    /**
     * Source of the template id, the compound id string, the list status and the visit plan date.
     * It is the only object carried across recreation.
     */
    AdmissionPacket selectedVisitNote;
    List<Note> noteTypes;
    LinearLayout notesSelection;
    /**
     * Menu state flags read by onPrepareOptionsMenu. isEnabled enables the four actions.
     * hasCreatedNote decides whether validate and the sign actions can show. isReviewed shows both
     * sign actions, and isSigned hides validate and save.
     */
    Boolean canSign = false, isReviewed = false, isSigned = false, isEnabled = false, hasCreatedNote = false;
    /**
     * noteId and visitNoteId are both copied from the fetched note's getNoteId. otherNoteId starts
     * from the packet id and is replaced by the id that answerNote gets back from the server.
     */
    String noteId, visitNoteId, otherNoteId, noteTemplateId;
    /**
     * The note object that save, validate and both signatures act on. getCreatedNote points it at
     * the fetched note; getInputIdAndValue builds a fresh one when otherNoteId is "-1".
     */
    OtherNote thisNote;
    /**
     * Latest server copy from getCreatedNote or refreshNote. It starts as an empty OtherNote, and
     * unSignDialog takes its other-note id from here.
     */
    OtherNote createNotes;
    List<Note> noteTemplates;
    /**
     * Both are shared between eSignDisciplineDialog and the pickDate listener, which writes the
     * chosen date into eSignDate.
     */
    DatePicker datePicker;
    EditText eSignDate;
    NoteAdapter adapter;
    private SecurePreferences prefs;
    TextView visitDateTv;

    /**
     * On load, one of these is called:
     * 1. getCreatedNote - if note exists / any status.
     * 2. getNoteTemplate - if selected note was Blank / no note created.
     */

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_packets);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Admission Packet");


        context = this;
        // Every prefs.getString call below reads from this store, including the tokens passed to
        // NoteService.
        prefs = new SecurePreferences(context, USER_PREFERENCES, getString(R.string.db_master), true);

        noteType = (Spinner) findViewById(R.id.spnNoteLabel);
        note = (WebView) findViewById(R.id.wvNote);
        save = (Button) findViewById(R.id.btnSave);
        cancel = (Button) findViewById(R.id.btnCancel);
        notesSelection = (LinearLayout) findViewById(R.id.llSpinner);
        pb = (ProgressBar) findViewById(R.id.pbLoading);
        noteStatus = (TextView) findViewById(R.id.tvNoteStatus);
        visitDateTv = (TextView) findViewById(R.id.tvVisitDate);
        createNotes = new OtherNote();
        noteTypes = new ArrayList<>();
        noteTemplates = new ArrayList<>();
        // The selection row, status and visit date stay hidden until getCreatedNote loads an
        // existing note.
        notesSelection.setVisibility(View.INVISIBLE);
        noteStatus.setVisibility(View.GONE);
        visitDateTv.setVisibility(View.GONE);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Pull-to-refresh runs refreshNote, which reloads the same note but does not fall back to
        // the template when nothing comes back.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new refreshNote().execute();
            }
        });
        swipeLayout.setColorSchemeResources(R.color.colorAccent);
        // Saved state is preferred so a recreated activity keeps the same packet. Only these four
        // values are saved; everything else is fetched again.
        if (savedInstanceState != null) {
            selectedVisitNote = (AdmissionPacket) savedInstanceState.getSerializable("visitNote");
            patientId = savedInstanceState.getString("patientId");
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");

        } else {
            selectedVisitNote = (AdmissionPacket) getIntent().getSerializableExtra("visitNote");
            patientId = getIntent().getStringExtra("patientId");
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");

        }
        userToken = prefs.getString("userToken");

        // JavaScript bridge and zoom settings for the note WebView
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        note.addJavascriptInterface(mjsi, "AndroidFunction");
        note.getSettings().setDisplayZoomControls(false);
        note.getSettings().setBuiltInZoomControls(true);
        note.getSettings().setJavaScriptEnabled(true);

        // If note is blank / has no status.
        String templateArgs[] = {selectedVisitNote.getTemplateId(), "1"};
        // The packet id holds underscore-separated parts. For "ap_105_22", otherNoteId becomes
        // "105" and episodeId "22". An id with fewer than three parts throws here.
        String[] ids = selectedVisitNote.getId().split("_");
        noteTemplateId = selectedVisitNote.getTemplateId();
        otherNoteId = ids[1];
        episodeId = ids[2];

        // A null or empty status means no note has been created yet, so the blank template is
        // loaded instead.
        if (selectedVisitNote.getStatus() == null || selectedVisitNote.getStatus().equalsIgnoreCase("")) {
            new getNoteTemplate().execute(templateArgs);
        }

        // Otherwise, a note was created.
        else {
            Log.i("admission packet status",selectedVisitNote.getStatus());
              // Flags are set before the fetch so the menu already offers validate. The reviewed
              // and signed values from the list are later overwritten by the server state in
              // getCreatedNote.
              hasCreatedNote = true;
            isEnabled = true;
            new getCreatedNote().execute();

            if (selectedVisitNote.getStatus().equalsIgnoreCase("reviewed")) {
                isReviewed = true;

            } else if (selectedVisitNote.getStatus().equalsIgnoreCase("signed")){
                isSigned = true;

            }

        }
        // Makes onPrepareOptionsMenu run again with the flags just set.
        invalidateOptionsMenu();
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Holds exactly the four values that onCreate reads back when savedInstanceState is
        // non-null.
        savedInstanceState.putSerializable("visitNote", selectedVisitNote);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("userId", userId);

        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("visitNote", selectedVisitNote);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("userId", userId);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Closes at once; unsaved page input is not sent anywhere.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admission_packets, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Enablement follows isEnabled alone, whatever the visibility chosen below.
        menu.findItem(R.id.action_esign).setEnabled(isEnabled);
        menu.findItem(R.id.action_patient_esign).setEnabled(isEnabled);
        menu.findItem(R.id.action_validate).setEnabled(isEnabled);
        menu.findItem(R.id.action_save).setEnabled(isEnabled);


        // Example: a created, reviewed, unsigned note shows validate, save, e-sign and patient
        // e-sign. A signed but unreviewed note shows none of them. A signed and reviewed note
        // shows only the two sign actions.
        if (hasCreatedNote) {
            menu.findItem(R.id.action_validate).setVisible(true);
            menu.findItem(R.id.action_validate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (isReviewed) {
                menu.findItem(R.id.action_esign).setVisible(true);
                menu.findItem(R.id.action_patient_esign).setVisible(true);
            } else {
                menu.findItem(R.id.action_esign).setVisible(false);
                menu.findItem(R.id.action_patient_esign).setVisible(false);
            }
            if (isSigned) {
                menu.findItem(R.id.action_validate).setVisible(false);
                menu.findItem(R.id.action_save).setVisible(false);
            } else {
                menu.findItem(R.id.action_validate).setVisible(true);
                menu.findItem(R.id.action_save).setVisible(true);
            }

        } else {
            // Save is left at its menu resource visibility here, so a blank template can still be
            // saved once isEnabled is true.
            menu.findItem(R.id.action_patient_esign).setVisible(false);
            menu.findItem(R.id.action_esign).setVisible(false);
            menu.findItem(R.id.action_validate).setVisible(false);
            menu.findItem(R.id.action_validate).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_esign:
                eSignDisciplineDialog();
                break;
            case R.id.action_patient_esign:
                eSignDialog();
                break;
            case R.id.action_validate:
                // Sets the status first, because the page's review call is expected to lead back
                // into getInputIdAndValue, which stamps this status on the fields and thisNote.
                status = "Reviewed";
                note.clearCache(true);
                note.loadUrl("javascript:getValidationErrorsAndReview()");
                break;
            case R.id.action_save:
                Log.i("other note id",otherNoteId);
                // Same path as validate but with status "In Progress". Control falls into default,
                // which only breaks.
                status = "In Progress";
                note.clearCache(true);
                note.loadUrl("javascript:getInputIdAndValue()");

            default:
                break;
        }
        return true;
    }

    /**
     * Essential Dialogs
     */
    public void eSignDisciplineDialog() {
        WifiManager wm = (WifiManager) context.getSystemService(WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String unformattedIpAddress = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        // A new dialog view is inflated on each call. eSignDate is kept in a field so the pickDate
        // listener can write into it.
        View view = getLayoutInflater().inflate(R.layout.dialog_esign, null);
        final EditText pin = (EditText) view.findViewById(R.id.etPin);
        eSignDate = (EditText) view.findViewById(R.id.etDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);


        // Pre-filled from thisNote, so a note must have been loaded by getCreatedNote first.
        // TYPE_NULL keeps the soft keyboard away, so the date comes from the picker.
        eSignDate.setText(thisNote.getVisitDate());
        eSignDate.setInputType(InputType.TYPE_NULL);
        eSignDate.setOnTouchListener(new pickDate());

        builder.setPositiveButton("Sign Note", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        if (TextUtils.isEmpty(eSignDate.getText().toString())) {
                            eSignDate.setError("Required field!");
                            canSign = false;
                        } else {
                            canSign = true;
                        }
                        if (TextUtils.isEmpty(pin.getText().toString())) {
                            pin.setError("Required field!");
                            canSign = false;
                        } else {
                            canSign = true;
                        }
                        if (canSign) {
                            // The agency, user, signed date and PIN are written into thisNote
                            // itself, so later saves carry these values too.
                            thisNote.setAgencyId(agencyId);
                            thisNote.setUserId(userId);
                            thisNote.setOtherNoteSignedDate(eSignDate.getText().toString());
                            thisNote.setPin(pin.getText().toString());
                            new eSignNote().execute(thisNote);

                        }
                    }
                }
        );

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

        // Either button closes the dialog; the eSignNote task reports its own outcome.
        builder.show();
    }

    public void eSignDialog() {
        View view = getLayoutInflater().inflate(R.layout.content_patient_verify, null);

        final LinearLayout mView = (LinearLayout) view.findViewById(R.id.llSign);
        final Button submit = (Button) view.findViewById(R.id.btnSubmit);
        final Button clearButton = (Button) view.findViewById(R.id.btnClear);

        // The Signature view receives the submit button. Submit starts disabled below, and Clear
        // disables it again after wiping the canvas.
        final Signature mSignature = new Signature(this, null, submit);
        mSignature.setBackgroundColor(Color.WHITE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The pad is as tall as the screen is wide. On a 1080-pixel-wide screen it is 1080 pixels
        // tall.
        mView.addView(mSignature, LinearLayout.LayoutParams.WRAP_CONTENT, displaymetrics.widthPixels);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alert = builder.create();

        submit.setEnabled(false);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("log_tag", "Panel Saved");
                mView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                mView.draw(canvas);
                // The image comes from Bmp.save on the pad container and is stored as a PNG keyed
                // by patient id. PatientEsign reads that file back, so it must be written before
                // the task starts, as it is here.
                Bitmap bmBitmap1 = Bmp.save(mView);
                FileData.storeImage(bmBitmap1, "/signature_" + patientId + ".png", "signature", AdmissionPacketsActivity.this);
                thisNote.setAgencyId(agencyId);
                thisNote.setUserId(userId);
                // The patient signature is tied to thisNote, so a note must already be loaded.
                new PatientEsign().execute(thisNote);
                alert.dismiss();

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("log_tag", "Panel Saved");
                mSignature.ClearCanvas();
                submit.setEnabled(false);
            }
        });
        alert.show();
    }


    public void unSignDialog() {
        WifiManager wm = (WifiManager) context.getSystemService(WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        final String finalIp = ip;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Unsign Note");
        builder.setMessage("This will remove your signature from this note. Continue?");
        builder.setPositiveButton(
                "Unsign Note", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The unsign request is keyed by the other-note id of the last fetched
                        // note, together with the caller's IP, user and agency.
                        VisitNote vn = new VisitNote();
                        vn.setVisitNoteId(createNotes.getOtherNoteId());
                        vn.setIpAddress(finalIp);
                        vn.setUserId(userId);
                        vn.setAgencyId(agencyId);
                        new unSignNote().execute(vn);
                    }

                }

        );
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Getting the note templates
     */
    private class getNoteTemplate extends AsyncTask<String, String, String> {
        /**
         * A non-cancelable progress dialog covers the fetch so the user cannot act before the
         * template arrives.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // On any exception noteTemplates keeps its previous value (the empty list from
                // onCreate), so onPostExecute shows nothing.
                noteTemplates = NoteService.getNoteTemplate(prefs.getString("agencyID"), params[0], params[1], prefs.getString("userToken"), context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // A template means no created note exists, so validate and the sign actions are
            // hidden.
            hasCreatedNote = false;


            try {

                invalidateOptionsMenu();


                // Only the first template is used. A template id equal to the text "null" counts
                // as no template. An empty list leaves the WebView blank and the menu disabled.
                if (noteTemplates != null && noteTemplates.size() > 0 && !noteTemplates.get(0).getNoteTemplateId().equalsIgnoreCase("null")) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    // This reminder is shown once here and again on each tap of the page, until a
                    // save creates the note.
                    dialog.setMessage("Save the note first to enable auto-saving..");
                    dialog.setNeutralButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });
                    dialog.show();

                    // Wraps the template in a page that styles .error fields with a red border.
                    // The asset base URL lets relative references in Note.addJavascript's output
                    // resolve to the app's assets.
                    note.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "<head><style type=\"text/css\">\n" +
                            ".error {\n" +
                            "    border: firebrick 2px solid !important;\n" +
                            "}</style>" + Note.addJavascript(noteTemplates.get(0).getHtmlContent(), context) + "</html>", "text/html", "utf-8", null);
                    note.setWebViewClient(new WebViewClient());
                    note.setHapticFeedbackEnabled(false);
                    // Long presses are consumed, so text selection and context menus do not start
                    // on the blank template.
                    note.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    // Each touch-up re-shows the reminder and calls the page's disableInput.
                    // Returning false lets the WebView still scroll and zoom.
                    note.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {

                                dialog.show();
                                note.loadUrl("javascript:disableInput()");

                            }
                            return false;
                        }
                    });

                    // Enabling the menu lets Save reach getInputIdAndValue, which creates the note
                    // when otherNoteId is "-1".
                    isEnabled = true;
                    invalidateOptionsMenu();

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building the page shows this dialog, and closing it finishes
                // the activity.
                new MaterialDialog.Builder(context)
                        .title("Something went wrong")
                        .content("Unable to retrieve Note Template")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .show();
            }
        }

    }

    /**
     * Getting the created notes
     */
    private class getCreatedNote extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Fetches the note by agency, user, other-note id, episode and template. An
                // exception is only logged, leaving createNotes at its earlier value.
                createNotes = NoteService.getOtherNote(prefs.getString("agencyID"), userId, otherNoteId, episodeId, noteTemplateId, visitDate, prefs.getString("userToken"), AdmissionPacketsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Also stops the pull-to-refresh spinner, since this task runs after saves and
            // signatures as well.
            swipeLayout.setRefreshing(false);

            try {
                // A null result means the server has no note, so control falls back to loading the
                // blank template.
                if (createNotes != null) {
                    pb.setVisibility(View.GONE);

                    // A note id equal to the text "null" loads nothing and leaves the screen as it
                    // was.
                    if (!createNotes.getNoteId().equalsIgnoreCase("null")) {
                        mergedHtml = new StringBuilder();
                        notesSelection.setVisibility(View.INVISIBLE);
                        noteStatus.setVisibility(View.VISIBLE);
                        visitDateTv.setVisibility(View.VISIBLE);
                        // From here on, save, validate and sign act on the fetched object.
                        thisNote = createNotes;

                        mergedHtml.append(createNotes.getNoteTemplate());
                        Log.i("template", createNotes.getNoteTemplate());

                        note.loadDataWithBaseURL("file:///android_asset/", "<html>\n" +
                                "<style type=\"text/css\">\n" +
                                ".error {\n" +
                                "    border: firebrick 2px solid !important;\n" +
                                "}</style>" + Note.addJavascript(createNotes.getNoteTemplate(), context) + "</html>", "text/html", "utf-8", null);
                        // Clears listeners left by the template path or a previous load before the
                        // ownership rules below set new ones.
                        note.setOnTouchListener(null);
                        note.setOnLongClickListener(null);
                        note.setWebViewClient(new WebViewClient());
                        getSupportActionBar().setTitle((createNotes.getNoteLabel() != null) ? createNotes.getNoteLabel() : "Admission Packet");
                        noteId = createNotes.getNoteId();
                        visitNoteId = createNotes.getNoteId();
                        visitDateTv.setText("Visit Date: " + createNotes.getVisitDate());

                        Log.i("user ids", prefs.getString("userID") + " " + userId);

                        // Only the note's own user can edit. For example, stored userID "7" with
                        // intent userId "9" takes the read-only branch.
                        if (!prefs.getString("userID").equals(userId)) {

                            // Later matches overwrite earlier text. A note with status "Reviewed"
                            // and a signer set ends up showing "Validated".
                            if (createNotes.getStatus().equalsIgnoreCase("Signed") || (createNotes.getSignedBy() != null && !createNotes.getSignedBy().equals("null"))) {
                                noteStatus.setText("Signed by " + createNotes.getSignedBy());
                            }

                            if (createNotes.getStatus().equalsIgnoreCase("Reviewed")) {
                                noteStatus.setText("Validated");
                            }
                            if (createNotes.getStatus().equalsIgnoreCase("In Progress")) {
                                noteStatus.setText("In Progress");
                            }
                            // Read-only: each touch-up runs the page's disableInput, and the menu
                            // is disabled below.
                            note.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        note.loadUrl("javascript:disableInput()");
                                    }
                                    return false;
                                }
                            });

                            isEnabled = false;
                            invalidateOptionsMenu();

                        } else {
                            // Owner: the menu is enabled, and the default touch handler re-enables
                            // inputs on each touch-up.
                            isEnabled = true;
                            invalidateOptionsMenu();

                            note.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        note.loadUrl("javascript:enableInput()");
                                    }
                                    return false;
                                }
                            });

                            // A signed status, or any signer value other than the text "null",
                            // counts as signed. That hides validate and save and makes touches
                            // disable the inputs again.
                            if (createNotes.getStatus().equals("Signed") || (createNotes.getSignedBy() != null && !createNotes.getSignedBy().equals("null"))) {
                                isSigned = true;
                                hasCreatedNote = true;
                                invalidateOptionsMenu();
                                noteStatus.setText("Signed by " + createNotes.getSignedBy());
                                note.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            note.loadUrl("javascript:disableInput()");
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                isSigned = false;
                                invalidateOptionsMenu();

                                note.setOnTouchListener(null);
                                note.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            note.loadUrl("javascript:enableInput()");
                                        }
                                        return false;
                                    }
                                });

                            }

                            // These checks run after the signed check and override it. Reviewed or
                            // In Progress clears isSigned and removes the touch listener, so taps
                            // no longer call enableInput or disableInput.
                            if (createNotes.getStatus().equalsIgnoreCase("Reviewed")) {
                                noteStatus.setText("Validated");
                                hasCreatedNote = true;
                                isReviewed = true;
                                isSigned = false;
                                note.setOnTouchListener(null);
                                invalidateOptionsMenu();

                            }
                            if (createNotes.getStatus().equals("In Progress")) {
                                noteStatus.setText("In Progress");
                                isReviewed = false;
                                isSigned = false;
                                hasCreatedNote = true;
                                note.setOnTouchListener(null);
                                invalidateOptionsMenu();
                            }

                        }
                    }


                } else {

                    // Same arguments as in onCreate: the packet's template id and page "1".
                    String templateArgs[] = {selectedVisitNote.getTemplateId(), "1"};
                    new getNoteTemplate().execute(templateArgs);


                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while applying the result shows this dialog, and closing it finishes
                // the activity.
                new MaterialDialog.Builder(context)
                        .title("Something went wrong")
                        .content("Unable to retrieve Admission Packet")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .show();
            }

        }
    }

    /**
     * Saving notes
     */
    private class answerNote extends AsyncTask<List<NoteField>, Void, String> {
        ProgressDialog pd;
        String response1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving....");
            pd.setCancelable(false);
            pd.show();
        }

        @SuppressWarnings("unchecked")
        @SafeVarargs
        @Override
        protected final String doInBackground(List<NoteField>... params) {
            // Posts thisNote with the field list, the stored discipline id and the post token. The
            // raw response is returned for onPostExecute.
            response1 = NoteService.answerOtherNote(thisNote, params[0], prefs.getString("disciplineId"), prefs.getString("postToken"), context);

            return response1;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                // Log.i rejects a null message, so logging sits in its own try to keep a null
                // response from stopping the checks below.
                Log.i("answer note result", s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (s != null && !s.equalsIgnoreCase("")) {
                // A non-empty response is taken as the note id, with quotes removed: the response
                // "\"105\"" sets otherNoteId to "105".
                otherNoteId = s.replace("\"", "");


                // With AsyncTask's default serial executor, validateNote's background call ends
                // before the getCreatedNote started just below begins its fetch.
                if (status.equalsIgnoreCase("reviewed")) {
                    new validateNote().execute(thisNote);

                }
                new getCreatedNote().execute();

            } else {
                // A null or empty response means the save failed. State is left unchanged so the
                // user can try again.
                Msg.Dialog("Error saving note...", context);
            }
        }
    }

    /**
     * eSigning notes
     */
    private class eSignNote extends AsyncTask<OtherNote, Void, Boolean> {
        ProgressDialog pd;
        String response1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Signing note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(OtherNote... params) {
            // The regex removes every run of non-letter characters, so "\"success\"\n" becomes
            // "success". The comparison is case-sensitive.
            String response = NoteService.eSignOtherNote(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", response);
            response1 = response;
            if (response.replaceAll("\\P{L}+", "").equals("success")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();
            try {
                if (result) {
                    Msg.Dialog("Admission Packet successfully e-signed.", context);
                    // On success the note is refreshed, and refreshNote re-applies the signed
                    // state to the menu and touch handling.
                    new refreshNote().execute();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // On failure the server's raw response text is shown as the message.
                    builder.setMessage(response1);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new MaterialDialog.Builder(context)
                        .title("Something went wrong")
                        .content("Unable to esign note")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .show();
            }

        }
    }

    private class PatientEsign extends AsyncTask<OtherNote, Void, Boolean> {
        String response1;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving....");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(OtherNote... params) {

            // Reads back the signature image that eSignDialog's submit handler stored for this
            // patient, then sends it with the note.
            Bitmap sign = FileData.getImage("signature_" + patientId + ".png", "signature", context);
            response1 = NoteService.patientSignOtherNote(sign, params[0], prefs.getString("postToken"), context);

            // Success is the same letters-only "success" check used by eSignNote.
            return response1.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            pd.dismiss();

            if (isSuccessful) {
                // The reload goes through getCreatedNote, which also re-points thisNote at the
                // fresh server copy.
                new getCreatedNote().execute();

            } else {
                Msg.Dialog(response1, context);
            }

        }
    }


    /**
     * Same fetch and display rules as getCreatedNote, with two differences: thisNote is not
     * re-pointed at the new result, and a null result leaves the screen unchanged instead of
     * loading the template.
     */
    private class refreshNote extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Uses the same ids as getCreatedNote. An exception is only logged and leaves
                // createNotes unchanged.
                createNotes = NoteService.getOtherNote(prefs.getString("agencyID"), userId, otherNoteId, episodeId, noteTemplateId, visitDate, prefs.getString("userToken"), AdmissionPacketsActivity.this);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            swipeLayout.setRefreshing(false);

            try {
                if (createNotes != null) {
                    pb.setVisibility(View.GONE);

                    if (!createNotes.getNoteId().equalsIgnoreCase("null")) {
                        mergedHtml = new StringBuilder();
                        notesSelection.setVisibility(View.INVISIBLE);
                        noteStatus.setVisibility(View.VISIBLE);
                        visitDateTv.setVisibility(View.VISIBLE);


                        // Unlike getCreatedNote, this path does not assign thisNote, so later
                        // saves and signatures keep using the earlier object.
                        mergedHtml.append(createNotes.getNoteTemplate());
                        Log.i("template", createNotes.getNoteTemplate());

                        note.loadDataWithBaseURL("file:///android_asset/", "<html>\n" +
                                "<style type=\"text/css\">\n" +
                                ".error {\n" +
                                "    border: firebrick 2px solid !important;\n" +
                                "}</style>" + Note.addJavascript(createNotes.getNoteTemplate(), context) + "</html>", "text/html", "utf-8", null);
                        note.setOnTouchListener(null);
                        note.setOnLongClickListener(null);
                        note.setWebViewClient(new WebViewClient());
                        getSupportActionBar().setTitle((createNotes.getNoteLabel() != null) ? createNotes.getNoteLabel() : "Admission Packet");
                        noteId = createNotes.getNoteId();
                        visitNoteId = createNotes.getNoteId();
                        visitDateTv.setText("Visit Date: " + createNotes.getVisitDate());

                        Log.i("user ids", prefs.getString("userID") + " " + userId);

                        // Same ownership rule as getCreatedNote: a different stored userID makes
                        // the note read-only and disables the menu.
                        if (!prefs.getString("userID").equals(userId)) {

                            if (createNotes.getStatus().equalsIgnoreCase("Signed") || (createNotes.getSignedBy() != null && !createNotes.getSignedBy().equals("null"))) {
                                noteStatus.setText("Signed by " + createNotes.getSignedBy());
                            }

                            if (createNotes.getStatus().equalsIgnoreCase("Reviewed")) {
                                noteStatus.setText("Validated");
                            }
                            if (createNotes.getStatus().equalsIgnoreCase("In Progress")) {
                                noteStatus.setText("In Progress");
                            }
                            note.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        note.loadUrl("javascript:disableInput()");
                                    }
                                    return false;
                                }
                            });

                            isEnabled = false;
                            invalidateOptionsMenu();

                        } else {
                            isEnabled = true;
                            invalidateOptionsMenu();

                            note.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        note.loadUrl("javascript:enableInput()");
                                    }
                                    return false;
                                }
                            });

                            // Signed state is applied as in getCreatedNote. After a successful
                            // e-sign this hides validate and save.
                            if (createNotes.getStatus().equals("Signed") || (createNotes.getSignedBy() != null && !createNotes.getSignedBy().equals("null"))) {
                                isSigned = true;
                                hasCreatedNote = true;
                                invalidateOptionsMenu();
                                noteStatus.setText("Signed by " + createNotes.getSignedBy());
                                note.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            note.loadUrl("javascript:disableInput()");
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                isSigned = false;
                                invalidateOptionsMenu();

                                note.setOnTouchListener(null);
                                note.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            note.loadUrl("javascript:enableInput()");
                                        }
                                        return false;
                                    }
                                });

                            }

                            // As in getCreatedNote, Reviewed and In Progress override the signed
                            // result and remove the touch listener.
                            if (createNotes.getStatus().equalsIgnoreCase("Reviewed")) {
                                noteStatus.setText("Validated");
                                hasCreatedNote = true;
                                isReviewed = true;
                                isSigned = false;
                                note.setOnTouchListener(null);
                                invalidateOptionsMenu();

                            }
                            if (createNotes.getStatus().equals("In Progress")) {
                                noteStatus.setText("In Progress");
                                isReviewed = false;
                                isSigned = false;
                                hasCreatedNote = true;
                                note.setOnTouchListener(null);
                                invalidateOptionsMenu();
                            }

                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while applying the refreshed note shows this dialog, and closing it
                // finishes the activity.
                new MaterialDialog.Builder(context)
                        .title("Something went wrong")
                        .content("Unable to refresh note")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .show();
            }

        }
    }


    /**
     * Un-signing notes
     */
    private class unSignNote extends AsyncTask<VisitNote, Void, Boolean> {
        ProgressDialog pd;
        String response1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Unsigning note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {

            // Sends the VisitNote built in unSignDialog with the post token. Success uses the same
            // letters-only "success" test.
            String response = NoteService.unSignNote(params[0], prefs.getString("postToken"), context);
            response1 = response;
            Log.w("Response result", response);
            if (response.replaceAll("\\P{L}+", "").equals("success")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();

            try {
                if (result) {
                    Msg.Dialog("Admission Packet successfully unsigned.", context);
                    // Inputs are re-enabled in the current page right away; refreshNote then
                    // reloads the note and resets flags and listeners from the server state.
                    note.loadUrl("javascript:enableInput()");
                    new refreshNote().execute();


                } else {
                    // On failure the server's response text is shown as is.
                    Msg.Dialog(response1, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new MaterialDialog.Builder(context)
                        .title("Something went wrong")
                        .content("Unable to unsign note")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .show();
            }

        }
    }

    /**
     * Validating note
     */
    private class validateNote extends AsyncTask<OtherNote, Void, Boolean> {
        String response1;

        @Override
        protected Boolean doInBackground(OtherNote... params) {
            try {
                // Validation uses the user token, not the post token that the other write calls
                // use. Any exception counts as a failed validation.
                String response = NoteService.validateOtherNote(params[0], prefs.getString("userToken"), context);

                if (response != null) {
                    response1 = response;
                    return response.replaceAll("\\P{L}+", "").equals("success");


                } else {
                    return null;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                // On failure the server message is shown twice: as a dialog and as a snackbar
                // anchored on the save button.
                if (!result) {
                    Msg msg = new Msg();
                    Msg.Dialog(response1, context);
                    msg.SnackbarMessage(response1, save);
                } else {
                    // On success the reviewed flag and status are set at once, so the sign actions
                    // appear before the reload finishes.
                    isReviewed = true;
                    invalidateOptionsMenu();
                    status = "Reviewed";
                    new getCreatedNote().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new MaterialDialog.Builder(context)
                        .title("Something went wrong")
                        .content("Unable to validate note")
                        .positiveText("Close")
                        .positiveColorRes(R.color.colorAccent)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }

                        })
                        .show();
            }


        }
    }


    /**
     * JavascriptInterface - for getting and saving note values.
     */

    private class MyJavaScriptInterface {

        /**
         * Stored at construction, but the callbacks below use the activity's own fields instead.
         */
        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getHtml(String html) {
            // Only logs the page HTML it receives; nothing is kept.
            Log.v("html content ", html);
        }

        @JavascriptInterface
        public void getInputIdAndValue(String info) {
            // Expects JSON such as {"inputs":[{"fieldName":"bp","fieldValue":"120/80"}]}. A
            // JSONException anywhere stops the save, and nothing is sent.
            List<NoteField> forms = new ArrayList<>();
            JSONArray array;


            try {
                JSONObject obj = new JSONObject(info);
                array = obj.getJSONArray("inputs");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    NoteField field = new NoteField();
                    // Inputs with an empty fieldName are skipped. The rest carry the current
                    // noteId, user, agency and status.
                    if (!jsonObject.getString("fieldName").equals("")) {
                        field.setFieldName(jsonObject.getString("fieldName"));
                        field.setFieldValue(jsonObject.getString("fieldValue"));
                        field.setNoteId(noteId);
                        field.setUserId(userId);
                        field.setAgencyId(agencyId);
                        field.setStatus(status);
                        forms.add(field);
                    }

                }
                // An otherNoteId of "-1" means no note exists yet, so a new OtherNote is built
                // from the template id, page "1" and the packet's visit plan date. Otherwise the
                // thisNote loaded earlier is reused, and only its status, user, agency and episode
                // are updated.
                if (!otherNoteId.equalsIgnoreCase("-1".replace(" ", ""))) {
                    thisNote.setStatus(status);
                    thisNote.setUserId(userId);
                    thisNote.setAgencyId(agencyId);
                    thisNote.setEpisodeId(episodeId);
                } else {

                    thisNote = new OtherNote();
                    thisNote.setStatus(status);
                    thisNote.setUserId(userId);
                    thisNote.setAgencyId(agencyId);
                    thisNote.setEpisodeId(episodeId);
                    thisNote.setOtherNoteId(otherNoteId);
                    thisNote.setNoteTemplateId(noteTemplateId);
                    thisNote.setNoteTemplatePageNo("1");
                    thisNote.setVisitDate(selectedVisitNote.getVisitPlanDate());
                }
                // This callback arrives on WebView's bridge thread, and the save itself runs in
                // answerNote.
                new answerNote().execute(forms);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @JavascriptInterface
        public void getValidation(String validation) {
            // The argument is a count of failing fields as text. Any non-zero count shows the
            // required-fields message and leaves thisNote untouched.
            if (Integer.parseInt(validation) != 0) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(context);
                builder.setMessage("Please check for required fields...");
                builder.setNeutralButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                Log.d("Not Validated", validation);
            } else {
                // Zero failures marks thisNote and the shared status as Reviewed for the save that
                // follows.
                thisNote.setAgencyId(agencyId);
                thisNote.setUserId(userId);
                thisNote.setStatus("Reviewed");
                status = "Reviewed";
                Log.d("Validated", validation);
            }
        }

    }



    /**
     * Calendar Picker - for e-signing notes
     */
    private class pickDate implements View.OnTouchListener {
        /**
         * Only a touch-up opens the picker. Other touch events return true, so they are consumed
         * and do not reach the EditText.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                View view = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
                datePicker = (DatePicker) view.findViewById(R.id.datePicker);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);

                // The picker always opens on today's date, not on the date already in the field.
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);
                datePicker.updateDate(year, month, day);

                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // DatePicker months are zero-based, and CalendarUtils.parseDate receives
                        // them that way, in month, day, year order.
                        eSignDate.setText(CalendarUtils.parseDate(datePicker.getMonth(), datePicker.getDayOfMonth(), datePicker.getYear()));
                        eSignDate.refreshDrawableState();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
                AlertDialog dialog = builder.show();

                return false;
            }
            return true;
        }

    }

    /**
     * Note Adapter - unused
     */
    private class NoteAdapter extends BaseAdapter {

        /**
         * Holds its own context and list, separate from the activity's fields of the same names.
         */
        Context context;
        List<Note> noteTypes;

        private NoteAdapter(Context context, List<Note> noteLabels) {
            this.context = context;
            this.noteTypes = noteLabels;
        }

        @Override
        public int getCount() {
            return noteTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return noteTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, because Note items carry no numeric id that this adapter
            // uses.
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
         * A new row is inflated on every call, because convertView is not passed in. Each row
         * shows only the note label.
         */
        private View getCustomView(int position, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.custom_listview_item_with_two_lines, parent, false);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setText(noteTypes.get(position).getNoteLabel());

            return view;
        }
    }


}
