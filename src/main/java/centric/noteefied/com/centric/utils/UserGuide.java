/*
 * Shows first-run tutorial overlays (tap-target prompts) on several screens and, when a guide
 * ends, writes a boolean "done" flag into the private preferences file named by
 * R.string.db_master. Each public method reopens that file into the shared sharedPreferences
 * field, builds a prompt and shows it. The prompt's state listener then writes the flag once the
 * prompt is hidden. StartGuide and patientInfoGuide chain two prompts: the second builder is
 * stored in a field right after the first prompt's show() returns, and it is shown only from the
 * first prompt's hide listener.
 */
package centric.noteefied.com.centric.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.customview.Fab;

import com.alamkanak.weekview.WeekView;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class UserGuide {
    /**
     * Second prompt of patientInfoGuide, kept in a field because the first prompt's listener must
     * reach it; it is null until patientInfoGuide has run.
     */
    private MaterialTapTargetPrompt.Builder showMapTarget;
    private Activity activity;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ViewGroup.MarginLayoutParams params;
    private Converter  converter;
    /**
     * Resolved once from colorPrimaryDark in the constructor and reused as the backdrop of every
     * prompt.
     */
    private int backgroundColor;
    /**
     * Second prompt of StartGuide, assigned after the sync prompt is already showing and read only
     * when that prompt hides.
     */
    private MaterialTapTargetPrompt.Builder drawerTarget;
    public UserGuide(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        backgroundColor = context.getResources().getColor(R.color.colorPrimaryDark);
    }
    /**
     * Tours the sync icon and then the drawer icon; the PatientListGuideIsDone flag is written
     * only after the second prompt hides, so hiding just the first one does not mark the guide
     * done.
     */
    public void StartGuide(final DrawerLayout drawerLayout, final NavigationView navigationView) {
        // Stored in the field rather than a local because the listeners run later and write
        // through it; each guide method reassigns it before showing anything.
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        // Sync prompt is shown first; the drawer prompt follows once it is hidden
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(R.id.syncIcon)
                .setFocalColour(context.getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_sync_white_36dp)
                .setIconDrawableColourFilter(context.getResources().getColor(R.color.white))
                .setCaptureTouchEventOutsidePrompt(true)
                .setFocalRadius((float) new Converter().dipToPixels(context, 28))
                .setPrimaryText("Syncing your data")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tapping this icon will synchronize all necessary data from the server to this app")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // Both finishing and dismissing count as hidden, so the drawer prompt
                        // follows whether the user taps the sync icon or taps outside it.
                        if (!isHidden(state)) return;
                        drawerTarget.show();
                    }
                })
                .show();

        // Built but not shown here; the sync prompt's listener calls show() on it.
        drawerTarget = new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(R.id.drawerIcon)
                .setFocalColour(context.getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_menu_white_24dp)
                .setIconDrawableColourFilter(context.getResources().getColor(R.color.white))
                .setCaptureTouchEventOutsidePrompt(true)
                .setFocalRadius((float) new Converter().dipToPixels(context, 28))
                .setPrimaryText("Open drawer")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tap this icon to access other menu of Centric")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (!isHidden(state)) return;
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so later reads in this process already see true.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("PatientListGuideIsDone", true);
                        editor.apply();
                    }
                });

    }

    /**
     * Of these parameters only fab and materialSheetFab are read: one prompt points at the
     * calendar button, and when it hides the options sheet opens and CalendarGuideIsDone is set.
     */
    public void visitCalendarGuide(Fab fab, final MaterialSheetFab materialSheetFab, TextView txtToday, TextView previous, TextView days, WeekView weekView, MaterialCalendarView mcvCalendar, CardView cvTime, int viewMode_Week) {
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(fab)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("Calendar Menu")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tapping this button will show all available options of the calendar like changing its view to month, week or day and going to specific date")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (!isHidden(state)) return;
                        // The sheet opens before the flag write, so the user lands on the options
                        // the prompt just described.
                        materialSheetFab.showSheet();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("CalendarGuideIsDone", true);
                        editor.apply();
                    }
                })
                .show();
    }

    /**
     * Single-prompt guide for the compose button; it stores its flag under "messageGuideIsDone".
     * Preference keys are case-sensitive, so any reader must use exactly this spelling.
     */
    public void messagesGuide(FloatingActionButton floatingActionButton) {
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(floatingActionButton)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("Create Message")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tap this button to compose new message")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (!isHidden(state)) return;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("messageGuideIsDone", true);
                        editor.apply();
                    }
                })
                .show();
    }
    /**
     * Both prompts target the same fab. showMapButton only switches the second prompt's texts:
     * true gives "Show map" with a route description, false gives "Expand button" listing the
     * expanded options.
     */
    public void patientInfoGuide(Fab fab, final boolean showMapButton){
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(fab)
                .setFocalColour(context.getResources().getColor(R.color.colorPrimary))
                .setIcon(R.drawable.ic_more_vert_white_24dp)
                .setIconDrawableColourFilter(context.getResources().getColor(R.color.white))
                .setCaptureTouchEventOutsidePrompt(true)
                .setFocalRadius((float) new Converter().dipToPixels(context, 24))
                .setPrimaryText("More")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tap this icon to show other options for the patient")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (!isHidden(state)) return;
                        // showMapTarget is assigned right after the enclosing show() returns, so
                        // it is already set when this hide callback reads it.
                        showMapTarget.show();
                    }
                }).show();
        // Targets the same fab as the first prompt; show() is called only from the first prompt's
        // hide listener.
        showMapTarget = new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(fab)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText(showMapButton ? "Show map" : "Expand button")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText(showMapButton ? "This button will show the address location and route to the patient on the map" : "This button will expand and show other options like View on Map, Verify Visit and Post as Missed Visit")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // PatientInfoGuideIsDone is set only here, after the second prompt hides,
                        // never by the first one.
                        if (!isHidden(state)) return;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("PatientInfoGuideIsDone", true);
                        editor.apply();
                    }
                });
    }

    /** A prompt is hidden once it finishes (its target tapped) or is dismissed (a tap outside it). */
    private static boolean isHidden(int state) {
        // Any other state reported during the prompt's lifecycle returns false, so the listeners
        // act once per prompt, at its end.
        return state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED;
    }
}
