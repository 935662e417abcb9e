/*
 * Shows one patient's visit notes in a pull-to-refresh list. init fills the identifying strings
 * from saved state and then from intent extras, and setupViews binds the views and shows the
 * patient name. onResume, a swipe refresh or onClick each start a getVisitNotes task when the
 * network check passes, and otherwise show a snackbar. The task fills the shared patientVisitNotes
 * field on a background thread. Its onPostExecute, back on the UI thread, wraps the notes through
 * getData into a new adapter and plays the slide-in animation, or shows the empty message. init
 * must run before setupViews, which reads patientNameStr.
 */
package centric.noteefied.com.centric.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.adapter.VisitNoteListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;
import centric.noteefied.com.centric.object.PatientVisitNote;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class VisitNoteListActivity extends CentricActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Name of the preference store that SecurePreferences opens in init; WoundImageActivity opens
     * a store with the same name.
     */
    private static final String USERPREFERENCES = "userPreferences";
    @BindView(R.id.visitNoteList) RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.patientName) TextView patientName;
    @BindView(R.id.noVisitNotes) TextView noVisitNotes;
    /**
     * Written by the background task and read by onPostExecute and getData. Each fetch replaces
     * the whole list, and the field is null when the service returns null.
     */
    ArrayList<PatientVisitNote> patientVisitNotes;

    public String agencyId;
    public String userId;
    public String patientId;
    public String episodeId;
    public String userToken;
    public String patientNameStr;

    public SecurePreferences prefs;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_note_list);

        context = this;
        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    /**
     * Saved state is read first and is then overwritten by intent extras whenever the intent has a
     * patientId. For example, a saved patientId "A" and an extra "B" leave "B". If neither source
     * has a value, the fields stay null. prefs is built here because the fetch reads the user id
     * from it.
     */
    private void init(Bundle savedInstanceState) {
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        patientVisitNotes = new ArrayList<>();

        if (savedInstanceState != null) {
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");
            patientId = savedInstanceState.getString("patientId");
            userToken = savedInstanceState.getString("userToken");
            episodeId = savedInstanceState.getString("episodeId");
            patientNameStr = savedInstanceState.getString("patientName");
        }

        //intent extras take precedence over saved state
        if (getIntent().getStringExtra("patientId") != null) {
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            userToken = getIntent().getStringExtra("userToken");
            episodeId = getIntent().getStringExtra("episodeId");
            patientNameStr = getIntent().getStringExtra("patientName");
        }
    }

    /**
     * Binding must come first, because every view field is null until ButterKnife.bind fills it.
     * The patient name goes through Html.fromHtml, so markup in the name is rendered rather than
     * shown as text.
     */
    private void setupViews() {
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Visit Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //recyclerview
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        patientName.setText(Html.fromHtml(patientNameStr));
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Pull-to-refresh gesture. Online it starts a fetch; offline it only shows a snackbar anchored
     * on the patient name view.
     */
    @Override
    public void onRefresh() {
        if (Check.isNetworkAvailable(context))
            new getVisitNotes().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }

    /**
     * Same network-gated fetch as onRefresh, whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        if (Check.isNetworkAvailable(context))
            new getVisitNotes().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and returning true reports every item as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * Wraps each fetched note, in order, in its own RecyclerViewData with only patientVisitNote
     * set. An empty list gives an empty result. patientVisitNotes must be non-null, which
     * onPostExecute checks before calling this.
     */
    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < patientVisitNotes.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.patientVisitNote = patientVisitNotes.get(i);
            data.add(current);
        }

        return data;
    }

    /**
     * Places the list 400 pixels lower and fully transparent, then slides it up and fades it in
     * over 400 ms, easing at both ends.
     */
    private void startIntroAnimation() {
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);

        mRecyclerView.animate().translationY(0).setDuration(400).alpha(1.f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * merlin is bound before super.onResume. A fetch runs on every resume, so both first opening
     * and returning to the screen reload the notes.
     */
    @Override protected void onResume() {
        CentricApplication.merlin.bind();
        super.onResume();
        if (Check.isNetworkAvailable(context))
            new getVisitNotes().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }

    /**
     * The AsyncTask type arguments go unused: no parameters are passed, no progress is published
     * and the result is always null. The data travels through patientVisitNotes instead.
     */
    private class getVisitNotes extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Starts the spinner before the work begins; onPostExecute turns it off.
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the UI thread. The user id sent is the "userID" value from prefs, not the
            // userId field.
            patientVisitNotes = NoteService.getPatientVisitNotes(agencyId, episodeId, patientId, prefs.getString("userID"), userToken, context);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The empty message shows for a null result, an empty list, or a first entry without a
            // visit note id; only the first entry is checked. Otherwise a new adapter replaces the
            // old one and the intro animation replays. The old list is taken down first, so it
            // does not stay beside the empty message.
            mRecyclerView.setAdapter(null);
            if (patientVisitNotes != null) {
                noVisitNotes.setVisibility(View.GONE);
                if (patientVisitNotes.size() > 0) {
                    if (patientVisitNotes.get(0).getVisitNoteId() != null) {
                        mAdapter = new VisitNoteListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                    } else {
                        noVisitNotes.setVisibility(View.VISIBLE);
                    }
                } else {
                    noVisitNotes.setVisibility(View.VISIBLE);
                }
            } else {
                noVisitNotes.setVisibility(View.VISIBLE);
            }

            // Every branch above reaches this line, so the spinner always stops once the results
            // are handled.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
