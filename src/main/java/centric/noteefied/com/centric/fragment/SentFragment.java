/*
 * Shows the messages the user has sent in a vertical list that can be refreshed by a swipe
 * gesture. The list is taken from DashboardActivity.sentList when set, otherwise from the cached
 * JSON under sentKey, otherwise from the GetSentItems web request. Whether the list or the "no
 * messages" layout is shown does not depend on the loaded list itself. It is decided by comparing
 * the string stored under sentKey with the JSON for an empty or null result. The scroll position
 * is kept in listState across detach, state saves and refreshes.
 */
package centric.noteefied.com.centric.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.adapter.SentListAdapter;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class SentFragment extends Fragment {

    //Initialization
    View inboxFragment;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This layout is shown instead of the list when the stored sent result is empty or null.
     */
    LinearLayout noMessages;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;

    //Views
    RecyclerView mRecyclerView;

    /**
     * Reads the same store that checkMessageFromCache reads for the cached sent JSON.
     */
    SharedPreferences sharedPreferences;

    //Variables Initialization
    private List<Message> sent;

    String LIST_STATE_KEY = "recyclerViewState";
    Parcelable listState;

    //Variables
    Context context;
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * This field is static, so each call to setupViews replaces the instance shared by all
     * fragments of this class.
     */
    public static SecurePreferences prefs;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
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
            // Puts back the scroll position saved by onDetach, a state save or a refresh.
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onDetach() {

        // Saves the scroll position so that onResume can restore it after the fragment is attached
        // again.
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        inboxFragment = inflater.inflate(R.layout.fragment_sent, container, false);

        setupViews();

        setupListeners();

        return inboxFragment;
    }

    //METHODS
    //SETUP
    private void setupViews() {

        // Created first because GetSentItems reads the agency id, user id and token from it.
        prefs = new SecurePreferences(getActivity(), USERPREFERENCES, getString(R.string.db_master), true);

        swipeRefreshLayout = (SwipeRefreshLayout) inboxFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        noMessages = (LinearLayout) inboxFragment.findViewById(R.id.noMessages);

        mRecyclerView = (RecyclerView) inboxFragment.findViewById(R.id.messageList); // Assigning the RecyclerView Object to the xml View

        mRecyclerView.setHasFixedSize(true); // Letting the system know that the list objects are of fixed size

        mLayoutManager = new LinearLayoutManager(context); // Creating a linear layout manager for vertical orientation

        mRecyclerView.setLayoutManager(mLayoutManager);

        sharedPreferences = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        // The data source is chosen in order: the in-memory list first, then
        // checkMessageFromCache, and the network only when neither has data.
        if (DashboardActivity.sentList != null) {
            sent = DashboardActivity.sentList;

            // If sentKey is missing, getString returns the default string, which equals the
            // compared literal, so the "no messages" layout is shown. The comparison ignores case.
            if (sharedPreferences.getString(getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}")
                    || sharedPreferences.getString(getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":null}").equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":null}")) {
                noMessages.setVisibility(View.VISIBLE);
            } else {
                mAdapter = new SentListAdapter(context, getData());
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

        } else {
            if (!checkMessageFromCache()) {
                new GetSentItems().execute();
            }
        }
    }

    /**
     * Returns true when a cached sent JSON string exists and parses it into `sent`; returns false
     * so that the caller starts a network fetch.
     */
    private boolean checkMessageFromCache() {
        SharedPreferences messageCache = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        String cache = messageCache.getString(getString(R.string.sentKey), null);

        if (cache != null) {

            sent = MessageService.getSentItemsFromCache(cache);

            // Here the key is known to exist, so the defaults never apply. Only a stored value
            // equal to the empty-array or null-result JSON shows the "no messages" layout.
            if (messageCache.getString(getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}")
                    || messageCache.getString(getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":null}").equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":null}")) {
                noMessages.setVisibility(View.VISIBLE);
            } else {
                mAdapter = new SentListAdapter(context, getData());
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

            return true;
        } else {
            return false;
        }
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetSentItems().execute();
            }
        });
    }

    /**
     * Lets other classes start a refresh that behaves the same as a swipe.
     */
    public void executeGetSentItems() {
        new GetSentItems().execute();
    }

    //WebserviceCall
    private class GetSentItems extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            swipeRefreshLayout.setRefreshing(true);
            // Captured before the adapter is replaced so that onPostExecute can restore the same
            // position.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A failure here is only logged, and `sent` keeps whatever value it had before.
                sent = MessageService.getSentItems(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always null; onPostExecute decides what to show from the stored
            // sentKey string.
            return null;
        }

        @Override
        protected void onPostExecute(String resultJSON) {
            super.onPostExecute(resultJSON);

            swipeRefreshLayout.setRefreshing(false);

            // The check uses the stored sentKey value, read through context, rather than `sent`.
            if (sharedPreferences.getString(context.getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}")
                    || sharedPreferences.getString(context.getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":null}").equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":null}")) {
                noMessages.setVisibility(View.VISIBLE);
            } else {
                mAdapter = new SentListAdapter(context, getData());
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                startIntroAnimation();
                // Restores the scroll position saved in onPreExecute, now applied to the new
                // adapter.
                mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }

            // Runs in both branches, so the shared list always takes the latest value of `sent`.
            DashboardActivity.sentList = sent;
        }
    }

    /* Feeding in data into the adapter */
    public List<RecyclerViewData> getData() {
        // Wraps each sent message in a RecyclerViewData, storing it in the inbox field; `sent`
        // must be non-null.
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < sent.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.inbox = sent.get(i);
            data.add(current);
        }

        return data;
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
