/*
 * Shows the user's inbox messages in a RecyclerView with pull-to-refresh. The list comes from
 * DashboardActivity.inboxList when it is set, or else from the GetInbox task, which fetches
 * through MessageService and then writes back to that shared list. Whether the empty view shows
 * depends on the raw inbox JSON stored in shared preferences under inboxKey. Opening a message
 * launches MessageActivity and, when a network is available, runs openMessage, which reports the
 * open to the server and then reloads the inbox. listState carries the scroll position across
 * detach, saved state, onResume and each reload.
 */
package centric.noteefied.com.centric.fragment;

import android.content.Context;
import android.content.Intent;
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
import centric.noteefied.com.centric.activity.MessageActivity;
import centric.noteefied.com.centric.adapter.InboxListAdapter;
import centric.noteefied.com.centric.connectivity.Check;
import centric.noteefied.com.centric.connectivity.webservice.MessageService;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Msg;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends Fragment {
    /**
     * Static, so every instance shares it. Each call to setupViews replaces it.
     */
    public static SecurePreferences prefs;
    View inboxFragment;
    // Key of User Preference Values
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * userID and agencyID hold preference key names, not the values themselves.
     */
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";
    SharedPreferences sharedPreferences;

    private List<Message> inbox;
    /**
     * Set after a message is opened, so later reloads skip the intro animation.
     */
    private boolean openedMessage = false;
    /**
     * Reset to true each time GetInbox starts.
     */
    public static boolean isFirst = true;

    // Swipe Refresh
    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout noMessages;

    // Recycler View
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    Parcelable listState;
    String LIST_STATE_KEY = "recyclerViewState";

    Context context;

    @Override
    public void onAttach(Context context) {
        // The context is kept before setupViews runs, because setupViews and the tasks use it
        // directly.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Captures the scroll position so a reattached fragment can restore it in onResume. This
        // needs the view created in onCreateView.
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
            // savedInstanceState is null on a fresh start. The resulting exception is caught and
            // listState stays unchanged.
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore previous state (including selected item index and scroll
        // position)
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inboxFragment = inflater.inflate(R.layout.fragment_inbox, container, false);
        setupViews();
        setupListeners();
        return inboxFragment;
    }

    private void setupViews() {
        prefs = new SecurePreferences(getActivity(),
                USERPREFERENCES, getString(R.string.db_master), true);

        swipeRefreshLayout = (SwipeRefreshLayout) inboxFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        noMessages = (LinearLayout) inboxFragment.findViewById(R.id.noMessages);

        mRecyclerView = (RecyclerView) inboxFragment.findViewById(R.id.messageList);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        sharedPreferences = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        if (DashboardActivity.inboxList != null) {

            inbox = DashboardActivity.inboxList;
            System.out.println("getData count: " + getData().size());
            // The list shows only when the stored JSON is neither a null result nor an empty
            // array, compared case-insensitively. Each default equals the string it is compared
            // with, so a missing key counts as empty and the no-messages view is shown.
            if (!sharedPreferences.getString(getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":null}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":null}") &&
                    !sharedPreferences.getString(getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}")) {

                try {
                    mAdapter = new InboxListAdapter(context, getData(), InboxFragment.this);
                    noMessages.setVisibility(View.GONE);

                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                noMessages.setVisibility(View.VISIBLE);
            }

        } else if (Check.isNetworkAvailable(context)) {
            // When there is no cached list and a network is available, the inbox is fetched in the
            // background.
            new GetInbox().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile date or wifi", inboxFragment);
        }
    }

    /**
     * Redraws from DashboardActivity.inboxList using the same test as setupViews. setupViews must
     * have run first, because this uses sharedPreferences and the views.
     */
    public void updateInboxList(){
        inbox = DashboardActivity.inboxList;
        System.out.println("getData count: " + getData().size());
        if (!sharedPreferences.getString(getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":null}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":null}") &&
                !sharedPreferences.getString(getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}")) {

            try {
                mAdapter = new InboxListAdapter(context, getData(), InboxFragment.this);
                noMessages.setVisibility(View.GONE);

                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            noMessages.setVisibility(View.VISIBLE);
        }
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Check.isNetworkAvailable(context)) {
                    new GetInbox().execute();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    new Msg().SnackbarMessage("Please turn on mobile date or wifi", inboxFragment);
                }
            }
        });
    }

    public void executeOpenMessage(Message message) {
        // MessageActivity opens at once. The server update below runs only when a network is
        // available, and its failure only shows a snackbar.
        DashboardActivity.openedMessage = true;
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("content", message);
        startActivity(intent);
        if (Check.isNetworkAvailable(context)) {
            // The stored agency id is set on the message before it is sent.
            message.setAgencyId(prefs.getString(agencyID));
            openMessage openMessage = new openMessage();
            openMessage.message = message;
            openMessage.execute(message);
        }
    }

    private class openMessage extends AsyncTask<Message, Void, Boolean> {
        Message message;

        @Override
        protected Boolean doInBackground(Message... params) {
            String success = MessageService.openMessage(params[0], prefs.getString("userToken"), getActivity());
            if (null != success) {
                // Removes every run of non-letter characters, so a reply like "\"success\""
                // becomes success. The comparison is case-sensitive. A null reply returns null,
                // which onPostExecute treats as a failure.
                success = success.replaceAll("\\P{L}+", "");
                message = params[0];
                return success.equals("success");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success == null || !success) {
                new Msg().SnackbarMessage("Error connecting to server. Please try again later.", inboxFragment);
            } else {
                openedMessage = true;
                // A confirmed open reloads the inbox. Because openedMessage is now true, that
                // reload skips the intro animation.
                new GetInbox().execute();
            }
        }
    }

    private class GetInbox extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The scroll position is saved before the reload so onPostExecute can restore it on
            // the new adapter.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
            swipeRefreshLayout.setRefreshing(true);
            isFirst = true;
        }

        @Override
        protected String doInBackground(String... values) {

            try {
                // Any exception yields "error". If getInbox returns null without throwing, the
                // result is still "success" with a null inbox, and onPostExecute shows the empty
                // view.
                inbox = MessageService.getInbox(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());
                System.out.println("success getting inbox");
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("error getting inbox");
            }
            return "error";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("success")){
                swipeRefreshLayout.setRefreshing(false);
                // The list shows when inbox is non-null and the stored JSON is not an empty array.
                // Otherwise the adapter is cleared and the empty view shown.
                if (inbox != null && !sharedPreferences.getString(context.getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}")) {
                    noMessages.setVisibility(View.GONE);

                    try {
                        mAdapter = new InboxListAdapter(context, getData(), InboxFragment.this);
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    noMessages.setVisibility(View.VISIBLE);
                    mRecyclerView.setAdapter(null);
                }
                if (!openedMessage) {
                    startIntroAnimation();
                }

                // Publishing the fetched list lets later setupViews and updateInboxList calls use
                // it without a fetch. The cast requires the host activity to be DashboardActivity.
                DashboardActivity.inboxList = inbox;
                ((DashboardActivity) context).refreshCounter();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                new Msg().SnackbarMessage(context.getString(R.string.error_connection), noMessages);
            }
        }
    }

    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> cards = new ArrayList<>();
        // Wraps each message in its own RecyclerViewData, in list order. inbox must not be null
        // here.
        System.out.println("Inbox size: " + inbox.size());
        for (int x = 0; x < inbox.size(); x++) {
            RecyclerViewData current = new RecyclerViewData();
            current.inbox = inbox.get(x);
            cards.add(current);
        }
        return cards;
    }

    private void startIntroAnimation() {
        // The list starts 400 px lower and fully transparent, then slides up and fades in over 400
        // ms.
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
