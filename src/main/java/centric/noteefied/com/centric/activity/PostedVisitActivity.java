/*
 * Shows one patient's posted visits in a pull-to-refresh list, and can download a visit's two
 * signature images into a dialog. The user, agency and patient ids, the token and the patient name
 * come from the launching intent or from the saved state bundle, and onSaveInstanceState writes
 * them back. Each list load checks the network first and then runs getPostedVisit. That task fills
 * the shared postedVisits field off the main thread, then swaps in a fresh adapter built by
 * getData. executeGetSignature is the public way to start the signature download for a staff id.
 */
package centric.noteefied.com.centric.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.adapter.PostedVisitListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.object.PostedVisit;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class PostedVisitActivity extends CentricActivity {

  @BindView(R.id.postedVisitList)
  RecyclerView mRecyclerView;

  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;

  @BindView(R.id.noPostedVisit)
  TextView noPostedVisit;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.patientName)
  TextView patientName;

  String[] list;

  /**
   * Written on the background thread by getPostedVisit and read on the main thread in its
   * onPostExecute and in getData. It is null before the first fetch ends and after a fetch that
   * returns null.
   */
  ArrayList<PostedVisit> postedVisits;

  RecyclerView.Adapter mAdapter;
  RecyclerView.LayoutManager mLayoutManager;

  /**
   * These five values are the parameters of every VisitService call; they must be set before any
   * task runs.
   */
  String userId;
  String userToken;
  String agencyId;
  String patientId;
  String patientNameText;

  private Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_posted_visit);
    // context must be assigned before setupViews, because the LinearLayoutManager there is built
    // from it.
    context = this;
    setupViews();
    // Listeners are attached after setupViews, since the refresh listener needs the bound
    // swipeRefreshLayout.
    setupListeners();
    if (savedInstanceState != null) {
      agencyId = savedInstanceState.getString("agencyId");
      userId = savedInstanceState.getString("userId");
      patientId = savedInstanceState.getString("patientId");
      userToken = savedInstanceState.getString("userToken");
      patientNameText = savedInstanceState.getString("patientName");
    }
    // Intent extras are read after the bundle, so when the intent carries a patientId its five
    // values replace the restored ones. On recreation getIntent returns the same intent, so the
    // extras still win.
    if (getIntent().getStringExtra("patientId") != null) {
      agencyId = getIntent().getStringExtra("agencyId");
      userId = getIntent().getStringExtra("userId");
      patientId = getIntent().getStringExtra("patientId");
      userToken = getIntent().getStringExtra("userToken");
      patientNameText = getIntent().getStringExtra("patientName");
    }
    // The name is passed through Html.fromHtml, so markup or entities in it are rendered rather
    // than shown literally.
    patientName.setText(Html.fromHtml(patientNameText));
    // With no network no task starts, so the refresh spinner is never turned on and the list stays
    // empty.
    if (Check.isNetworkAvailable(context)) {
      new getPostedVisit().execute();
    } else {
      Msg msg = new Msg();
      msg.SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }
  }

  private void setupViews() {
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("Posted Visits");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(context);
    mRecyclerView.setLayoutManager(mLayoutManager);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
  }

  private void setupListeners() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (Check.isNetworkAvailable(context)) {
          new getPostedVisit().execute();
        } else {
          new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
          // The swipe gesture turns the spinner on by itself, and no task will clear it on this
          // path, so it is stopped here.
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  /**
   * Wraps each PostedVisit in its own RecyclerViewData in list order; for example, three visits
   * give three wrappers in the same order. Called only after postedVisits has been checked as
   * non-null.
   */
  public List<RecyclerViewData> getData() {
    List<RecyclerViewData> dataList = new ArrayList<>();
    for (int i = 0; i < postedVisits.size(); i++) {
      RecyclerViewData data = new RecyclerViewData();
      data.postedVisit = postedVisits.get(i);
      dataList.add(data);
    }
    return dataList;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // These keys match the ones read back in onCreate.
    outState.putString("userId", userId);
    outState.putString("agencyId", agencyId);
    outState.putString("patientId", patientId);
    outState.putString("userToken", userToken);
    outState.putString("patientName", patientNameText);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // Returns true for every item, so any menu selection counts as handled, not just home.
    return true;
  }

  /**
   * The same staffId is sent to both signature requests as strings[0].
   */
  public void executeGetSignature(String staffId) {
    new getPatientCareStaffSignature().execute(staffId);
  }

  private void startIntroAnimation() {

    // The list starts 400 pixels below its place and fully transparent, then slides up and fades
    // in over 400 ms.
    mRecyclerView.setTranslationY(400);
    mRecyclerView.setAlpha(0.f);
    mRecyclerView.animate()
        .translationY(0)
        .setDuration(400L)
        .alpha(1.f)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
  }

  /**
   * Fetches the patient signature, then the care staff signature, one after the other. A progress
   * dialog that cannot be cancelled is shown while they load.
   */
  private class getPatientCareStaffSignature extends AsyncTask<String, String, Bitmap[]> {

    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      pd = new ProgressDialog(context);
      pd.setMessage("Downloading signature please wait...");
      pd.setCancelable(false);
      pd.show();
    }

    @Override
    protected Bitmap[] doInBackground(String... strings) {
      // Index 0 holds the patient signature and index 1 the care staff signature; either one may
      // be null.
      Bitmap[] signatures = new Bitmap[2];
      signatures[0] = VisitService.getPCSign(strings[0], agencyId, "GetPatientSig", userToken, context);
      signatures[1] = VisitService.getPCSign(strings[0], agencyId, "GetCareStaffSig", userToken, context);
      return signatures;
    }

    @Override
    protected void onPostExecute(Bitmap[] bmp) {
      swipeRefreshLayout.setRefreshing(false);
      if (pd.isShowing()) {
        pd.dismiss();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("Signature");
      builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });

      // The notice appears only when both are missing. If just one exists, the dialog layout still
      // shows, and the other ImageView gets a null bitmap and stays empty.
      if (bmp[0] == null && bmp[1] == null) {
        builder.setTitle("Notice!");
        builder.setMessage("No signature found.");
      } else {
        // Inflated with no parent because the dialog supplies the container through setView.
        View positiveView = getLayoutInflater().inflate(R.layout.dialog_visit_signature, null);
        ImageView careStaffSign = (ImageView) positiveView.findViewById(R.id.ivCareStaffSign);
        ImageView patientSign = (ImageView) positiveView.findViewById(R.id.ivPatientSign);

        patientSign.setImageBitmap(bmp[0]);
        careStaffSign.setImageBitmap(bmp[1]);

        builder.setView(positiveView);
      }
      builder.show();
    }
  }

  /**
   * The String result is always null; the list travels through the postedVisits field instead.
   */
  private class getPostedVisit extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
      // Turns the spinner on for both the onCreate load and the pull-to-refresh load.
      swipeRefreshLayout.setRefreshing(true);
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
      // Replaces the whole list reference; AsyncTask makes this write visible to onPostExecute.
      postedVisits = VisitService.getPostedVisit(agencyId, userId, patientId, userToken, context);
      return null;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      // A null list means the fetch failed and shows an error. An empty list, or a first entry
      // with no actual visit date, shows the empty-state text instead. Only the first entry is
      // checked. The old list is taken down first, so it does not stay beside the notice.
      mRecyclerView.setAdapter(null);
      if (postedVisits != null) {
        if (postedVisits.size() > 0) {
          if (postedVisits.get(0).getActualVisitDate() != null) {
            noPostedVisit.setVisibility(View.GONE);
            // A new adapter is built on each successful fetch instead of updating the old one.
            mAdapter = new PostedVisitListAdapter(context, getData());
            mRecyclerView.setAdapter(mAdapter);
            startIntroAnimation();
          } else {
            noPostedVisit.setVisibility(View.VISIBLE);
          }
        } else {
          noPostedVisit.setVisibility(View.VISIBLE);
        }
      } else {
        noPostedVisit.setVisibility(View.VISIBLE);
        Msg msg = new Msg();
        msg.SnackbarMessage("An error occurred while fetching data.", noPostedVisit);
      }
      // Runs on every branch, so the spinner stops whether the fetch succeeded, was empty or
      // failed.
      swipeRefreshLayout.setRefreshing(false);
    }
  }
}
