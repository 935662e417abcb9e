/*
 * Shows the communication notes posted for one patient in a pull-to-refresh list, with a button
 * that opens the note-creation screen. The patient, agency, user, token, episode, visit and intake
 * values come from the starting intent or the saved state. They are kept in fields and written
 * back on save, so a recreated screen can fetch again. onCreate binds the views and installs the
 * listeners. On each onResume and each pull-to-refresh, when a network is available, the
 * background task stores the service result in the shared commNotes field. Back on the UI thread
 * it either fills the list through getData or shows the empty message.
 */
package centric.noteefied.com.centric.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import centric.noteefied.com.centric.adapter.CommNotesListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.CommNotesService;
import centric.noteefied.com.centric.object.PostedCommNotes;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class CommNotesActivity extends CentricActivity implements View.OnClickListener {
  /**
   * Holds the activity itself, set in onCreate and used for the network check, the layout manager,
   * the adapter and the create intent.
   */
  private Context context;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.patientName) TextView patientName;
  @BindView(R.id.noCommNotes) TextView noCommNotes;

  @BindView(R.id.commNotesList) RecyclerView mRecyclerView;
  @BindView(R.id.fab) FloatingActionButton fab;
  RecyclerView.LayoutManager mLayoutManager;
  RecyclerView.Adapter mAdapter;

  /**
   * Written by the background task and read afterwards on the UI thread by onPostExecute and
   * getData. A null value means the fetch returned nothing.
   */
  ArrayList<PostedCommNotes> commNotes;
  String agencyId, userId, patientId, userToken, episodeId,visitDate,intakeId;
  private Boolean isFromPatientList;
  String patientNameText;
  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    setContentView(R.layout.activity_comm_notes);
    context = this;

    // Must run before setupViews, because setupViews reads patientNameText.
    getExtra(savedInstanceState);
    setupViews();
    setupListeners();
  }

  // Intent extras take precedence over the saved state when they carry a patient id.
  private void getExtra(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      patientId = savedInstanceState.getString("patientId");
      agencyId = savedInstanceState.getString("agencyId");
      userId = savedInstanceState.getString("userId");
      userToken = savedInstanceState.getString("userToken");
      episodeId = savedInstanceState.getString("episodeId");
      isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");
      visitDate = savedInstanceState.getString("visitDate");
      intakeId = savedInstanceState.getString("intakeId");
      patientNameText = savedInstanceState.getString("patientName");
    }
    if (getIntent().getStringExtra("patientId") != null) {
      agencyId = getIntent().getStringExtra("agencyId");
      userId = getIntent().getStringExtra("userId");
      patientId = getIntent().getStringExtra("patientId");
      userToken = getIntent().getStringExtra("userToken");
      episodeId = getIntent().getStringExtra("episodeId");
      isFromPatientList = getIntent().getBooleanExtra("isFromPatientList",false);
      visitDate = getIntent().getStringExtra("visitDate");
      intakeId = getIntent().getStringExtra("intakeId");
      patientNameText = getIntent().getStringExtra("patientName");
    }
  }

  private void setupViews() {
    // Must come before any view access: every @BindView field stays null until this call assigns
    // it.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("Comm Notes");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(context);
    mRecyclerView.setLayoutManager(mLayoutManager);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);


    // Html.fromHtml renders any markup in the name instead of showing the tags literally.
    patientName.setText(Html.fromHtml(patientNameText));
  }

  private void setupListeners() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // With no network no task runs, so the spinner started by the swipe gesture has to be
        // stopped here.
        if (Check.isNetworkAvailable(context)) {
          new getPostedCommNotes().execute();
        } else {
          new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
    fab.setOnClickListener(this);
  }

  /**
   * Fetching here rather than in onCreate reloads the list each time the screen comes back to the
   * foreground, such as after returning from CreateCommNotesActivity.
   */
  @Override public void onResume() {
    CentricApplication.merlin.bind();
    // Hides the empty message before loading, so an earlier empty result does not stay visible
    // during the fetch.
    noCommNotes.setVisibility(View.GONE);
    if (Check.isNetworkAvailable(context)) {
      new getPostedCommNotes().execute();
    } else {
      new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
      swipeRefreshLayout.setRefreshing(false);
    }
    super.onResume();
  }

  /**
   * Writes the same keys that getExtra reads, so a recreated activity gets its identifiers back.
   */
  @Override protected void onSaveInstanceState(Bundle outState) {
    outState.putString("patientId", patientId);
    outState.putString("agencyId", agencyId);
    outState.putString("userId", userId);
    outState.putString("userToken", userToken);
    outState.putBoolean("isFromPatientList", isFromPatientList);
    outState.putString("visitDate", visitDate);
    outState.putString("intakeId",intakeId);
    outState.putString("patientName",patientNameText);
    outState.putString("episodeId",episodeId);
    super.onSaveInstanceState(outState);
  }

  /**
   * Up closes the screen, and every other item is also reported as handled by returning true.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return true;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fab:
        // Only the episode, intake, visit and patient values are passed on; agency, user and token
        // are not.
        Intent createCommNotesIntent = new Intent(context, CreateCommNotesActivity.class);
        createCommNotesIntent.putExtra("episodeId", episodeId);
        createCommNotesIntent.putExtra("intakeId", intakeId);
        createCommNotesIntent.putExtra("visitDate", visitDate);
        createCommNotesIntent.putExtra("patientId",patientId);
        startActivity(createCommNotesIntent);
        break;
    }
  }

  /**
   * execute() is called with no arguments and the result is always null, so the fetched list
   * reaches the UI thread through the commNotes field.
   */
  private class getPostedCommNotes extends AsyncTask<String, String, String> {

    @Override protected void onPreExecute() {
      swipeRefreshLayout.setRefreshing(true);
      super.onPreExecute();
    }

    /**
     * Runs off the UI thread and only assigns the field; all view changes wait for onPostExecute.
     */
    @Override protected String doInBackground(String... strings) {
      commNotes =
          CommNotesService.getPostedCommNotes(agencyId, patientId, userId, userToken, context);
      return null;
    }

    @Override protected void onPostExecute(String s) {
      super.onPostExecute(s);

      // There are three outcomes. A null list shows the empty message plus an error snackbar. An
      // empty list, or one whose first entry has no physician, shows only the empty message.
      // Anything else is shown through a new adapter.
      if (commNotes != null) {
        if (commNotes.size() > 0) {
          // A first entry without a physician means the service returned no real notes.
          if (commNotes.get(0).getPhysician() != null) {

            noCommNotes.setVisibility(View.GONE);
            // A fresh adapter is built on every successful fetch and replaces the previous one.
            mAdapter = new CommNotesListAdapter(context, getData());

            mRecyclerView.setAdapter(mAdapter);
            startIntroAnimation();
          } else {
            noCommNotes.setVisibility(View.VISIBLE);
          }
        } else {
          noCommNotes.setVisibility(View.VISIBLE);
        }
      } else {
        noCommNotes.setVisibility(View.VISIBLE);
        new Msg().SnackbarMessage("An error occurred while fetching data.", fab);
      }
      // Runs for every outcome, so the spinner started in onPreExecute always stops.
      swipeRefreshLayout.setRefreshing(false);
      fab.show();
    }
  }

  /**
   * Wraps each note in its own RecyclerViewData, one to one and in order; for example, 3 notes
   * give 3 items. It is only called after commNotes has been checked for null and emptiness.
   */
  public List<RecyclerViewData> getData() {
    List<RecyclerViewData> data = new ArrayList<>();
    for (int i = 0; i < commNotes.size(); i++) {

      RecyclerViewData current = new RecyclerViewData();
      current.commNotes = commNotes.get(i);

      data.add(current);
    }
    return data;
  }

  /**
   * Starts the list 400 pixels lower and fully transparent, then slides it up to 0 and fades it to
   * opaque over 400 ms.
   */
  private void startIntroAnimation() {
    mRecyclerView.setTranslationY(400);
    mRecyclerView.setAlpha(0f);
    mRecyclerView.animate()
        .translationY(0)
        .setDuration(400)
        .alpha(1)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
  }
}
