/*
 * Shows the signed-in user's patients in a searchable list that can be refreshed by a swipe
 * gesture. The list is loaded from the first source that has data: the patient list kept in
 * DashboardActivity, then the cached JSON under patientKey, then the web service through the
 * requestPatients task. Each path builds a new PatientListAdapter from the `patients` field
 * through getData, or through filterData while a query is typed. The scroll position is stored in
 * listState when the fragment detaches, saves state or starts a refresh, and is applied again on
 * resume and after a successful refresh.
 */
package centric.noteefied.com.centric.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SearchView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.adapter.PatientListAdapter;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Converter;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class PatientListFragment extends Fragment {

    //Initialization
    View patientFragment;

    CardView searchViewCard;
    SearchView search;
    SwipeRefreshLayout swipeRefreshLayout;


    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * These flags are static, so every instance shares them. They are set back to true on a cache
     * load, before each refresh and on every change to the search text.
     */
    public static boolean isFirst = true;
    public static boolean isSecond = true;

    //Views
    RecyclerView mRecyclerView;
    /**
     * These are the keys used to read the user and agency ids from SecurePreferences;
     * USERPREFERENCES names that store.
     */
    public static final String agencyID = "agencyID";
    public static final String userID = "userID";
    public static final String USERPREFERENCES = "userPreferences";

    String LIST_STATE_KEY = "recyclerViewState";
    /**
     * Holds the layout manager's saved scroll state between a save (detach, state save, or refresh
     * start) and the matching restore.
     */
    Parcelable listState;

    //Variables Initialization
    private List<Patient> patients;

    //Variables
    private SecurePreferences prefs;

    public static Patient patientFirst;
    public static Patient patientSecond;

    /**
     * Set in onAttach, which runs before onCreateView, so setupViews can use it for layout
     * managers, adapters and cache reads.
     */
    private Context context;
    boolean isTablet;
    boolean api21greater;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {

        // Saves the scroll position so that onResume can restore it after the fragment is attached
        // again.
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state
        outState.putParcelable(LIST_STATE_KEY, mLayoutManager.onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Retrieve list state and list/item positions
        try {
            // On a first creation savedInstanceState is null; the exception is caught and
            // listState keeps its earlier value.
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        patientFragment = inflater.inflate(R.layout.fragment_patient_list, container, false);

        // setupViews has to run first because setupListeners attaches to the swipeRefreshLayout
        // found there.
        setupViews();

        setupListeners();

        return patientFragment;
    }

    //SETUP
    private void setupViews() {

        searchViewCard = (CardView) patientFragment.findViewById(R.id.searchViewCard);
        search = (SearchView) patientFragment.findViewById(R.id.svPatient);

        swipeRefreshLayout = (SwipeRefreshLayout) patientFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mRecyclerView = (RecyclerView) patientFragment.findViewById(R.id.patientList); // Assigning the RecyclerView Object to the xml View

        search.setFocusable(false);

        // prefs must exist before checkCache or requestPatients runs, because both read userID
        // from it.
        prefs = new SecurePreferences(getActivity(), USERPREFERENCES, getString(R.string.db_master), true);

        setupSearchView();

        mRecyclerView.setHasFixedSize(true); // Letting the system know that the list objects are of fixed size

        isTablet = getResources().getBoolean(R.bool.isTablet);
        api21greater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        //Setup layout managers
        if (isTablet) {
            // Tablets get a two-column vertical staggered grid; phones get a single vertical list.
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new LinearLayoutManager(context);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        //prevent blinking effect when updating list
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // With change animations turned off, a notifyDataSetChanged does not make the cards blink.
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
        }

        // Removing the item animator leaves every item change unanimated.
        mRecyclerView.setItemAnimator(null);

        // Only below Lollipop is the search card moved to the front and given 4 dp margins on each
        // side.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            searchViewCard.bringToFront();
            setMarginParams(searchViewCard, 4, 4, 4, 4);
        }

        // The data source is chosen in order: the in-memory list first, then checkCache, and the
        // network only when neither has data.
        if (DashboardActivity.patients != null) {
            patients = DashboardActivity.patients;
            // The deduplicated list goes only to this fragment; DashboardActivity.patients stays
            // as it was.
            patients = Patient.removeDuplicatePatientId(patients);
            mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            if (!checkCache()) {
                new requestPatients().execute();
            }
        }
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new requestPatients().execute();
            }
        });
    }

    /**
     * Returns true and fills the list when a cached patient JSON string exists; returns false
     * otherwise so the caller can fetch from the network.
     */
    private boolean checkCache() {
        SharedPreferences patientCache = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        String cache = patientCache.getString(getString(R.string.patientKey), null);

        if (cache != null) {

            isFirst = true;
            isSecond = true;

            patients = PatientService.getAllPatientFromCache(prefs.getString(userID), cache);
            // The shared list is stored before deduplication, so it may still contain repeated
            // patient ids.
            DashboardActivity.patients = patients;

            patients = Patient.removeDuplicatePatientId(patients);

            mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            startIntroAnimation();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets other classes start a refresh that behaves the same as a swipe.
     */
    public void executeRequestPatients() {
        new requestPatients().execute();
    }

    //Request async task to webservice
    private class requestPatients extends AsyncTask<String, String, String> {

        /**
         * Set to false only when a previous list exists and has the same size as the new one. In
         * that case the intro slide is skipped after the refresh.
         */
        boolean slideUp = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isFirst = true;
            isSecond = true;

            swipeRefreshLayout.setRefreshing(true);
            // Captured before the adapter is replaced so that onPostExecute can put the user back
            // at the same scroll position.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<Patient> oldPatients = patients;
                patients = PatientService.getAllPatient(prefs.getString(userID), prefs.getString(agencyID), prefs.getString("userToken"), context);
                if (patients != null && patients.size() > 0) {
                    // When the first patient's id is the literal text "null", the whole response
                    // is treated as having no patients.
                    if (patients.get(0).getPatientId().equals("null")) {
                        return "empty";
                    } else {
                        patients = Patient.removeDuplicatePatientId(patients);
                        if (oldPatients != null) {
                            // Example: an old list of 12 and a new list of 13 keeps slideUp true.
                            // An old list of 12 and a new list of 12 sets it to false.
                            if (oldPatients.size() != patients.size()) {
                                slideUp = true;
                            } else {
                                slideUp = false;
                            }
                        }

                        // Records in prefs that the patient list was synced successfully.
                        prefs.put("patientSynced", "true");
                        return "success";
                    }
                }

                // A null list means the request failed; an empty list means no patients.
                return patients == null ? "error" : "empty";
            } catch (Exception e){
                e.printStackTrace();
                return "error";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                // A null result and "error" both show the connection error; "empty" shows the
                // no-patients message.
                if(result == null) {
                    new Msg().SnackbarMessage(getString(R.string.error_connection), patientFragment);
                } else if (result.equals("empty")) {
                    new Msg().SnackbarMessage("You currently have no patients.", patientFragment);
                } else if (result.equals("success")) {
                    // Only a successful fetch replaces the shared list in DashboardActivity.
                    DashboardActivity.patients = patients;
                    mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
                    mRecyclerView.setAdapter(mAdapter);
                    if(slideUp) {
                        startIntroAnimation();
                    }
                    // Restores the scroll position saved in onPreExecute, now applied to the new
                    // adapter's items.
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                } else if (result.equals("error")) {
                    new Msg().SnackbarMessage(getString(R.string.error_connection), patientFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try block, so the refresh spinner stops even if updating the list
            // throws.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setupSearchView() {
        search.setSubmitButtonEnabled(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                isFirst = true;
                isSecond = true;

                try {
                    // A new layout manager is built on every keystroke, so each change to the
                    // query starts the list at the top.
                    if (isTablet) {
                        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    } else {
                        mLayoutManager = new LinearLayoutManager(context);
                    }

                    mRecyclerView.setLayoutManager(mLayoutManager);

                    // Clearing the query shows the full list again and replays the intro slide; a
                    // non-empty query shows only the matches, without animation.
                    if (TextUtils.isEmpty(newText)) {
                        mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new PatientListAdapter(context, filterData(newText), getActivity(), mRecyclerView);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Wraps each patient in a RecyclerViewData with only its patient field set, keeping list
     * order. It requires `patients` to be non-null.
     */
    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < patients.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.patient = patients.get(i);
            data.add(current);
        }

        return data;
    }

    public List<RecyclerViewData> filterData(String query) {
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < patients.size(); i++) {
            // Case-insensitive substring match on first, middle or last name or the MR number.
            // Example: the query "ANN" matches a first name "Joanne". A patient with any of these
            // four values null would throw here.
            if(((patients.get(i).getFname()).toLowerCase().contains(query.toLowerCase())) || ((patients.get(i).getLname()).toLowerCase().contains(query.toLowerCase())) || ((patients.get(i).getMname()).toLowerCase().contains(query.toLowerCase())) || ((patients.get(i).getMrnum()).toLowerCase().contains(query.toLowerCase()))) {
                RecyclerViewData current = new RecyclerViewData();
                current.patient = patients.get(i);
                data.add(current);
            }
        }

        return data;
    }

    /**
     * Casts the view's layout params to MarginLayoutParams and converts each dp value to pixels
     * with Converter.dipToPixels before applying it.
     */
    private void setMarginParams(View view, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams rootParams = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();

        rootParams.setMargins(new Converter().dipToPixels(context, l), new Converter().dipToPixels(context ,t), new Converter().dipToPixels(context, r), new Converter().dipToPixels(context, b));

        view.setLayoutParams(rootParams);
    }

    private void startIntroAnimation() {

        // The list starts 400 pixels lower and fully transparent, then slides up to its resting
        // place and fades in over 400 ms.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

    }

}
