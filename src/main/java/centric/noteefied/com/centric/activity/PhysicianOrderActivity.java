/*
 * Shows the physician orders posted for one patient in a list and lets the user open a screen to
 * create a new one. onCreate reads the patient and user identifiers from the saved state or the
 * launching intent, binds the views and wires the swipe-to-refresh and button listeners. Each
 * onResume and each swipe starts a background task that fetches the orders into the shared
 * physicianOrder field; its completion step turns that field into list rows or a "no orders"
 * notice. The same identifiers are written back in onSaveInstanceState so the screen can be
 * rebuilt.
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
import centric.noteefied.com.centric.adapter.PhysicianOrderListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.PhysicianService;
import centric.noteefied.com.centric.object.PostedPhysicianOrder;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class PhysicianOrderActivity extends CentricActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.noPhysicianOrder)
    TextView noPhysicianOrder;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.commNotesList)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set to this activity in init, before any view setup, and used for the layout manager,
     * adapter, network checks and the fetch.
     */
    private Context context;

    private Boolean isFromPatientList;

    /**
     * Filled by init and passed on to the web service and to CreatePhysicianOrderActivity.
     */
    String intakeId, patientId, userId, agencyId, episodeId, userToken, visitDate, patientNameText;

    /**
     * Written by the background task and read on the UI thread; onPostExecute treats null as a
     * failed fetch.
     */
    ArrayList<PostedPhysicianOrder> physicianOrder;

    RecyclerView.Adapter mAdapter;

    @BindView(R.id.patientName)
    TextView patientName;

    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physician_order);
        // init must run before setupViews, which reads patientNameText, and setupViews binds the
        // views that setupListeners attaches to.
        init(savedInstanceState);
        setupViews();
        setupListeners();

    }

    private void init(Bundle savedInstanceState){
        context = this;

        // Restored values are read first and then overwritten by the intent's extras whenever the
        // intent carries a patientId, so on recreation the intent wins for every field it
        // supplies.
        if(savedInstanceState!=null) {
            patientId = savedInstanceState.getString("patientId");
        agencyId = savedInstanceState.getString("agencyId");
        userId = savedInstanceState.getString("userId");
     userToken = savedInstanceState.getString("userToken");
            episodeId = savedInstanceState.getString("episodeId");
      isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");
      visitDate = savedInstanceState.getString("visitDate");
      intakeId = savedInstanceState.getString("intakeId");
    patientNameText = savedInstanceState.getString("patientName");}

        if(getIntent().getStringExtra("patientId") != null){
            agencyId =  getIntent().getStringExtra("agencyId");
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

    private void setupViews(){
        // Binding comes first; every view field used below is null until ButterKnife.bind fills
        // it.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Physician Order");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The name goes through Html.fromHtml, so markup or entities in it are rendered rather
        // than shown as text.
        patientName.setText(Html.fromHtml(patientNameText));
    }

    private void setupListeners(){
        swipeRefreshLayout.setOnRefreshListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout has already started its spinner for the swipe, so the offline branch
        // must stop it or it keeps spinning.
        if (Check.isNetworkAvailable(context)) {
            new getPostedPhysicianOrder().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the floating button is handled; clicks on any other view fall through the switch
        // and do nothing.
        switch(v.getId()){
            case R.id.fab:
                // Only four of the identifiers go to the create screen; when it closes, onResume
                // here reloads the list, so a new order shows without a manual refresh.
                Intent intent = new Intent(context, CreatePhysicianOrderActivity.class);
                intent.putExtra("episodeId", episodeId);
                intent.putExtra("intakeId", intakeId);
                intent.putExtra("visitDate", visitDate);
                intent.putExtra("patientId", patientId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        CentricApplication.merlin.bind();
        // Hidden before each load; onPostExecute shows it again if the result is empty or the
        // fetch failed.
        noPhysicianOrder.setVisibility(View.GONE);
        if (Check.isNetworkAvailable(context)) {
            new getPostedPhysicianOrder().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read in init, so each value survives recreation; the patient name is
        // stored under "patientName".
        outState.putString("patientId", patientId);
        outState.putString("agencyId", agencyId);
        outState.putString("userId", userId);
        outState.putString("userToken", userToken);
        outState.putBoolean("isFromPatientList", isFromPatientList);
        outState.putString("visitDate", visitDate);
        outState.putString("intakeId", intakeId);
        outState.putString("patientName", patientNameText);
        outState.putString("episodeId", episodeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

    /**
     * Wraps each fetched order in a RecyclerViewData with only physicianOrder set, keeping list
     * order; three orders give three rows. It needs physicianOrder to be non-null and is called
     * only after onPostExecute has checked that.
     */
    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();
        for (int i = 0; i < physicianOrder.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.physicianOrder = physicianOrder.get(i);
            data.add(current);
        }
        return data;
    }

    /**
     * Starts the list 400 pixels lower and fully transparent, then slides it up to its place while
     * fading it in over 400 ms.
     */
    private void startIntroAnimation() {
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0.f);
        mRecyclerView.animate().translationY(0).setDuration(400).alpha(1.f).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the fetched list travels through the activity field, not through the result string.
     */
    private class getPostedPhysicianOrder extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            // AsyncTask makes this field write visible to onPostExecute; the returned null is
            // ignored there.
            physicianOrder = PhysicianService.getPostedPhysicianOrder(agencyId, patientId, userId, userToken, context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null list is taken as a failed request. An empty list, or one whose first entry
            // has no physician, is shown as "no orders". Only the first entry is checked. Any
            // earlier list is taken down first.
            mRecyclerView.setAdapter(null);
            if (physicianOrder != null) {
                if (physicianOrder.size() > 0) {
                    if(physicianOrder.get(0).getPhysician() != null) {
                        noPhysicianOrder.setVisibility(View.GONE);
                        mAdapter = new PhysicianOrderListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                    } else {
                        noPhysicianOrder.setVisibility(View.VISIBLE);
                    }
                } else {
                    noPhysicianOrder.setVisibility(View.VISIBLE);
                }
            } else {
                noPhysicianOrder.setVisibility(View.VISIBLE);
                new Msg().SnackbarMessage("An error occurred while fetching data", fab);
            }

            // Every branch ends here, so the spinner stops and the button is shown whatever the
            // outcome.
            swipeRefreshLayout.setRefreshing(false);
            fab.show();
        }
    }
}
