/*
 * Shows the user's licenses in a list, or a greyed-out empty panel when there are none. When the
 * view is created, the views are wired up first, then init either reuses the list cached in
 * DashboardActivity.certs or starts GetLicenses; swipe-to-refresh also starts GetLicenses.
 * GetLicenses fetches the list through UserService using the agency, user and token stored in
 * SecurePreferences, builds the adapter from getData and writes a successful result back to the
 * cache. Scroll position is kept in listState: it is saved on detach, on instance-state save and
 * before each fetch, and restored on resume and after a fetch. The empty panel also depends on the
 * raw JSON string stored under certsKey, not only on the fetched list.
 */
package centric.noteefied.com.centric.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.adapter.LicenseListAdapter;
import centric.noteefied.com.centric.connectivity.webservice.UserService;
import centric.noteefied.com.centric.object.Certificates;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class LicenseFragment extends Fragment {

    /**
     * Replaced with an empty list when a fetch starts and then with the fetch result; getData
     * reads whatever list is here at the time it runs.
     */
    List<Certificates> certificateList;

    private Context context;

    // Shared preferences to store the stuff
    private SecurePreferences prefs;
    SharedPreferences sharedPreferences;

    public static final String USERPREFERENCES = "userPreferences";
    public static final String agencyID = "agencyID";
    public static final String userID = "userID";

    // Defining layout items.
    View licencesFragment;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayout noCerts;
    ImageView noLicencesImage;
    View elevation;

    SwipeRefreshLayout swipeRefreshLayout;

    public static boolean isFirst = true;

    // Variables for saving scroll layout state.
    Parcelable listState;
    /**
     * Bundle key that onSaveInstanceState writes and onViewStateRestored reads.
     */
    String LIST_STATE_KEY = "recyclerViewState";

    // Assign the context.
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    // Save the state of the layout.
    @Override
    public void onDetach() {
        // save RecyclerView state
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();

        super.onDetach();
    }

    // Call this method to put stuff in the state saver. Like keys.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the scroll position so that onViewStateRestored can put it back into listState
        // after the fragment is recreated.
        outState.putParcelable(LIST_STATE_KEY, mLayoutManager.onSaveInstanceState());
    }

    // Call this method to retrieve the stuff that was put in LIST_STATE_KEY
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // On first creation savedInstanceState is null, so the get throws; the exception is caught
        // here and listState keeps its current value.
        try {
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restore the saved list state.
    @Override
    public void onResume() {
        super.onResume();
        // listState stays null until a save, a restore or a fetch sets it, so the first resume
        // leaves the list at the top.
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        licencesFragment = inflater.inflate(R.layout.fragment_license, container, false);
        // setupViews must run before init, because init and GetLicenses use noCerts, mRecyclerView
        // and swipeRefreshLayout.
        setupViews(licencesFragment);
        setupListeners();

        init();

        return licencesFragment;
    }

    private void init() {
        // These are the preferences that doInBackground later reads for agencyID, userID and
        // userToken.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        sharedPreferences = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        // DashboardActivity.certs is only filled after a successful fetch, so reopening this
        // screen reuses that list instead of calling the network.
        if (DashboardActivity.certs != null) {
            certificateList = DashboardActivity.certs;

            // The same key is read twice with different defaults, so a missing key matches the
            // first test and shows the empty panel; a stored empty array or null result also shows
            // it, even when the cached list has entries.
            if (sharedPreferences.getString(getString(R.string.certsKey), "{\"GetDisciplineLicensesResult\":[]}").equalsIgnoreCase("{\"GetDisciplineLicensesResult\":[]}") ||
                    sharedPreferences.getString(getString(R.string.certsKey), "{\"GetDisciplineLicensesResult\":null}").equalsIgnoreCase("{\"GetDisciplineLicensesResult\":null}")) {
                noCerts.setVisibility(View.VISIBLE);
            } else {
                try {
                    noCerts.setVisibility(View.INVISIBLE);
                    mAdapter = new LicenseListAdapter(context, getData());
                    mRecyclerView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With nothing cached, the list is fetched in the background.
            new GetLicenses().execute();
        }
    }

    private void setupViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.licencesList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        noCerts = (LinearLayout) view.findViewById(R.id.noCerts);
        noLicencesImage = (ImageView) view.findViewById(R.id.noLicencesImage);
        elevation = view.findViewById(R.id.elevation);
        // Raises the elevation view above its siblings so it is drawn over the list.
        elevation.bringToFront();

        // Setup options.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mRecyclerView.setHasFixedSize(true);

        // Setup layout manager.
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the empty-state image to greyscale.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        noLicencesImage.setColorFilter(filter);
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetLicenses().execute();
            }
        });
    }

    // This task goes into the background and requests the list of licenses.
    private class GetLicenses extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // If the service call throws, this empty list remains and onPostExecute shows the
            // empty panel.
            certificateList = new ArrayList<>();
            swipeRefreshLayout.setRefreshing(true);
            isFirst = true;
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                certificateList = UserService.getUserCertificates(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The list counts as empty when it is null, has no items, or its first item's id is
            // the text "null"; for example, a single entry with id "null" shows the empty panel.
            if (certificateList != null && !certificateList.isEmpty() && !certificateList.get(0).getId().equalsIgnoreCase("null")) {
                // Even a non-empty fetch result shows the empty panel if the JSON stored under
                // certsKey is missing or holds an empty or null result.
                if (sharedPreferences.getString(context.getString(R.string.certsKey), "{\"GetDisciplineLicensesResult\":[]}").equalsIgnoreCase("{\"GetDisciplineLicensesResult\":[]}") ||
                        sharedPreferences.getString(context.getString(R.string.certsKey), "{\"GetDisciplineLicensesResult\":null}").equalsIgnoreCase("{\"GetDisciplineLicensesResult\":null}")) {
                    noCerts.setVisibility(View.VISIBLE);
                } else {
                    try {
                        noCerts.setVisibility(View.INVISIBLE);
                        mAdapter = new LicenseListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);

                        // The animation starts before the scroll position is restored, so the list
                        // slides in already at its earlier position.
                        startIntroAnimation();
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);

                        // The cache is updated only in this success branch; an empty or failed
                        // fetch leaves the earlier cached list in place.
                        DashboardActivity.certs = certificateList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                noCerts.setVisibility(View.VISIBLE);
            }
            // Stops the refresh spinner in every branch, including failures.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Create a new list and add my certificates to it.
    public List<RecyclerViewData> getData() {
        // Each certificate is wrapped one-to-one in a RecyclerViewData row, so 3 certificates give
        // 3 rows. Callers reach this method only after the list has been checked for null.
        List data = new ArrayList<>();

        for (int i = 0; i < certificateList.size(); i++) {
            RecyclerViewData object = new RecyclerViewData();
            object.certificates = certificateList.get(i);
            data.add(object);
        }

        System.out.println("Certificate count: " + certificateList.size());
        System.out.println("data count: " + data.size());

        return data;
    }

    private void startIntroAnimation() {
        // The list starts 400 px lower and fully transparent, then moves up into place and fades
        // in over 400 ms.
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
