package centric.noteefied.com.centric.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.CreateMessageActivity;
import centric.noteefied.com.centric.adapter.ViewPagerAdapter;
import centric.noteefied.com.centric.object.Message;
import centric.noteefied.com.centric.utils.UserGuide;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Hosts the Inbox and Sent pages and a button that opens a new message.
 */
public class MessageFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    // All variables / widgets used in the fragment.
    public List<Fragment> fragments;
    View messagesFragment;
    ViewPager viewPager;
    NavigationTabStrip navigationTabStrip;
    FloatingActionButton fab;
    Context context;

    public static boolean sentMessage = false;

    ViewPagerAdapter pagerAdapter;

    // Override current methods that are part of the lifecycle of the fragment.
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        if (sentMessage) {
            // Index 1 is the SentFragment only because initializePaging adds it second. Changing
            // that order breaks this cast.
            SentFragment fragment = (SentFragment) fragments.get(1);
            fragment.executeGetSentItems();

            // Cleared so each sent message causes only one reload of the Sent list.
            sentMessage = false;
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout.
        messagesFragment = inflater.inflate(R.layout.fragment_message, container, false);
        setupViews();
        setMarginParams();
        setupListeners();
        initializePaging();

        return messagesFragment;
    }

    private void setupViews() {
        viewPager = (ViewPager) messagesFragment.findViewById(R.id.viewPager);
        navigationTabStrip = (NavigationTabStrip) messagesFragment.findViewById(R.id.navigationTabStrip);
        fab = (FloatingActionButton) messagesFragment.findViewById(R.id.fab);

        // Show user guide if first time opening.
        final Timer buttonTimer = new Timer();
        // The guide is delayed by 300 ms. TimerTask runs off the UI thread, so the view work is
        // posted back with runOnUiThread. The timer's thread ends after this one run, and nothing
        // is shown once the screen has been left.
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                buttonTimer.cancel();
                if (!isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences messageGuideDone = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
                        // The guide shows on every open until "messageGuideIsDone" is stored as
                        // true; a missing key counts as false.
                        if (!messageGuideDone.getBoolean("messageGuideIsDone", false)) {
                            new UserGuide(context, getActivity()).messagesGuide(fab);
                        }
                    }
                });
            }
        }, 300);
    }

    // Platform specific modifications.
    private void setMarginParams() {
        // Only execute code for API level lower than 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only below API 21 is the button's margin set to zero.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.setMargins(0, 0, 0, 0); // This is the part that removes the margin to normal devices
            fab.setLayoutParams(params);
        }
    }

    private void setupListeners() {
        // Set onclick listeners.
        fab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void initializePaging() {
        // Create a new list of the fragments to be used.
        fragments = new Vector<>();

        // Add the fragments to the list.
        fragments.add(Fragment.instantiate(context, InboxFragment.class.getName()));
        fragments.add(Fragment.instantiate(context, SentFragment.class.getName()));

        // Initialize the adapter with the fragments.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        navigationTabStrip.setViewPager(viewPager);
    }

    // Opens the create message screen.
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), CreateMessageActivity.class);
        // A new message starts with an empty subject and text and is passed under the key
        // "content".
        Message message = new Message();
        message.setSubject("");
        message.setMessageText("");
        intent.putExtra("content", message);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Empty.
    }

    @Override
    public void onPageSelected(int position) {
        // The button is shown on the Inbox page and hidden on the Sent page.
        if (position == 0) {
            if (!fab.isShown()) {
                fab.show();
            }
        }
        if (position == 1) {
            if (fab.isShown()) {
                fab.hide();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Empty.
    }
}
