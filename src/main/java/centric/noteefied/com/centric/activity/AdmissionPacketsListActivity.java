/*
 * Shows one patient's admission packets in a RecyclerView and reloads them on resume and on
 * swipe-to-refresh. The identifiers and patient name come from the saved state and are then
 * overwritten by the launching intent. Every load checks for a network, then runs
 * getAdmissionPackets. That task fetches in the background, replaces the shared admissionPackets
 * list, and then, on the main thread, either sets a new adapter built by getData or shows the
 * empty-state label. init must run before setupViews, because setupViews reads patientNameStr.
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
import centric.noteefied.com.centric.adapter.AdmissionPacketListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.NoteService;
import centric.noteefied.com.centric.object.AdmissionPacket;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class AdmissionPacketsListActivity extends CentricActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Preference file name for SecurePreferences; the fetch reads the user ID from this store
     * rather than from the userId field.
     */
    private static final String USERPREFERENCES = "userPreferences";
    public String agencyId;
    public String userId;
    public String patientId;
    public String userToken;
    public String episodeId;

    Context context;

    public String patientNameStr;

    @BindView(R.id.admissionPacketList)
    RecyclerView mRecyclerView;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced as a whole by each background load and may become null when the service returns
     * null; onPostExecute checks for that.
     */
    ArrayList<AdmissionPacket> admissionPackets;
    public SecurePreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_packets_list);
        context = this;
        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.patientName)
    TextView patientName;

    @BindView(R.id.noAdmissionPackets)
    TextView noAdmissionPackets;

    /**
     * Intent extras win over saved state: the bundle is read first, then every field is
     * overwritten when the intent carries a patientId. If neither source supplies a value, the
     * field stays null.
     */
    private void init(Bundle savedInstanceState) {
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        admissionPackets = new ArrayList<>();

        if (savedInstanceState != null) {
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");
            patientId = savedInstanceState.getString("patientId");
            userToken = savedInstanceState.getString("userToken");
            episodeId = savedInstanceState.getString("episodeId");
            patientNameStr = savedInstanceState.getString("patientName");
        }

        if (getIntent().getStringExtra("patientId") != null) {
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            userToken = getIntent().getStringExtra("userToken");
            episodeId = getIntent().getStringExtra("episodeId");
            patientNameStr = getIntent().getStringExtra("patientName");
        }
    }

    private void setupViews() {

        // Binding must come before any @BindView field is used below; it fills the RecyclerView,
        // toolbar, refresh layout and both labels.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setTitle("Admission Packets");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip a
        // full relayout.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // The name is rendered as HTML, so tags and entities in it are interpreted rather than
        // shown literally.
        patientName.setText(Html.fromHtml(patientNameStr));
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {

        // When offline, a snackbar anchored to the patient name is shown instead of a load.
        if (Check.isNetworkAvailable(context))
            new getAdmissionPackets().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }

    @Override
    public void onClick(View view) {

        // Same network check and load as onRefresh.
        if (Check.isNetworkAvailable(context))
            new getAdmissionPackets().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar up arrow is handled, but every item is reported as consumed by
        // returning true.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }


    /**
     * Wraps each packet in its own RecyclerViewData, keeping list order, so the adapter gets one
     * row per packet. An empty list gives an empty result.
     */
    public List<RecyclerViewData> getData() {

        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < admissionPackets.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.admissionPacket = admissionPackets.get(i);
            data.add(current);
        }
        return data;
    }

    /**
     * The list starts 400 pixels lower and fully transparent, then slides up and fades in over 400
     * ms.
     */
    private void startIntroAnimation() {
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0);
        mRecyclerView.animate()
                .translationY(0).setDuration(400)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * None of its parameters or its result is used. The task communicates only through the outer
     * admissionPackets field.
     */
    private class getAdmissionPackets extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Shows the spinner for loads started from onResume or onClick, where no swipe gesture
            // has shown it.
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The user ID comes from secure preferences, not from the
            // userId field set in init.
            admissionPackets = NoteService.getAdmissionPackets(agencyId, patientId, prefs.getString("userID"), userToken,
                    context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The empty label appears in three cases: a null list, an empty list, or a first
            // packet with a null id. Only otherwise is a fresh adapter set and the intro animation
            // played.
            if (admissionPackets != null) {
                noAdmissionPackets.setVisibility(View.GONE);
                if (admissionPackets.size() > 0) {
                    // Only the first packet's id is checked, so a list whose first entry has a
                    // null id counts as empty.
                    if (admissionPackets.get(0).getId() != null) {
                        mAdapter = new AdmissionPacketListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                    } else {
                        noAdmissionPackets.setVisibility(View.VISIBLE);
                    }
                } else {
                    noAdmissionPackets.setVisibility(View.VISIBLE);
                }
            } else {
                noAdmissionPackets.setVisibility(View.VISIBLE);
            }

            // The spinner is cleared on every result path.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground starts a fresh load when a network is present.
        CentricApplication.merlin.bind();

        if (Check.isNetworkAvailable(context))
            new getAdmissionPackets().execute();
        else
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
    }
}
