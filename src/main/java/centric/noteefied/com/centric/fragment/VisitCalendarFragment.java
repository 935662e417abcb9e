/*
 * Shows a clinician's visit schedule in three linked places: a month calendar, a WeekView timeline
 * that shows several days or a single day, and a list of the chosen day's visits. Visits and
 * patients are taken first from static lists on DashboardActivity, then from a SharedPreferences
 * cache, and only then from background web requests. setCalendarVisits turns visitList into
 * timeline events and marked calendar days, and getData filters visitList by a MM/dd/yyyy string
 * to feed the list. The floating button's sheet switches between month, week and day modes or
 * opens a date picker. Tapping, long-pressing or the dialog button opens PatientInfoActivity only
 * when the visit's patient id is found in DashboardActivity.patients.
 */
package centric.noteefied.com.centric.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.PatientInfoActivity;
import centric.noteefied.com.centric.adapter.VisitListAdapter;
import centric.noteefied.com.centric.connectivity.webservice.PatientService;
import centric.noteefied.com.centric.connectivity.webservice.VisitService;
import centric.noteefied.com.centric.customview.CalendarDecorator;
import centric.noteefied.com.centric.customview.CalendarVisitsDecorator;
import centric.noteefied.com.centric.customview.Fab;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.object.Visit;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Converter;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineScalePulseOutRapidIndicator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements the listener interfaces itself, so one instance is the timeline's event source, its
 * click and long-press handler, the month calendar's selection listener, the sheet items' click
 * handler and the date picker's callback.
 */
public class VisitCalendarFragment extends Fragment implements MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.EventLongPressListener, OnDateSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener{

    /**
     * Root view inflated in onCreateView; ButterKnife binds against it, and it is the anchor view
     * for every snackbar message.
     */
    View calendarFragment;

    @BindView(R.id.fab) Fab fab;

    @BindView(R.id.fab_sheet_item_month) TextView sheetMonth;
    @BindView(R.id.fab_sheet_item_week) TextView sheetWeek;
    @BindView(R.id.fab_sheet_item_day) TextView sheetDay;
    @BindView(R.id.fab_sheet_item_goto) TextView sheetGoTo;
    @BindView(R.id.monthView) MaterialCalendarView monthView;
    @BindView(R.id.weekView) WeekView weekView;
    @BindView(R.id.visitList) RecyclerView mRecyclerView;
    @BindView(R.id.calendarView) CardView calendarView;
    @BindView(R.id.refreshOverlay) FrameLayout refreshOverlay;

    @BindView(R.id.avi) AVLoadingIndicatorView avi;

    @BindView(R.id.overlay) View overlay;
    @BindView(R.id.fab_sheet) View sheetView;

    /**
     * Single source for timeline events, the day list and the click lookups by visit plan id. It
     * is replaced from DashboardActivity, from the cache, or from requestVisits on a background
     * thread.
     */
    private List<Visit> visitList;
    private List<Patient> patients;
    /**
     * Timeline events built from visitList by setCalendarVisits; onMonthChange hands WeekView the
     * subset for each month it asks for.
     */
    private List<WeekViewEvent> visits = new ArrayList<>();
    /**
     * Days with at least one visit, given to CalendarVisitsDecorator; being a set, several visits
     * on one day add one entry.
     */
    HashSet<CalendarDay> dates ;

    View selectedVisitDialog;

    int sheetColor;
    int fabColor;
    int textColor;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    MaterialSheetFab materialSheetFab;

    /**
     * When true at onResume, visits are fetched once and the flag is reset, so each time it is set
     * causes at most one refresh.
     */
    public static boolean visitVerified = false;

    Context context;

    private SecurePreferences prefs;

    public static final String USERPREFERENCES = "userPreferences";
    /**
     * Preference key under which the user id is stored, not the id itself; agencyID below works
     * the same way.
     */
    public static final String userID = "userID";
    public static final String agencyID = "agencyID";

    boolean isTablet;
    /**
     * Number of days the timeline shows in week mode: 6 on tablets and 3 otherwise, set in
     * setupViews.
     */
    int weekNumber;

    @Override
    public void onAttach(Context context){
        // Stored here because onAttach runs before onCreateView, and setupViews, initPrefs and the
        // cache readers all need the context.
        this.context = context;
        System.out.println("attached");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarFragment = inflater.inflate(R.layout.fragment_visit_calendar, container, false);
        // Order matters: setupViews binds the views and reads the colours that setupFab and
        // setupListeners use, and initPrefs comes last because it may call setCalendarVisits or
        // start a request that touches the bound views.
        setupViews();
        setupFab();
        setupListeners();
        initPrefs();
        return calendarFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the flag was raised, so a plain return to this screen does not hit
        // the network.
        if(visitVerified){
            new requestVisits().execute();
            visitVerified = false;
        }
    }

    private void setupViews(){
        // Read before setupFab runs, which passes sheetColor and fabColor to MaterialSheetFab.
        sheetColor = getResources().getColor(R.color.white);
        fabColor = getResources().getColor(R.color.colorAccent);
        textColor = getResources().getColor(R.color.text_black_87);
        // Must run before any @BindView field is used; every line below depends on it.
        ButterKnife.bind(this, calendarFragment);
        setMarginParams();
        avi.setIndicator(new LineScalePulseOutRapidIndicator());

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // Starts with today selected; setCalendarVisits selects today again once visits are
        // loaded.
        monthView.setSelectedDate(today);
        monthView.addDecorator(new CalendarDecorator(context));
        monthView.setArrowColor(fabColor);
        monthView.setTileHeightDp(36);


        // The boolean comes from a resource, so the device configuration chooses between the
        // tablet and phone day counts.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            weekNumber = 6;
        } else {
            weekNumber = 3;
        }
        weekView.setNumberOfVisibleDays(weekNumber);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void initPrefs(){
        // Created before any request task starts, because both tasks read the user id, agency id
        // and token from it on their background threads.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        // Visits are looked for in order: the list already held by DashboardActivity, then the
        // cache. The network is used only when checkCache finds nothing.
        if(DashboardActivity.visits != null){
            visitList = DashboardActivity.visits;
            setCalendarVisits();
        }else{
            if(!checkCache()){
                new requestVisits().execute();
            }
        }

        if(DashboardActivity.patients != null){
            patients = DashboardActivity.patients;
            // Only this fragment's field is replaced by the de-duplicated result; the list on
            // DashboardActivity is left as it was.
            patients = Patient.removeDuplicatePatientId(patients);
        }else{
            if(!checkPatientCache()){
                new requestPatients().execute();
            }
        }
    }


    private void setupFab(){
        // Ties the button, the sheet and the dimming overlay together; the colours must already be
        // set by setupViews.
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay,
                sheetColor, fabColor);

        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // Called when the material sheet's "show" animation starts.
            }

            @Override
            public void onHideSheet() {
                // Called when the material sheet's "hide" animation starts.
            }

            @Override
            public void onSheetShown() {
                // Called when the material sheet's "show" animation ends.
            }

            @Override
            public void onSheetHidden() {
                // Called when the material sheet's "hide" animation ends.
            }
        });

        // Month is marked as the active mode to match the month calendar shown at start.
        sheetWeek.setActivated(false);
        sheetMonth.setActivated(true);
        sheetDay.setActivated(false);

        sheetMonth.setOnClickListener(this);
        sheetWeek.setOnClickListener(this);
        sheetDay.setOnClickListener(this);
        sheetGoTo.setOnClickListener(this);

    }

    private void setupListeners(){
        // Every timeline callback goes to this fragment; setting the month listener is what lets
        // WeekView pull events through onMonthChange.
        weekView.setOnEventClickListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);
        monthView.setOnDateChangedListener(this);
    }

    private void setMarginParams(){
        // Below Lollipop the button's margins are cleared and the sheet gets 16dp right and bottom
        // margins, converted to pixels for this screen's density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fab.setLayoutParams(params);

            ViewGroup.MarginLayoutParams psheet = (ViewGroup.MarginLayoutParams) sheetView.getLayoutParams();
            Converter converter = new Converter();
            psheet.setMargins(0, 0, converter.dipToPixels(context, 16), converter.dipToPixels(context, 16));

            sheetView.setLayoutParams(psheet);
        }
    }

    private boolean checkCache() {
        // Reads from the plain SharedPreferences file named by db_master, not through the
        // SecurePreferences wrapper; a missing key gives null and makes the caller fetch from the
        // network.
        String cache = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE).getString(context.getString(R.string.allVisitsKey), null);

        if (cache != null) {
            visitList = VisitService.getAllVisitDatesFromCache(cache);
            // A cache hit fills the calendar right away, and initPrefs then skips the network
            // request.
            setCalendarVisits();
            return true;
        } else {
            return false;
        }
    }

    private boolean checkPatientCache() {

        String cache = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE).getString(context.getString(R.string.patientKey), null);

        if (cache != null) {
            // Needs prefs to be set already for the user id, which initPrefs ensures by creating
            // it before calling this.
            patients = PatientService.getAllPatientFromCache(prefs.getString(userID), cache);
            // The shared list receives the patients before duplicates are removed; only the local
            // field is de-duplicated.
            DashboardActivity.patients = patients;
            patients = Patient.removeDuplicatePatientId(patients);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // WeekView calls this for each month it needs to draw. An event is returned if its start
        // or end falls in that month, so an event that crosses a month boundary appears in both
        // months.
        List<WeekViewEvent> matchedEvents = new ArrayList<WeekViewEvent>();
        for (WeekViewEvent event : visits) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }
        return matchedEvents;
    }

    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        // newMonth is treated as one-based, while Calendar.MONTH is zero-based. For example,
        // newMonth 3 matches events whose MONTH field is 2.
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Looks up the tapped event's Visit by comparing the event id with each visit plan id
        // parsed to a long. The loop does not stop at a match, so every visit with that id opens a
        // dialog. A non-numeric plan id throws NumberFormatException.
        for (int i = 0; visitList.size() > i; i++) {
            if (event.getId() == Long.parseLong(visitList.get(i).getVisitPlanId())) {
                showVisitDialog(event.getName(), visitList.get(i).getActualVisitDate(), visitList.get(i).getStartTime() + " - " + visitList.get(i).getEndTime(), "Visit type: " + visitList.get(i).getVisitTypeDesc(), visitList.get(i));
            }
        }
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

        for (int i = 0; visitList.size() > i; i++) {
            if(event.getId() == Long.parseLong(visitList.get(i).getVisitPlanId())){
                // Starts as true, so an empty or null patient list counts as "not found".
                boolean unableToGetPatientInfo = true;

                // The null check sits in the loop condition, so a null shared list skips the
                // search and leaves the flag true.
                for(int b = 0 ; DashboardActivity.patients != null && DashboardActivity.patients.size() > b ; b++){
                    System.out.println(DashboardActivity.patients.get(b).getID() + " - " + visitList.get(i).getPatientId());
                    // Patient ids are compared ignoring case.
                    if(DashboardActivity.patients.get(b).getID().equalsIgnoreCase(visitList.get(i).getPatientId())){
                        unableToGetPatientInfo = false;
                        break;
                    }else{
                        unableToGetPatientInfo = true;
                    }
                }

                // A patient who is absent from the shared list gets an information dialog instead
                // of the patient screen.
                if(unableToGetPatientInfo){
                    new MaterialDialog.Builder(context)
                            .title("Patient is discharged")
                            .content("Unable to get Patient Info")
                            .negativeText("Close")
                            .negativeColorRes(R.color.colorAccent)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else{
                    Intent intent = new Intent(context, PatientInfoActivity.class);
                    intent.putExtra("isFromPatientList", false);
                    // The Visit travels as an intent extra, so it must be Serializable or
                    // Parcelable.
                    intent.putExtra("visit", visitList.get(i));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Builds a fresh adapter for the tapped day. getData treats the month as zero-based, the
        // same as Calendar.MONTH.
        mAdapter = new VisitListAdapter(context, getData(date.getDay(), date.getMonth(), date.getYear()));
        mRecyclerView.setAdapter(mAdapter);
        // Plays the slide-in before notifying, so the new rows appear as they animate.
        startIntroAnimation();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry point for starting a visit refresh from outside this fragment.
     */
    public void executeRequestVisits(){
        new requestVisits().execute();
    }

    private void setCalendarVisits() {
        try {
            // New collections on each call, so calling it repeatedly does not duplicate events or
            // marked days.
            visits = new ArrayList<>();
            dates = new HashSet<>();
            for (int i = 0; visitList.size() > i; i++) {
                // Builds the string "MM/dd/yyyy HH:mm" from the visit's date and times. For
                // example, a date of 01/07 plus a year, followed by " 09:30". A parse failure
                // jumps to the catch, and the marking, selection and list updates below are
                // skipped.
                String visitStartTime = visitList.get(i).getActualVisitDate() + " " + visitList.get(i).getStartTime();
                String visitEndTime = visitList.get(i).getActualVisitDate() + " " + visitList.get(i).getEndTime();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());

                Date dateStart = sdf.parse(visitStartTime);
                Date dateEnd = sdf.parse(visitEndTime);
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();


                WeekViewEvent event = new WeekViewEvent();
                event.setName(visitList.get(i).getPatientLname() + ", " + visitList.get(i).getPatientFname());
                // The visit plan id becomes the event id, which is the key the click and
                // long-press handlers use to find the Visit again.
                event.setId(Long.parseLong(visitList.get(i).getVisitPlanId()));

                start.setTime(dateStart);
                event.setStartTime(start);

                end.setTime(dateEnd);
                event.setEndTime(end);

                event.setColor(getResources().getColor(R.color.colorAccent));


                // Only the start date marks a calendar day, so a visit ending after midnight marks
                // only its first day.
                dates.add(new CalendarDay(dateStart));
                visits.add(event);
            }

            // addDecorator adds to the decorators already present. requestVisits.onPostExecute
            // removes them first and re-adds the base CalendarDecorator before calling this
            // method.
            monthView.addDecorator(new CalendarVisitsDecorator(dates));

            // After every rebuild the month view moves back to today and selects it.
            Date calendarTime = new Date();

            monthView.setCurrentDate(calendarTime);
            monthView.setSelectedDate(calendarTime);
            monthView.setDateSelected(calendarTime, true);

            // Calendar.MONTH is zero-based, which is the form getData expects.
            mAdapter = new VisitListAdapter(context, getData(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR)));
            mRecyclerView.setAdapter(mAdapter);
            startIntroAnimation();
            mAdapter.notifyDataSetChanged();

            // Makes WeekView drop its events and ask onMonthChange again for the new list.
            weekView.notifyDatasetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<RecyclerViewData> getData(int day, int month, int year) {
        // Builds a zero-padded MM/dd/yyyy key from a zero-based month. For example, day 7 and
        // month 0 give "01/07/" followed by the year. Visits match only when getActualVisitDate
        // has exactly this form.
        String dateReq = String.valueOf((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "/" + String.valueOf((day < 10) ? "0" + day : day) + "/" + String.valueOf(year);

        List<RecyclerViewData> mData = new ArrayList<>();

        for (int i = 0 ; i < visitList.size() ; i++) {
            // Equality is checked against each visit; an empty result gives an empty list with no
            // message.
            if (dateReq.equalsIgnoreCase(visitList.get(i).getActualVisitDate())){
                RecyclerViewData data = new RecyclerViewData();
                data.patientName = visitList.get(i).getPatientLname() + ", " + visitList.get(i).getPatientFname();
                data.startTime = visitList.get(i).getStartTime();
                data.endTime = visitList.get(i).getEndTime();
                data.visit = visitList.get(i);
                mData.add(data);
            }
        }
        return mData;
    }

    @Override
    public void onClick(View v) {
        // Each mode case sets which calendar is shown, the card margins, the highlighted sheet
        // item, and hides the sheet.
        switch (v.getId()) {
            case R.id.fab_sheet_item_month:
                // Month mode shows the month calendar and removes the timeline from layout.
                if(monthView.getVisibility() == View.INVISIBLE || monthView.getVisibility() == View.GONE){
                    monthView.setVisibility(View.VISIBLE);
                    weekView.setVisibility(View.GONE);
                }

                ViewGroup.MarginLayoutParams monthParams = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
                Converter monthConverter = new Converter();
                // Month mode uses 56dp side margins on tablets and 8dp elsewhere, with 8dp top and
                // bottom.
                monthParams.setMargins(monthConverter.dipToPixels(context, isTablet ? 56 : 8), monthConverter.dipToPixels(context, 8), monthConverter.dipToPixels(context, isTablet ? 56 : 8), monthConverter.dipToPixels(context, 8));
                calendarView.setLayoutParams(monthParams);

                sheetDay.setActivated(false);
                sheetWeek.setActivated(false);
                sheetMonth.setActivated(true);
                materialSheetFab.hideSheet();
                break;
            case R.id.fab_sheet_item_day:
                // Switching from month mode shows the timeline with one day.
                if(weekView.getVisibility() == View.INVISIBLE || weekView.getVisibility() == View.GONE){
                    weekView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.GONE);
                    weekView.setNumberOfVisibleDays(1);
                }
                // Also covers a switch from week mode, where the timeline is already visible but
                // shows weekNumber days.
                if(weekView.getVisibility() == View.VISIBLE){
                    if (weekView.getNumberOfVisibleDays() != 1) {
                        weekView.setNumberOfVisibleDays(1);
                    }
                }

                ViewGroup.MarginLayoutParams dayParams = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
                Converter dayConverter = new Converter();
                dayParams.setMargins(dayConverter.dipToPixels(context, 8), dayConverter.dipToPixels(context, 8), dayConverter.dipToPixels(context, 8), dayConverter.dipToPixels(context, 8));
                calendarView.setLayoutParams(dayParams);

                sheetDay.setActivated(true);
                sheetWeek.setActivated(false);
                sheetMonth.setActivated(false);
                materialSheetFab.hideSheet();
                break;
            case R.id.fab_sheet_item_week:
                // Same as day mode, but with weekNumber days, whether coming from month or day
                // mode.
                if(weekView.getVisibility() == View.INVISIBLE || weekView.getVisibility() == View.GONE){
                    weekView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.GONE);
                    weekView.setNumberOfVisibleDays(weekNumber);
                }
                if(weekView.getVisibility() == View.VISIBLE){
                    if (weekView.getNumberOfVisibleDays() != weekNumber) {
                        weekView.setNumberOfVisibleDays(weekNumber);
                    }
                }

                ViewGroup.MarginLayoutParams weekParams = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
                Converter weekConverter = new Converter();
                weekParams.setMargins(weekConverter.dipToPixels(context, 8), weekConverter.dipToPixels(context, 8), weekConverter.dipToPixels(context, 8), weekConverter.dipToPixels(context, 8));
                calendarView.setLayoutParams(weekParams);

                sheetDay.setActivated(false);
                sheetWeek.setActivated(true);
                sheetMonth.setActivated(false);
                materialSheetFab.hideSheet();
                break;
            case R.id.fab_sheet_item_goto:

                materialSheetFab.hideSheet();
                // The picker opens on today; the chosen date arrives in onDateSet.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as Calendar.set expects and as getData expects. All three
        // views move to the picked day together.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        monthView.setSelectedDate(calendar);
        monthView.setCurrentDate(calendar);
        monthView.setDateSelected(calendar, true);
        weekView.goToDate(calendar);
        mAdapter = new VisitListAdapter(context, getData(dayOfMonth, monthOfYear, year));
        mRecyclerView.setAdapter(mAdapter);
        startIntroAnimation();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches all visits in the background. It returns "success", "empty" when the first visit's
     * plan id is the text "null", or null on an exception or when no list or an empty list comes
     * back.
     */
    private class requestVisits extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, covering the calendar until onPostExecute
            // hides the overlay again.
            refreshOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Writes the shared visitList field from the worker thread; the UI reads it only
                // after onPostExecute.
                visitList = VisitService.getAllVisitDates(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());
                if (visitList != null && visitList.size() > 0) {
                    // Only the first element is checked for the "null" text marker.
                    if (visitList.get(0).getVisitPlanId().equals("null")) {
                        return "empty";
                    } else {
                        prefs.put("visitSynced", "true");
                        return "success";
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                if (result == null) {
                    new Msg().SnackbarMessage(getString(R.string.error_connection), calendarFragment);
                } else if (result.equals("empty")) {
                    new Msg().SnackbarMessage("You have no patients to visit.", calendarFragment);
                } else {
                    // Clears decorators so the marked days from the previous load do not pile up,
                    // then restores the base decorator before rebuilding.
                    monthView.removeDecorators();
                    monthView.addDecorator(new CalendarDecorator(context));
                    setCalendarVisits();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every result, including errors, so DashboardActivity receives whatever
            // visitList now holds, and the overlay is always hidden.
            DashboardActivity.visits = visitList;
            refreshOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches patients in the background and returns "success", "empty" or "error". onPostExecute
     * also handles null the same way as "error".
     */
    private class requestPatients extends AsyncTask<String, String, String> {
        boolean slideUp = true;


        @Override
        protected String doInBackground(String... params) {
            try {
                // Keeps the previous list so its size can be compared with the new, de-duplicated
                // one.
                List<Patient> oldPatient = patients;
                patients = PatientService.getAllPatient(prefs.getString(userID), prefs.getString(agencyID), prefs.getString("userToken"), context);
                if (patients != null && patients.size() > 0) {
                    // As with visits, a first patient whose id is the text "null" means there are
                    // no patients.
                    if (patients.get(0).getPatientId().equals("null")) {
                        return "empty";
                    } else {
                        patients = Patient.removeDuplicatePatientId(patients);
                        if (oldPatient != null) {
                            slideUp = oldPatient.size() != patients.size();
                        }

                        prefs.put("patientSynced", "true");
                        return "success";
                    }
                } else {
                    // A null list means failure ("error"), while an empty list means no patients
                    // ("empty").
                    return patients == null ? "error" : "empty";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                if (result == null) {
                    new Msg().SnackbarMessage(getString(R.string.error_connection), calendarFragment);
                } else if (result.equals("empty")) {
                    new Msg().SnackbarMessage("You currently have no patients.", calendarFragment);
                } else if(result.equals("success")){
                    // Only a successful fetch publishes the de-duplicated list to
                    // DashboardActivity, which is what the patient lookups in the click handlers
                    // search.
                    DashboardActivity.patients = patients;
                } else if(result.equals("error")){
                    new Msg().SnackbarMessage(getString(R.string.error_connection), calendarFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog with the visit's name, date, time range and type. Its positive button runs
     * the same patient-exists check as a long press before opening PatientInfoActivity.
     */
    private void showVisitDialog(String name, String date, String time, String visitType, final Visit visit) {
        selectedVisitDialog = new MaterialDialog.Builder(context)
                .title("Visit Details")
                .customView(R.layout.dialog_selected_visit, true)
                .positiveText("View Patient Info")
                .positiveColor(fabColor)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Dismissed first, so the "discharged" dialog or the new activity replaces
                        // it instead of stacking on top.
                        dialog.dismiss();
                        boolean unableToGetPatientInfo = true;

                        for(int b = 0 ; DashboardActivity.patients != null && DashboardActivity.patients.size() > b ; b++){
                            System.out.println(DashboardActivity.patients.get(b).getID() + " - " + visit.getPatientId());
                            if(DashboardActivity.patients.get(b).getID().equalsIgnoreCase(visit.getPatientId())){
                                unableToGetPatientInfo = false;
                                break;
                            }else{
                                unableToGetPatientInfo = true;
                            }
                        }

                        if(unableToGetPatientInfo){
                            new MaterialDialog.Builder(context)
                                    .title("Patient is discharged")
                                    .content("Unable to get Patient Info")
                                    .negativeText("Close")
                                    .negativeColorRes(R.color.colorAccent)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }else{
                            Intent intent = new Intent(context, PatientInfoActivity.class);
                            intent.putExtra("isFromPatientList", false);
                            intent.putExtra("visit", visit);
                            startActivity(intent);
                        }
                    }
                })
                .negativeText("Cancel")
                .negativeColor(fabColor)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show()
                .getCustomView();

        // The custom view exists only after show(), which is why these lookups come after the
        // builder chain.
        TextView patientName = (TextView) selectedVisitDialog.findViewById(R.id.dialogName);
        TextView visitDate = (TextView) selectedVisitDialog.findViewById(R.id.dialogDate);
        TextView visitTime = (TextView) selectedVisitDialog.findViewById(R.id.dialogTime);
        TextView type = (TextView) selectedVisitDialog.findViewById(R.id.dialogVisitType);

        patientName.setText(name);
        visitDate.setText(date);
        visitTime.setText(time);
        type.setText(visitType);
    }

    private void startIntroAnimation() {
        // Resets the list to 143 pixels lower and fully transparent, then animates it up and in
        // over 400 ms each time its contents change.
        mRecyclerView.setTranslationY(143);
        mRecyclerView.setAlpha(0);

        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
