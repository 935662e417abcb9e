/*
 * Lists a patient's posted wound images and offers a button for adding a new wound photo. init
 * fills the identifiers from saved state and then from intent extras, and onSaveInstanceState
 * writes them back under the same keys. setupViews starts the first fetch. A swipe refresh fetches
 * again, and so does onResume when the static uploaded flag is set. getPostedWoundImages fills
 * postedImages off the UI thread; onPostExecute then builds the adapter through getData or shows
 * the empty message, and decides whether to show the add button. The button opens
 * CreateWoundPhotoActivity, and showImageFullscreen shows a bitmap in a full-screen dialog.
 */
package centric.noteefied.com.centric.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.CentricApplication;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.adapter.WoundImageListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.WoundImageService;
import centric.noteefied.com.centric.object.PostedWoundImage;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class WoundImageActivity extends CentricActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.woundImageList) RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.fab) FloatingActionButton fab;
    @BindView(R.id.noWoundImages) TextView noWoundImages;
    @BindView(R.id.patientName) TextView patientName;
    /**
     * Replaced by each fetch and read by onPostExecute and getData; it is null when the service
     * returns null.
     */
    ArrayList<PostedWoundImage> postedImages;

    public String patientId;
    public String agencyId;
    public String userId;
    public String userToken;
    public String patientNameText;
    public String intakeId;
    public String episodeId;
    public String visitDate;
    public String visitPlanId;
    public String isViewable;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    private Context context;
    /**
     * Boxed Boolean taken from the bundle or the intent. Both sources give false when the key is
     * absent.
     */
    private Boolean isFromPatientList;
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * Static, so one value is shared by every instance of this screen. This class only reads it,
     * in onResume, to decide whether to refetch.
     */
    public static boolean uploaded;
    public boolean isFirst = true;

    public PostedWoundImage firstWoundImage;

    SecurePreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wound_image);
        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    /**
     * isFirst is set back to true on each creation. context is assigned before prefs because
     * SecurePreferences takes it. Intent extras override saved state whenever the intent carries a
     * patientId; with neither source, the string fields stay null.
     */
    private void init(Bundle savedInstanceState) {
        isFirst = true;

        context = this;
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientId");
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");
            userToken = savedInstanceState.getString("userToken");
            episodeId = savedInstanceState.getString("episodeId");
            isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");
            visitDate = savedInstanceState.getString("visitDate");
            intakeId = savedInstanceState.getString("intakeId");
            visitPlanId = savedInstanceState.getString("visitPlanId");
            isViewable = savedInstanceState.getString("isViewable");
            patientNameText = savedInstanceState.getString("patientName");
        }

        //intent extras take precedence over saved state
        if (getIntent().getStringExtra("patientId") != null) {
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            episodeId = getIntent().getStringExtra("episodeId");
            visitDate = getIntent().getStringExtra("visitDate");
            visitPlanId = getIntent().getStringExtra("visitPlanId");
            isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);
            intakeId = getIntent().getStringExtra("intakeId");
            userToken = getIntent().getStringExtra("userToken");
            isViewable = getIntent().getStringExtra("isViewable");
            patientNameText = getIntent().getStringExtra("patientName");
        }
    }

    /**
     * ButterKnife.bind must run before any view field is used. Unlike the visit note list, the
     * first fetch starts here rather than in onResume.
     */
    private void setupViews() {
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wound Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //swipe refresh layout
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        //recyclerview
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Hides the add button when the screen was opened from the patient list or when isViewable
        // is "0". onPostExecute shows the button under the opposite condition, so the two tests
        // must be kept in step.
        if (isFromPatientList || isViewable.equals("0"))
            fab.setVisibility(View.GONE);

        patientName.setText(Html.fromHtml(patientNameText));

        //get posted wound images
        if (Check.isNetworkAvailable(context))
            new getPostedWoundImages().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        fab.setOnClickListener(this);
    }

    /**
     * When offline no task runs, so the spinner that the gesture started is stopped here;
     * otherwise the task's onPostExecute stops it.
     */
    @Override
    public void onRefresh() {
        if (Check.isNetworkAvailable(context))
            new getPostedWoundImages().execute();
        else
        {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only the add button is handled. It forwards five visit identifiers to
     * CreateWoundPhotoActivity; the patient name, agency, user and token are not passed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            Intent i = new Intent(context, CreateWoundPhotoActivity.class);

            i.putExtra("patientId", patientId);
            i.putExtra("episodeId", episodeId);
            i.putExtra("visitDate", visitDate);
            i.putExtra("visitPlanId", visitPlanId);
            i.putExtra("intakeId", intakeId);

            startActivity(i);
        }
    }

    /**
     * Hides the empty message on every resume and refetches only while uploaded is true. A plain
     * return to this screen keeps the current list.
     */
    @Override
    public void onResume() {
        CentricApplication.merlin.bind();
        noWoundImages.setVisibility(View.GONE);

        if (uploaded)
            new getPostedWoundImages().execute();

        super.onResume();
    }

    /**
     * Closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stores the same eleven values that init reads back, under the same keys, so a recreated
     * activity gets them even without intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("userId", userId);
        savedInstanceState.putString("userToken", userToken);
        savedInstanceState.putBoolean("isFromPatientList", isFromPatientList);
        savedInstanceState.putString("visitDate", visitDate);
        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("patientName", patientNameText);
        savedInstanceState.putString("episodeId", episodeId);
        savedInstanceState.putString("visitPlanId", visitPlanId);
        savedInstanceState.putString("isViewable", isViewable);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and returning true marks every item as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * Wraps each posted image, in order, in its own RecyclerViewData with only woundImage set. It
     * must run only after postedImages has been checked for null.
     */
    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < postedImages.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.woundImage = postedImages.get(i);
            data.add(current);
        }

        return data;
    }

    /**
     * Starts the list 400 pixels lower and transparent, then slides it up and fades it in over 400
     * ms.
     */
    private void startIntroAnimation() {
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);

        mRecyclerView.animate().translationY(0).setDuration(400).alpha(1.f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * The type arguments go unused and the result is always null; the fetched list is passed back
     * through postedImages.
     */
    private class getPostedWoundImages extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            // Turns on the spinner and resets isFirst before each fetch.
            isFirst = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the UI thread and sends the userId field taken from the intent or saved
            // state.
            postedImages = WoundImageService.getPostedWoundImage(agencyId, userId, patientId, userToken, context);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Only the first entry is checked. If its visit date is the text "null", or the list
            // is empty, the empty message shows. A null list shows the message together with an
            // error snackbar. Otherwise a new adapter replaces the old one and the intro animation
            // plays.
            if (postedImages != null) {
                if (postedImages.size() > 0) {
                    if (!postedImages.get(0).getVisitDate().equals("null")) {

                        noWoundImages.setVisibility(View.GONE);
                        mAdapter = new WoundImageListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);

                        startIntroAnimation();
                    } else {
                        noWoundImages.setVisibility(View.VISIBLE);
                    }
                } else {
                    noWoundImages.setVisibility(View.VISIBLE);
                }
            } else {
                noWoundImages.setVisibility(View.VISIBLE);
                new Msg().SnackbarMessage("An error occurred while fetching data.", fab);
            }

            // Every branch reaches this line, so the spinner always stops.
            swipeRefreshLayout.setRefreshing(false);

            // Shows the add button after every fetch unless the same conditions that hid it in
            // setupViews hold.
            if (!isFromPatientList && !isViewable.equals("0"))
                fab.show();
        }
    }

    /**
     * Inflates the preview layout without a parent and puts the bitmap in its image view.
     * requestFeature must come before setContentView, as Android requires, to drop the dialog
     * title. The window is then stretched to fill the screen and given a transparent background,
     * so only the image shows.
     */
    public void showImageFullscreen(Bitmap b) {
        View v = getLayoutInflater().inflate(R.layout.dialog_wound_image_preview, null);
        ImageView preview = (ImageView) v.findViewById(R.id.ivPreview);
        preview.setImageBitmap(b);
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
