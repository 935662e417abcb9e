/*
 * Shows the visit note for one visit plan as HTML in a WebView and lets the user create, save,
 * validate, e-sign, unsign or change its type through a note web service. getCreatedNote fetches
 * the note pages. When a note exists, it merges their HTML into the WebView and sets the ownership
 * and status flags that onPrepareOptionsMenu reads; when none exists, getNoteTypes fills the
 * spinner, and picking an entry runs getNoteTemplate. Every save goes through the page's own
 * script: loading "javascript:getInputIdAndValue()" makes the page call back
 * AndroidFunction.getInputIdAndValue with a JSON dump of its inputs. That callback either stores
 * the dump in SecurePreferences (on a timer tick or while offline) or turns it into NoteField rows
 * for answerNote. The shared flags isTimer, justBooted and connection, and the literal "null" in
 * noteId, decide which path each callback takes.
 */
package centric.noteefied.com.centric.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;
import centric.noteefied.com.centric.object.Note;
import centric.noteefied.com.centric.object.NoteField;
import centric.noteefied.com.centric.object.PatientVisitNote;
import centric.noteefied.com.centric.object.VisitNote;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.CalendarUtils;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitNoteActivity extends AppCompatActivity {

    Toolbar toolbar;
    Spinner noteType;
    WebView note;
    Button save, cancel;
    LinearLayout notesSelection;
    EditText eSignDate;
    ProgressBar pb;

    Context context;
    NoteAdapter adapter;

    /**
     * noteTypes is replaced whole by getNoteTypes, noteTemplates by getNoteTemplate and
     * createNotes by getCreatedNote; the ids for signing, validating and saving are always read
     * from index 0 of createNotes.
     */
    List<Note> noteTypes;
    List<Note> noteTemplates;
    List<VisitNote> createNotes;

    String isFromList;
    String visitPlanId;
    String patientId;
    String visitDate;
    String agencyId;
    String userToken;
    String userId;
    /**
     * Holds the literal text "null" when the visit has no note yet, so the checks below compare
     * against that string rather than against a Java null.
     */
    String noteId;
    String noteTemplateId;
    String patientNameText;

    String status;
    /**
     * Filled from the first created note and compared with the stored progress date to decide
     * whether the server copy changed after the progress was saved locally.
     */
    String lastUpdateDate = "";
    /**
     * Keys the locally stored progress as "storedProgress" + visitNoteId and "storedProgressDate"
     * + visitNoteId. Until getCreatedNote sets it, Java string concatenation turns the null into
     * the text "null" inside the key.
     */
    String visitNoteId;

    TextView noteStatus, visitDateTv;

    /**
     * isEnabled, hasCreatedNote, isReviewed and isSigned are read only by onPrepareOptionsMenu, so
     * every change to them is followed by invalidateOptionsMenu.
     */
    Boolean canSign = false;
    Boolean isReviewed = false;
    Boolean isSigned = false;
    Boolean isEnabled = false;
    Boolean hasCreatedNote = false;
    /**
     * Set only by the change-type dialog; afterwards the save action also sends a changeNote
     * request for the existing note.
     */
    Boolean forNoteChange = false;
    /**
     * When true, the next page callback only stores the values locally and then resets the flag,
     * so each request made with it set produces exactly one local store.
     */
    Boolean isTimer = false;
    /**
     * Stays true until stored progress has been submitted, or a new note is created, so the
     * restore-from-storage path runs at most once per screen.
     */
    Boolean justBooted = true;

    PatientVisitNote selectedVisitNote;
    Timer t;
	/**
	 * Makes the page-load restore in onProgressChanged fire only once; the loops in the callback
	 * declare their own counter and leave this field alone.
	 */
	int counter = 0;

    // Network Checker
	Merlin merlin;
	/**
	 * Set to -1 after a save was stored while offline and reset to 0 when an online save is built;
	 * onConnect resubmits only in the -1 state.
	 */
	int connection = 0;

    StringBuilder mergedHtml;

    /**
     * Name of the preference store that also holds userID, userToken, postToken and agencyID,
     * which the tasks below read.
     */
    private static final String USERPREFERENCES = "userPreferences";
    private SecurePreferences prefs;

    /**
     * Only copied from the extras or the saved state and written back in onSaveInstanceState.
     */
    String isViewable;

	SwipeRefreshLayout swipeLayout;
	AVLoadingIndicatorView auto_save;
	LinearLayout auto_save_container;
    
    DatePicker datePicker;
    
    @SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_note);
        context = this;

        // For saving progress
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

		auto_save_container = (LinearLayout) findViewById(R.id.auto_save_container);

        auto_save = (AVLoadingIndicatorView) findViewById(R.id.auto_save);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noteType = (Spinner) findViewById(R.id.spnNoteLabel);
        note = (WebView) findViewById(R.id.wvNote);
        save = (Button) findViewById(R.id.btnSave);
        cancel = (Button) findViewById(R.id.btnCancel);
        notesSelection = (LinearLayout) findViewById(R.id.llSpinner);
        pb = (ProgressBar) findViewById(R.id.pbLoading);
        noteStatus = (TextView) findViewById(R.id.tvNoteStatus);
        visitDateTv = (TextView) findViewById(R.id.tvVisitDate);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        createNotes = new ArrayList<VisitNote>();
        noteTypes = new ArrayList<Note>();
        noteTemplates = new ArrayList<Note>();

        // Selection, status and date stay hidden until getCreatedNote decides whether a note
        // exists.
        notesSelection.setVisibility(View.INVISIBLE);
        noteStatus.setVisibility(View.GONE);
        visitDateTv.setVisibility(View.GONE);
        setTitle("Loading.....");
        
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh reloads the note; getCreatedNote checks isRefreshing so it shows no
        // second progress dialog over the swipe spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
		        new getCreatedNote().execute();
	        }
        });
        swipeLayout.setColorSchemeResources(R.color.colorAccent);

        // Reading the mode from the saved state first keeps the same branch after a configuration
        // change, when the intent might not match what was restored.
        if(savedInstanceState != null)
            isFromList = savedInstanceState.getString("isFromList");
        else
            isFromList = getIntent().getStringExtra("isFromList");

        // Boolean.parseBoolean is true only for "true" in any case; a missing or other value takes
        // the second branch.
        if(Boolean.parseBoolean(isFromList)){

            if(savedInstanceState != null){
                selectedVisitNote = (PatientVisitNote) savedInstanceState.getSerializable("visitNote");
                patientId = savedInstanceState.getString("patientId");
                agencyId = savedInstanceState.getString("agencyId");
                userId = savedInstanceState.getString("userId");
            } else {
                selectedVisitNote = (PatientVisitNote) getIntent().getSerializableExtra("visitNote");
                patientId = getIntent().getStringExtra("patientId");
                agencyId = getIntent().getStringExtra("agencyId");
                userId = getIntent().getStringExtra("userId");
            }

            // A visit note id of "0" marks a note not yet created, so the logged-in user from
            // preferences becomes the author; otherwise the note's own user id is used. Ids other
            // than "0" must be numeric, since the second test parses them.
            if(selectedVisitNote.getVisitNoteId().equalsIgnoreCase("0") || Integer.parseInt(selectedVisitNote.getVisitNoteId()) == 0)
                userId = prefs.getString("userID");
            else
                userId = selectedVisitNote.getUserId();

            Log.i("selected user id", selectedVisitNote.getUserId());
            Log.i("selected user id1", userId);

            // In list mode the token comes from preferences; in the other mode it comes from the
            // extras or saved state.
            userToken = prefs.getString("userToken");
            visitDate = selectedVisitNote.getVisitDate();
            visitPlanId = selectedVisitNote.getVisitPlanId();

        } else {

            if(savedInstanceState != null) {

                patientId = savedInstanceState.getString("patientId");
                agencyId = savedInstanceState.getString("agencyId");
                userId = savedInstanceState.getString("userId");
                userToken = savedInstanceState.getString("userToken");
                visitDate = savedInstanceState.getString("visitDate");
                visitPlanId = savedInstanceState.getString("visitPlanId");
                isViewable = savedInstanceState.getString("isViewable");
                patientNameText = savedInstanceState.getString("patientName");

            } else {

                patientId = getIntent().getStringExtra("patientId");
                agencyId = getIntent().getStringExtra("agencyId");
                userId = getIntent().getStringExtra("userId");
                visitDate = getIntent().getStringExtra("visitDate");
                visitPlanId = getIntent().getStringExtra("visitPlanId");
                userToken = getIntent().getStringExtra("userToken");
                isViewable = getIntent().getStringExtra("isViewable");
                patientNameText = getIntent().getStringExtra("patientName");

            }
        }

        auto_save.setIndicator(new LineScalePulseOutRapidIndicator());
        // The task's onPostExecute runs on the main thread, which is busy with onCreate, so the
        // WebView clients and bridge set below are in place before any HTML loads.
        new getCreatedNote().execute();

		note.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
                // Progress 100 means the page finished loading. Only then can the page script
                // answer, and stored progress is replayed just once, only while justBooted and
                // only when something is stored for this note.
                if (progress == 100) {
					// Handles the auto update
					if(counter == 0 && visitNoteId != null && prefs.getString("storedProgress" + visitNoteId) != null && justBooted) {
						counter++;
						note.loadUrl("javascript:getInputIdAndValue()");
						// Every NoteField built from the answer carries this status to the server.
						status = "In Progress";
					}
				}
			}
		});

        // Page scripts reach the methods marked @JavascriptInterface through the global object
        // AndroidFunction.
        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        note.addJavascriptInterface(mjsi, "AndroidFunction");
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        note.getSettings().setDisplayZoomControls(false);
        note.getSettings().setBuiltInZoomControls(true);
        note.getSettings().setJavaScriptEnabled(true);

        noteType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new selection discards merged HTML from earlier pages and loads the chosen
                // template, passing its template id and page number as the task's two parameters.
                mergedHtml = new StringBuilder();
                noteTemplateId = noteTypes.get(position).getNoteTemplateId();
                Log.v("Page no: ", noteTypes.get(position).getPageNo() +" "+noteTypes.get(position).getNoteTemplateId());
                
                // Rebuilds the menu, since the template task's result changes hasCreatedNote.
                invalidateOptionsMenu();
                new getNoteTemplate().execute(noteTypes.get(position).getNoteTemplateId(), noteTypes.get(position).getPageNo());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

		// These callbacks fire only between bind in onResume and unbind in onPause.
		merlin = new Merlin.Builder().withConnectableCallbacks().withDisconnectableCallbacks().build(context);

		merlin.registerDisconnectable(new Disconnectable() {
			@Override
			public void onDisconnect() {
			    Toast.makeText(context, "Connection lost", Toast.LENGTH_SHORT).show();
			}
		});

		merlin.registerConnectable(new Connectable() {
			@Override
			public void onConnect() {
				// A reconnect resubmits only when a save was parked offline; without this test
				// every reconnect would post the page again.
				if(connection == -1) {
					if(Check.isNetworkAvailable(context)) {
						// Saves pending on back online
						Toast.makeText(context, "Connection is back.", Toast.LENGTH_SHORT).show();
						note.loadUrl("javascript:getInputIdAndValue()");
						status = "In Progress";
					}
				}
			}
		});

		// The task runs immediately and then every 10000 ms on the timer's own thread, so it hops
		// to the UI thread before touching the WebView. It stores progress locally only once a
		// real note id exists, because isTimer sends the page's answer to preferences rather than
		// to the server.
		t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (noteId != null) {
							if (!noteId.equalsIgnoreCase("null")) {
								isTimer = true;
								note.loadUrl("javascript:getInputIdAndValue()");
							}
						}
					}
				});
			}
		}, 0, 10000);


    }

    @Override
    public void onBackPressed() {
        // isTimer routes the page's answer into local storage. loadUrl returns at once, so the
        // answer arrives later through runOnUiThread. The timer is nulled so onDestroy does not
        // cancel it twice.
        isTimer = true;
        note.loadUrl("javascript:getInputIdAndValue()");
        finish();
        t.cancel();
        t = null;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visit_note, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Every action is greyed out unless isEnabled, which getCreatedNote sets when the
        // logged-in user owns the note or when no note exists yet.
        menu.findItem(R.id.action_esign).setEnabled(isEnabled);
        menu.findItem(R.id.action_validate).setEnabled(isEnabled);
        menu.findItem(R.id.action_save).setEnabled(isEnabled);
        menu.findItem(R.id.action_unsign).setEnabled(isEnabled);
        menu.findItem(R.id.action_change).setEnabled(isEnabled);

        // For example, with a created note that is reviewed but not signed, e-sign, validate, save
        // and change are shown and unsign is hidden; once signed, only e-sign and unsign can
        // remain.
        if (hasCreatedNote){
            menu.findItem(R.id.action_change).setVisible(true);
            menu.findItem(R.id.action_validate).setVisible(true);
            menu.findItem(R.id.action_validate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (isReviewed){
                menu.findItem(R.id.action_esign).setVisible(true);
            } else {
                menu.findItem(R.id.action_esign).setVisible(false);
            }

            if (isSigned) {
                menu.findItem(R.id.action_unsign).setVisible(true);
                menu.findItem(R.id.action_validate).setVisible(false);
                menu.findItem(R.id.action_save).setVisible(false);
                menu.findItem(R.id.action_change).setVisible(false);

            }else {
                menu.findItem(R.id.action_unsign).setVisible(false);
                menu.findItem(R.id.action_validate).setVisible(true);
                menu.findItem(R.id.action_save).setVisible(true);
                menu.findItem(R.id.action_change).setVisible(true);
            }

        } else {

            menu.findItem(R.id.action_change).setVisible(false);
            menu.findItem(R.id.action_esign).setVisible(false);
            menu.findItem(R.id.action_unsign).setVisible(false);
            menu.findItem(R.id.action_validate).setVisible(false);
            // Without a created note, validate is moved off the action bar as well as hidden.
            menu.findItem(R.id.action_validate).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // Same local store as the back key, then the timer is stopped before the screen
            // closes.
            case android.R.id.home: //handle back button
            	isTimer = true;
                note.loadUrl("javascript:getInputIdAndValue()");
				t.cancel();
				t = null;
                finish();
                break;

            case R.id.action_save:

                // An existing note is saved by asking the page for its values. Without one, the
                // first save creates the note from the chosen template, and clearing justBooted
                // stops the stored-progress restore from running on the reload that follows.
                if (!noteId.equalsIgnoreCase("null")){
                    note.loadUrl("javascript:getInputIdAndValue()");
                    status = "In Progress";
                } else {
                    justBooted = false;
                    VisitNote note = new VisitNote();
                    note.setTemplateId(noteTemplateId);
                    note.setVisitPlanId(visitPlanId);
                    note.setUserId(userId);
                    note.setAgencyId(agencyId);
                    new createNewNote().execute(note);
                }

                // After a confirmed type change, saving also swaps the template of the existing
                // note, keeping its visit note id and note id.
                if (forNoteChange){
                    VisitNote note = new VisitNote();
                    note.setVisitNoteId(visitNoteId);
                    note.setTemplateId(noteTemplateId);
                    note.setNoteId(noteId);
                    note.setUserId(userId);
                    note.setAgencyId(agencyId);
                    new changeNote().execute(note);
                }

                break;

            case R.id.action_validate:

                // The page answers through getValidation with the count of failing required
                // fields.
                note.loadUrl("javascript:getValidationErrors()");

                break;

            case R.id.action_esign:
                eSignDialog();
                break;

            case R.id.action_clinical_pathways:
                Intent intent = new Intent(context, ClinicalInstructionsActivity.class);
                intent.putExtra("visitPlanId", visitPlanId);
                startActivity(intent);
                break;
            
            case R.id.action_change:
                // Confirming sets forNoteChange and reloads the note types, which brings back the
                // spinner and hides the note-specific actions.
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                builder2.setTitle("Changing the note type will overwrite the note that has already been created for this visit.");
                builder2.setMessage("Do you want to proceed and overwrite the existing note?");
                builder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
			            setTitle("Loading...");
			            forNoteChange = true;
			            new getNoteTypes().execute();
	                }
                });

                builder2.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
                });
                builder2.show();

                break;
            
            case R.id.action_unsign:
                unSignDialog();
                break;

            default:
                break;
        }
        
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

	    // Network callbacks are bound only while the screen is in the foreground.
	    merlin.bind();
    }

    @Override
    protected void onPause() {
        super.onPause();

	    merlin.unbind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back and home paths cancel and null the timer themselves, so it may already be gone
        // here.
        if (t != null)
            t.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both start modes are saved together. In the non-list mode visitNote is null, and in list
        // mode several of the strings are.
        outState.putString("isFromList", isFromList);
        outState.putSerializable("visitNote", selectedVisitNote);
        outState.putString("patientId", patientId);
        outState.putString("agencyId", agencyId);
        outState.putString("userId", userId);
        outState.putString("userToken", userToken);
        outState.putString("visitDate", visitDate);
        outState.putString("visitPlanId", visitPlanId);
        outState.putString("isViewable", isViewable);
        outState.putString("patientName", patientNameText);
        super.onSaveInstanceState(outState);
    }

    public void eSignDialog(){

        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        final String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_esign, null);
        final EditText pin = (EditText) dialogLayout.findViewById(R.id.etPin);
        // Kept in a field so pickDate can write the chosen date into the same box.
        eSignDate = (EditText) dialogLayout.findViewById(R.id.etDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        builder.setCancelable(false);

        // The sign date is fixed to the visit date and cannot be edited here.
        eSignDate.setText(visitDate);
        eSignDate.setEnabled(false);

        builder.setPositiveButton("Sign Note", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {

                if(TextUtils.isEmpty(eSignDate.getText().toString())) {
			        eSignDate.setError("Required field!");
			        canSign = false;
		        } else {
			        canSign = true;
		        }

                if(TextUtils.isEmpty(pin.getText().toString())) {
                    pin.setError("Required field!");
	                canSign = false;
                } else {
	                canSign = true;
                }

                // The request signs the visit note held in the first created note, with the pin,
                // date, device address, user and agency.
                if(canSign) {
                    VisitNote note = new VisitNote();
                    note.setVisitNoteId(createNotes.get(0).getVisitNoteId());
                    note.setPin(pin.getText().toString());
                    note.setSignDate(eSignDate.getText().toString());
                    note.setIpAddress(ip);
                    note.setUserId(userId);
                    note.setAgencyId(agencyId);
                    new esignNote().execute(note);
                }

	        }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {

	        }
        });

        builder.show();
    }

    public void unSignDialog(){

        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        // Same little-endian unpacking as in eSignDialog; the address goes with the unsign
        // request.
        final String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Unsign Note");
        builder.setMessage("This will remove your signature from this note. Continue?");

        builder.setPositiveButton("Unsign Note", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
                // Unsigning targets the first created note's visit note id, like signing.
                VisitNote note = new VisitNote();
                note.setVisitNoteId(createNotes.get(0).getVisitNoteId());
                note.setIpAddress(ip);
                note.setUserId(userId);
                note.setAgencyId(agencyId);
		        new unSignNote().execute(note);
	        }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {

	        }
        });

        builder.show();

    }

    /**
     * Sends the note's field values to the server; on first load it
     * submits the locally stored progress instead.
     */
    private class answerNote extends AsyncTask<List<NoteField>, Void, Boolean>{

        /**
         * response is kept so a failed save can show the server's text in onPostExecute.
         */
        ProgressDialog pd;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(context);
            // Uses the same test as onPostExecute, so the message matches the path the result will
            // take.
            if(justBooted && prefs.getString("storedProgress" + visitNoteId) != null)
                pd.setMessage("Retrieving saved progress.");
            else
                pd.setMessage("Saving....");
	        pd.setCancelable(false);
	        pd.show();
        }

        @Override
        protected Boolean doInBackground(List<NoteField>... params) {

            // Posting uses postToken, while the fetch tasks below use userToken.
            response = NoteService.answerNote(params[0], prefs.getString("postToken"), context);

            // "\\P{L}+" removes every run of non-letters, so "\"success\"" or "success\n" count as
            // success, but "Success" does not, since the comparison is case-sensitive.
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            
            pd.dismiss();
            
            if (aBoolean) {

                // After a restore, the note is reloaded at once to show the restored values, and
                // justBooted is cleared so later saves take the normal path with its confirmation.
                if(justBooted && prefs.getString("storedProgress" + visitNoteId) != null) {
                    new getCreatedNote().execute();
                    justBooted = false;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Visit note saved!");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new getCreatedNote().execute();
                        }
                    });
                    builder.show();
                }

                // Removing the stored copy after any successful post stops the same progress from
                // being offered again; on failure it is kept for a later attempt.
                clearStoredProgress();

            } else {

                // The server's reply text is passed on unchanged.
                Msg.Dialog(response, context);
            }
        }
    }

	/**
	 * Every method here is called by page script on the WebView's bridge thread, not on the UI
	 * thread.
	 */
	public class MyJavaScriptInterface {
		Context mContext;

	    MyJavaScriptInterface(Context c) {
            mContext = c;
        }
        
        @JavascriptInterface
        public void getHtml (String html) {
            // Only logs what the page sends.
            Log.v("html content ", html);
        }

        @JavascriptInterface
        public void getInputIdAndValue (final String result) {
	        // The page calls in on the WebView's bridge thread; the work below shows dialogs and
	        // toasts and starts tasks, so it runs on the UI thread.
	        runOnUiThread(new Runnable() { @Override public void run() {
	        // One answer takes exactly one of three paths: a local store for timer and back
	        // requests, a local store plus an offline mark, or building fields and posting them.
	        Log.d("result", result);
	        System.out.println("UPDATE: " + justBooted + " " + prefs.getString("storedProgress" + visitNoteId));
	        if(isTimer) {

		        // The stored date lets a later restore compare itself with the server's last
		        // update date.
		        prefs.put("storedProgress" + visitNoteId , result);
		        prefs.put("storedProgressDate" + visitNoteId, DateTime.now().toString());
                isTimer = false;

	        } else if(!Check.isNetworkAvailable(mContext)){

		        prefs.put("storedProgress" + visitNoteId , result);
		        prefs.put("storedProgressDate" + visitNoteId, DateTime.now().toString());
		        // Marks the save as pending so the onConnect callback asks the page again once the
		        // network returns.
		        connection = -1;

		        Toast.makeText(mContext, "You're offline, save pending!", Toast.LENGTH_LONG).show();

	        } else {

                final List<NoteField> noteField = new ArrayList<>();
                try {

                    String DATE_UPDATE = "";
                    JSONObject obj;
                    connection = 0;
                    boolean BOOTEDNOTFROMCURRENT = false;
                    // On the first answer after opening with stored progress, the page's live
                    // result is ignored and the stored JSON and its date are used instead.
                    if(justBooted && prefs.getString("storedProgress" + visitNoteId) != null) {
                        obj = new JSONObject(prefs.getString("storedProgress" + visitNoteId));
                        DATE_UPDATE = prefs.getString("storedProgressDate" + visitNoteId);
	                    BOOTEDNOTFROMCURRENT = true;
                    }
                    else {
                        obj = new JSONObject(result);
                    }

	                // Returns true if modified
	                if(BOOTEDNOTFROMCURRENT && lastUpdateDate != null) {
		                Log.d("Dates to be compared:\n", "Last Update Date: " + lastUpdateDate + "  \nStored Update Date: " + DATE_UPDATE + " \nRESULT: " + CentricApplication.checkDateTime(lastUpdateDate, DATE_UPDATE));
	                }

	                // When the server copy changed after the local save, the user chooses whether
	                // the stored values overwrite it; otherwise the values are posted directly.
	                if(BOOTEDNOTFROMCURRENT && CentricApplication.checkDateTime(lastUpdateDate, DATE_UPDATE)){

		                // A final copy is needed because the dialog callback can only capture
		                // effectively final locals.
		                final JSONObject finalObj = obj;
		                new MaterialDialog.Builder(context)
				                .title("WARNING")
				                .content("Updates were made to this visit note. Do you want to overwrite it with your saved progress?")
				                .positiveText("Yes")
				                .negativeText("No")
				                .positiveColorRes(R.color.colorAccent)
				                .negativeColorRes(R.color.colorAccent)
				                .onPositive(new MaterialDialog.SingleButtonCallback() {
					                @Override
					                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

						                try {

							                // The expected shape is {"inputs":[{"fieldName":...,
							                // "fieldValue":...}, ...]}. Entries with an empty
							                // fieldName are skipped, so three inputs with one
							                // unnamed give two NoteField rows.
							                JSONArray inputArray = finalObj.getJSONArray("inputs");

							                for (int counter = 0; counter < inputArray.length(); counter++) {
								                JSONObject comObj = inputArray.getJSONObject(counter);
								                NoteField note = new NoteField();
								                if (!comObj.getString("fieldName").equals("")) {
									                note.setFieldName(comObj.getString("fieldName"));
									                note.setFieldValue(comObj.getString("fieldValue"));
									                note.setNoteId(noteId);
									                note.setUserId(userId);
									                note.setAgencyId(agencyId);
									                note.setStatus(status);
									                noteField.add(note);
									                Log.v("count", counter + comObj.getString("fieldName"));
								                }
							                }

							                // Only logs the collected field names.
							                for (int x = 0; x < noteField.size(); x++) {
								                Log.v("count", x + noteField.get(x).getFieldName());
							                }

							                // The filled list is handed to answerNote, which
							                // clears the stored progress on success.
							                new answerNote().execute(noteField);
							                materialDialog.dismiss();

						                } catch (JSONException e) {
							                System.out.println(e);
						                }

					                }
				                })
				                .onNegative(new MaterialDialog.SingleButtonCallback() {
					                @Override
					                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Declining deletes the stored copy, so later answers find
                                        // nothing stored and use the page's own values.
                                        clearStoredProgress();
						                dialog.dismiss();
					                }
				                })
				                .show();

	                } else {

		                // Same conversion as the overwrite branch, run at once with the live or
		                // stored JSON chosen above.
		                JSONArray inputArray = obj.getJSONArray("inputs");
		                for (int counter = 0; counter < inputArray.length(); counter++) {
			                JSONObject comObj = inputArray.getJSONObject(counter);
			                NoteField note = new NoteField();
			                if (!comObj.getString("fieldName").equals("")) {
				                note.setFieldName(comObj.getString("fieldName"));
				                note.setFieldValue(comObj.getString("fieldValue"));
				                note.setNoteId(noteId);
				                note.setUserId(userId);
				                note.setAgencyId(agencyId);
				                note.setStatus(status);
				                noteField.add(note);
				                Log.v("count", counter + comObj.getString("fieldName"));
			                }
		                }

		                for (int x = 0; x < noteField.size(); x++) {
			                Log.v("count", x + noteField.get(x).getFieldName());
		                }

		                new answerNote().execute(noteField);

	                }
                } catch (JSONException e) {
                    // A malformed answer or a missing "inputs" array ends here, and nothing is
                    // sent.
                    e.printStackTrace();
                }

	        }
	        }});
        }

        @JavascriptInterface
        public void getValidation (final String errors) {
            runOnUiThread(new Runnable() { @Override public void run() {

            // errors is the page's count as text; any non-zero count stops validation, and zero
            // sends the note to the server.
            if(Integer.parseInt(errors) != 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Please check for required fields...");
                builder.setNeutralButton("", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {

		                }
                });
                builder.show();
                Log.d("Not Validated", errors);

            } else {
                new validateNote().execute();
                Log.d("Validated", errors);
            }
            }});
        }
    }

    private class validateNote extends AsyncTask<String, Void, Boolean>{
        ProgressDialog pd;
        String response;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Validating note...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Validation uses the first created note's visit note id with userToken. An
                // exception becomes false and a null response becomes a null result, both handled
                // as failure below.
                response = NoteService.validateNote(agencyId, createNotes.get(0).getVisitNoteId(), prefs.getString("userToken"), context);
                if (response != null) {
                    return response.replaceAll("\\P{L}+", "").equals("success");
                }

            } catch (Exception e) {
                return false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            pd.dismiss();
            // Both a null and a false result show the server text.
            if(aBoolean == null || !aBoolean) {
                Msg.Dialog(response, context);
            }else{
                // A successful validation marks the note reviewed so e-sign appears, and Ok asks
                // the page for its values, so the fields are re-sent with status "Reviewed".
                isReviewed = true;
                invalidateOptionsMenu();
                status = "Reviewed";
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Note validated!");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note.loadUrl("javascript:getInputIdAndValue()");
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Opens a date picker preset to today on the finger-up event only; every other touch action is
     * consumed by returning true.
     */
    public class pickDate implements View.OnTouchListener{

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if(event.getAction() != MotionEvent.ACTION_UP){
                return true;
            }

            final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
            datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setView(dialogLayout);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayNow = calendar.get(Calendar.DAY_OF_MONTH);

            //set default date to today's date
            datePicker.updateDate(year, month, dayNow);

            builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {

		            // The picker's month, day and year are passed to CalendarUtils.parseDate in
		            // that order; DatePicker months run 0 to 11.
		            eSignDate.setText(CalendarUtils.parseDate(datePicker.getMonth(), datePicker.getDayOfMonth(), datePicker.getYear()));
                    eSignDate.refreshDrawableState();
	            }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();

            // Returning false on the up event lets the field handle the touch as well.
            return false;
        }
    }

    private class esignNote extends AsyncTask<VisitNote, Void, Boolean>{

        ProgressDialog pd;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(context);
            pd.setMessage("Signing note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {

            // Signing posts with postToken, like the other write requests.
            response = NoteService.eSignNote(params[0], prefs.getString("postToken"), context);

            Log.w("Response result", response);
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            pd.dismiss();

            // On success the note is reloaded, which makes it read-only and shows the signer and
            // date.
            if (aBoolean) {
                Msg.Dialog("Visit note successfully e-signed.", context);
                new getCreatedNote().execute();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(response);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On failure the server text is shown and Ok reopens the signing dialog so
                        // the pin can be entered again.
                        eSignDialog();
                    }
                });
                builder.show();
            }
        }
    }

    private class unSignNote extends AsyncTask<VisitNote, Void, Boolean>{

        ProgressDialog pd;
        String response;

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

            response = NoteService.unSignNote(params[0], prefs.getString("postToken"), context);

            Log.w("Response result", response);

            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            pd.dismiss();

            if (aBoolean) {

                Msg.Dialog("Visit note successfully unsigned.", context);
                // Re-enables the page inputs before reloading, since a signed note had them
                // disabled.
                note.loadUrl("javascript:enableInput()");
                new getCreatedNote().execute();

            } else {
                Msg.Dialog(response, context);
            }
        }
    }

    private class createNewNote extends AsyncTask<VisitNote, Void, Boolean>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {

            String response = NoteService.createNewNote(params[0], prefs.getString("postToken"), context);

            Log.w("Response result", response);



            // Same letter-only success test as answerNote.
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pd.dismiss();

            if (aBoolean) {

                Msg.Dialog("Visit note successfully created.", context);
                // A new note starts as "In Progress", and the reload finds its note id, which
                // starts the ten-second local saves.
                status = "In Progress";
                new getCreatedNote().execute();

            } else {
                Msg.Dialog("Failed to create visit note.", context);
            }
        }
    }

    private class changeNote extends AsyncTask<VisitNote, Void, Boolean>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {

            String response = NoteService.changeNote(params[0], prefs.getString("postToken"), context);

            Log.w("Response result", response);

            // Same letter-only success test as answerNote.
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pd.dismiss();

            if (aBoolean) {

                Msg.Dialog("Visit note successfully saved.", context);
                // After a type change the note is again "In Progress", and the reload shows the
                // new template's pages.
                status = "In Progress";
                new getCreatedNote().execute();

            } else {
                Msg.Dialog("Failed to save visit note.", context);
            }
        }
    }

    private class getCreatedNote extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
	        // The progress dialog is skipped while the swipe spinner shows; onPostExecute repeats
	        // the same test before clearing the spinner, so show and dismiss stay paired.
	        if(!swipeLayout.isRefreshing())
                pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Agency comes from preferences here, not from the agencyId field. If the call
                // throws, createNotes keeps its previous list.
                createNotes = NoteService.getCreatedNote(prefs.getString("agencyID"), userId, visitPlanId, patientId, prefs.getString("userToken"), VisitNoteActivity.this);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if(!swipeLayout.isRefreshing())
				pd.dismiss();
			swipeLayout.setRefreshing(false);

			// A null list leaves the screen as it was, with the loading bar still visible.
			if(createNotes != null) {

				pb.setVisibility(View.GONE);

				if (createNotes.size() > 0) {

					// A first entry whose note id is "null" means the visit has no note yet, so
					// the else branch offers note types instead.
					if (!createNotes.get(0).getNoteId().equalsIgnoreCase("null")) {

						mergedHtml = new StringBuilder();
						notesSelection.setVisibility(View.INVISIBLE);
						noteStatus.setVisibility(View.VISIBLE);
						visitDateTv.setVisibility(View.VISIBLE);

                        lastUpdateDate = createNotes.get(0).getLastUpdateDate();

						// Each entry holds one page of the note; their HTML is joined in list
						// order into a single document.
						for (int i = 0; i < createNotes.size(); i++) {
							mergedHtml.append(createNotes.get(i).getHtmlContent());
						}

						// The asset base URL lets relative references in the page resolve to the
						// app's bundled assets, and the .error rule draws a red border on fields
						// the page marks as errors.
						note.loadDataWithBaseURL("file:///android_asset/", "<html>\n" +
								"<style type=\"text/css\">\n" +
								".error {\n" +
								"    border: firebrick 2px solid !important;\n" +
								"}" +
								"</style>" + Note.addJavascript(mergedHtml.toString(), context) + "</html>", "text/html", "utf-8", null);
						// Old listeners from a template view are removed before ownership decides
						// which touch behaviour applies.
						note.setOnTouchListener(null);
						note.setOnLongClickListener(null);
						note.setWebViewClient(new WebViewClient());
						setTitle(createNotes.get(0).getNoteLabel());
						noteId = createNotes.get(0).getNoteId();
						visitNoteId = createNotes.get(0).getVisitNoteId();
						String visitDateTxt = "Visit Date: " + visitDate;
						visitDateTv.setText(visitDateTxt);

						Log.i("user ids", prefs.getString("userID") + " " + userId);
						// Only the logged-in user who owns the note can edit it; anyone else gets
						// a read-only view with the menu disabled.
						if (prefs.getString("userID").equals(userId)) {

							isEnabled = true;
							invalidateOptionsMenu();
							note.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() != MotionEvent.ACTION_UP) {
										return false;
									}
									note.loadUrl("javascript:enableInput()");
									return false;
								}
							});

							// A note counts as signed when its status says so or when signedBy
							// holds a real name, that is neither null nor the text "null". Each
							// tap then disables the page inputs.
							if (createNotes.get(0).getNoteStatus().equals("Signed") || (createNotes.get(0).getSignedBy() != null && !createNotes.get(0).getSignedBy().equals("null"))) {

								isSigned = true;
								hasCreatedNote = true;
								invalidateOptionsMenu();
								noteStatus.setText("Signed by " + createNotes.get(0).getSignedBy() + " on " + createNotes.get(0).getSignDate());
								note.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if (event.getAction() != MotionEvent.ACTION_UP) {
											return false;
										}
										note.loadUrl("javascript:disableInput()");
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
										if (event.getAction() != MotionEvent.ACTION_UP) {
											return false;
										}
										note.loadUrl("javascript:enableInput()");
										return false;
									}
								});

							}

							// These status checks run after the sign check and override it. For
							// "Reviewed" with no signer, the enable-on-tap listener set above is
							// removed again and isSigned stays false.
							if (createNotes.get(0).getNoteStatus().equals("Reviewed")) {
								noteStatus.setText("Validated");
								hasCreatedNote = true;
								isReviewed = true;
								isSigned = false;
								note.setOnTouchListener(null);
								invalidateOptionsMenu();
							}

							// "In Progress" also clears the touch listener and both review flags,
							// leaving the page's own input handling.
							if (createNotes.get(0).getNoteStatus().equals("In Progress")) {
								noteStatus.setText("In Progress");
								isReviewed = false;
								isSigned = false;
								hasCreatedNote = true;
								note.setOnTouchListener(null);
								invalidateOptionsMenu();
							}


						} else {

							// A non-owner sees the same status text, but every tap disables input,
							// and isEnabled false greys out all actions.
							if (createNotes.get(0).getNoteStatus().equals("Signed") || (createNotes.get(0).getSignedBy() != null && !createNotes.get(0).getSignedBy().equals("null"))) {
								noteStatus.setText("Signed by " + createNotes.get(0).getSignedBy() + " on " + createNotes.get(0).getSignDate());

							}

							if (createNotes.get(0).getNoteStatus().equals("Reviewed")) {
								noteStatus.setText("Validated");
							}

							if (createNotes.get(0).getNoteStatus().equals("In Progress")) {
								noteStatus.setText("In Progress");
							}

							note.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() != MotionEvent.ACTION_UP) {
										return false;
									}
									note.loadUrl("javascript:disableInput()");
									return false;
								}
							});

							isEnabled = false;
							invalidateOptionsMenu();
						}

					} else {

						// With no note, the menu is enabled so the first save can create one from
						// a chosen type.
						noteId = "null";
						Msg.Print("NOTE ID " + noteId);

						isEnabled = true;
						invalidateOptionsMenu();
						new getNoteTypes().execute();

					}

				} else {

					noteId = "null";
					Msg.Print("NOTE ID " + noteId);

					isEnabled = true;
					invalidateOptionsMenu();
					new getNoteTypes().execute();

				}
			}
		}
	}

    private class getNoteTypes extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {

		    // Uses the logged-in user's id from preferences, not the note owner's userId.
		    noteTypes = NoteService.getNoteTypes(prefs.getString("agencyID"), prefs.getString("userID"), prefs.getString("userToken"), context);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null list leaves the screen unchanged. Otherwise the spinner is shown, and
            // hasCreatedNote false hides the note-only actions.
            if (noteTypes != null) {

                setTitle("Create Visit Note");
                notesSelection.setVisibility(View.VISIBLE);
                noteStatus.setVisibility(View.GONE);
                visitDateTv.setVisibility(View.GONE);

                hasCreatedNote = false;
                invalidateOptionsMenu();

                // Setting the adapter makes the spinner select its first entry, which fires the
                // selection listener and loads that template.
                if (noteTypes.size() > 0)
                    if (!noteTypes.get(0).getNoteTemplateId().equalsIgnoreCase("null")) {
                        adapter = new NoteAdapter(context, noteTypes);
                        noteType.setAdapter(adapter);

                    }
            }
        }
    }

    private class getNoteTemplate extends AsyncTask<String, String, String> {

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
                // params[0] is the template id and params[1] the page number from the selected
                // spinner entry. If the call throws, noteTemplates keeps its previous value.
                noteTemplates = NoteService.getNoteTemplate(prefs.getString("agencyID"), params[0], params[1], prefs.getString("userToken"), context);
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            // A template preview is not a saved note, so the note-only actions are hidden.
            hasCreatedNote = false;
            invalidateOptionsMenu();
            
            // The preview is read-only until saved: long presses are swallowed, haptics are off,
            // and each tap reopens the reminder dialog and disables the page inputs.
            if (noteTemplates != null) {
                if (noteTemplates.size() > 0)
                    if (!noteTemplates.get(0).getNoteTemplateId().equalsIgnoreCase("null")) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setMessage("Save the note first to enable auto-saving..");
                        dialog.setNeutralButton("", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {

		                    }
                        });
                        dialog.show();

                        note.loadDataWithBaseURL("file:///android_asset/", "<!DOCTYPE html>\n" +
                                "<html>\n" +
                                "<head><style type=\"text/css\">\n" +
                                ".error {\n" +
                                "    border: firebrick 2px solid !important;\n" +
                                "}" +
                                "</style>" + Note.addJavascript(noteTemplates.get(0).getHtmlContent(), context) + "</html>", "text/html", "utf-8", null);
                        note.setWebViewClient(new WebViewClient());
                        note.setHapticFeedbackEnabled(false);
                        note.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                        note.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() != MotionEvent.ACTION_UP) {
                                    return false;
                                }
                                dialog.show();
                                note.loadUrl("javascript:disableInput()");
                                return false;
                            }
                        });
                    }
            }
        }
    }

    /**
     * Spinner adapter over the note type list; each row shows only the note label.
     */
    private class NoteAdapter extends BaseAdapter {

        Context context;
        List<Note> noteTypes;

        public NoteAdapter(Context context, List<Note> noteTypes) {
            this.context = context;
            this.noteTypes = noteTypes;
        }

        @Override
        public int getCount() {
            return noteTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return noteTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return getCustomView(i, view, viewGroup);
        }

        /**
         * Inflates a fresh row from the two-line layout for both the closed spinner and its
         * drop-down.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View list_item = inflater.inflate(R.layout.custom_listview_item_with_two_lines, parent, false);

            TextView name = (TextView) list_item.findViewById(R.id.tvContent);

            name.setText(noteTypes.get(position).getNoteLabel());

            return list_item;
        }
    }
	
	/**
	 * Removes the stored values and their date for the note in visitNoteId, so it must run while
	 * that field still names the note whose progress was saved.
	 */
	public void clearStoredProgress() {
		prefs.removeValue("storedProgress" + visitNoteId);
		prefs.removeValue("storedProgressDate" + visitNoteId);
	}
}
