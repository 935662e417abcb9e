/*
 * Shows one patient's medication list in a swipe-to-refresh list and reloads it from the patient
 * web service on every resume, on a swipe or on a click. Agency, user, patient, episode, token and
 * name values come from saved state or the launching intent in init, before setupViews reads the
 * patient name. Each load runs in the getMedicationProfile task: the UI thread turns the spinner
 * on, a background thread replaces the shared medicationProfiles field, and the UI thread then
 * rebuilds the adapter from it through getData or shows the no-medication message. A load starts
 * only when Check reports a network; otherwise a snackbar is shown.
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
import centric.noteefied.com.centric.adapter.MedicationListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.object.MedicationProfile;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class MedicationProfileActivity extends CentricActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Store name passed to SecurePreferences in init; MessageActivity uses the same name.
   */
  private static final String USER_PREFERENCES = "userPreferences";

  RecyclerView.Adapter mAdapter;
  RecyclerView.LayoutManager mLayoutManager;
  public SecurePreferences prefs;
  Context context;
  public String agencyId, patientId, userToken, episodeId, userId, patientNameStr;

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.medicationList)
  RecyclerView mRecyclerView;
  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.patientName)
  TextView patientName;
  @BindView(R.id.noMedication)
  TextView noMedication;
  /**
   * Written by the background task and read on the UI thread in onPostExecute and getData; the
   * null check after a load treats null as no medication.
   */
  ArrayList<MedicationProfile> medicationProfiles;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_medication_profile);
    // init must run before setupViews, which passes patientNameStr to the name view, and
    // setupViews must bind the views before setupListeners uses swipeRefreshLayout.
    context = this;
    init(savedInstanceState);
    setupViews();
    setupListeners();
  }

  private void init(Bundle savedInstanceState) {
    prefs = new SecurePreferences(context, USER_PREFERENCES, getString(R.string.db_master), true);
    medicationProfiles = new ArrayList<>();

    // Restores the values after recreation; any key missing from the bundle leaves its field null.
    if (savedInstanceState != null) {
      agencyId = savedInstanceState.getString("agencyId");
      userId = savedInstanceState.getString("userId");
      patientId = savedInstanceState.getString("patientId");
      userToken = savedInstanceState.getString("userToken");
      episodeId = savedInstanceState.getString("episodeId");
      patientNameStr = savedInstanceState.getString("patientName");
    }

    // Intent extras win over saved state, but only when the intent carries a patientId; then all
    // six fields are taken from it, and missing extras become null.
    if(getIntent().getStringExtra("patientId")!=null){
      agencyId = getIntent().getStringExtra("agencyId");
      userId = getIntent().getStringExtra("userId");
      patientId = getIntent().getStringExtra("patientId");
      userToken = getIntent().getStringExtra("userToken");
      episodeId = getIntent().getStringExtra("episodeId");
      patientNameStr = getIntent().getStringExtra("patientName");
    }

  }

  private void setupViews() {
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("Medication Profile");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(context);
    mRecyclerView.setLayoutManager(mLayoutManager);

    swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

    // The name is parsed as HTML, so entities and tags in it are rendered rather than shown raw.
    patientName.setText(Html.fromHtml(patientNameStr));
  }

  private void setupListeners() {
    swipeRefreshLayout.setOnRefreshListener(this);
  }

  /**
   * This is the same connectivity-gated load as onResume. When offline it shows a snackbar, stops
   * the spinner and starts no task.
   */
  @Override
  public void onRefresh() {
    if (Check.isNetworkAvailable(context)) {
      new getMedicationProfile().execute();
    } else {
      new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onClick(View view) {
    // Same gated load as onResume; offline it leaves the spinner untouched.
    if (Check.isNetworkAvailable(context)) {
      new getMedicationProfile().execute();
    } else {
      new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Only the toolbar home arrow is handled, but true is returned for every item, so the
    // selection is always reported as consumed.
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return true;
  }

  /**
   * Wraps each loaded profile, in order, in its own RecyclerViewData with its medicationProfile
   * field set; an empty list gives an empty result.
   */
  public List<RecyclerViewData> getData() {
    List<RecyclerViewData> medicationData = new ArrayList<>();
    for (int i = 0; i < medicationProfiles.size(); i++) {
      RecyclerViewData medicationList = new RecyclerViewData();
      medicationList.medicationProfile = medicationProfiles.get(i);
      medicationData.add(medicationList);
    }
    return medicationData;
  }

  private void startIntroAnimation() {
    // The list starts 400 pixels below its place and fully transparent, then slides up and fades
    // in over 400 ms, easing in and out.
    mRecyclerView.setTranslationY(400);
    mRecyclerView.setAlpha(0);

    mRecyclerView.animate()
        .translationY(0)
        .setDuration(400)
        .alpha(1f)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    CentricApplication.merlin.bind();
    // Reloads on every resume, including the first one after onCreate, so the list is fetched
    // without needing a swipe.
    if (Check.isNetworkAvailable(context)) {
      new getMedicationProfile().execute();
    } else {
      new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }
  }

  private class getMedicationProfile extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
      // The spinner is turned on before the request, also when the load came from onResume or
      // onClick.
      swipeRefreshLayout.setRefreshing(true);
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      // Overwrites the shared list field from a background thread; params are ignored and the task
      // always returns null.
      medicationProfiles = PatientService.getPatientMedication(agencyId, episodeId, "false", userToken, context);
      return null;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      // A null list, an empty list, or a first entry named the literal text "null" all count as no
      // medication. In each case the message is shown; any earlier list is taken down first.
      mRecyclerView.setAdapter(null);
      if (medicationProfiles != null) {
        noMedication.setVisibility(View.GONE);
        if (medicationProfiles.size() > 0) {
          if (!medicationProfiles.get(0).getMedicationName().equalsIgnoreCase("null")) {
            mAdapter = new MedicationListAdapter(context, getData());
            mRecyclerView.setAdapter(mAdapter);
            startIntroAnimation();
          } else {
            noMedication.setVisibility(View.VISIBLE);
          }
        } else {
          noMedication.setVisibility(View.VISIBLE);
        }
      } else {
        noMedication.setVisibility(View.VISIBLE);
      }
      // Runs after every branch, so the spinner always stops once a load finishes.
      swipeRefreshLayout.setRefreshing(false);
    }
  }
}
