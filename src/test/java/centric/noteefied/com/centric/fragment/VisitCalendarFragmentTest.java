/*
 * Checks the visit calendar that the dashboard shows after logging in as anurse, found under the
 * tag "Visit Calendar" without any drawer choice. Today's two visits are listed and the month view
 * marks days that have visits with a dot. Picking a day, either in the month view or through the
 * go-to date picker, lists that day's visits. The bottom sheet switches between month, three-day
 * week and one-day views, and visit details either open the patient or report that the patient is
 * discharged. Several calls stand in for user input: onDateSelected, onEventClick and
 * onEventLongPress are called directly on the fragment.
 */
package centric.noteefied.com.centric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.AppTest;
import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DashboardActivity;
import centric.noteefied.com.centric.activity.PatientInfoActivity;
import centric.noteefied.com.centric.object.Visit;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VisitCalendarFragmentTest extends AppTest {

    private DashboardActivity dashboard;

    private VisitCalendarFragment openCalendar() {
        dashboard = start(DashboardActivity.class, logIn("101", "anurse", "Sunrise1"));
        // Today has two visits, so the wait ends once both rows are listed.
        waitFor(() -> calendar() != null && calendar().getView() != null && visitRows() == 2);
        return calendar();
    }

    private VisitCalendarFragment calendar() {
        return (VisitCalendarFragment) dashboard.getSupportFragmentManager().findFragmentByTag("Visit Calendar");
    }

    private int visitRows() {
        return rows((RecyclerView) calendar().getView().findViewById(R.id.visitList));
    }

    private View visitRow(int position) {
        return row((RecyclerView) calendar().getView().findViewById(R.id.visitList), position);
    }

    /**
     * Walks the view tree depth-first and returns the text of the first DayView whose getDate()
     * equals day, or null if none matches. A reflection failure becomes an AssertionError, so the
     * test fails there and not later.
     */
    private static CharSequence dayText(ViewGroup group, CalendarDay day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getClass().getSimpleName().equals("DayView")) {
                try {
                    java.lang.reflect.Method getDate = child.getClass().getMethod("getDate");
                    // getMethod finds only public methods; setAccessible lets invoke work even
                    // when the DayView class itself is not public.
                    getDate.setAccessible(true);
                    if (day.equals(getDate.invoke(child)))
                        return ((TextView) child).getText();
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            } else if (child instanceof ViewGroup) {
                CharSequence text = dayText((ViewGroup) child, day);
                if (text != null)
                    return text;
            }
        }
        return null;
    }

    /**
     * Calendar.add rolls over month and year ends: adding 2 to the 30th of a 31-day month gives
     * the 1st of the next month.
     */
    private static Calendar daysFromNow(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    @Test
    public void monthMarksVisitDaysAndTodayListsItsVisits() {
        VisitCalendarFragment fragment = openCalendar();
        assertEquals("Lopez, Maria", text(visitRow(0), R.id.patientName));
        assertEquals("09:00 - 10:00", text(visitRow(0), R.id.visitTime));
        MaterialCalendarView month = fragment.getView().findViewById(R.id.monthView);
        CharSequence today = dayText(month, CalendarDay.today());
        // The month decorator adds a DotSpan to today's text; if no DayView matched, dayText
        // returned null and this line fails.
        assertTrue(((Spanned) today).getSpans(0, today.length(), DotSpan.class).length > 0);

        Calendar inTwoDays = daysFromNow(2);
        // Calling onDateSelected directly does what tapping the month cell would; two days from
        // now only Chen, Ruth has a visit.
        fragment.onDateSelected(month, CalendarDay.from(inTwoDays), true);
        assertEquals(1, visitRows());
        assertEquals("Chen, Ruth", text(visitRow(0), R.id.patientName));
    }

    @Test
    public void sheetSwitchesViewsAndGoToDateListsThatDay() {
        VisitCalendarFragment fragment = openCalendar();
        View root = fragment.getView();
        root.findViewById(R.id.fab_sheet_item_week).performClick();
        WeekView week = root.findViewById(R.id.weekView);
        assertEquals(View.VISIBLE, week.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.monthView).getVisibility());
        // The week item shows the WeekView with three visible days and hides the month view; the
        // day item narrows it to one day.
        assertEquals(3, week.getNumberOfVisibleDays());
        root.findViewById(R.id.fab_sheet_item_day).performClick();
        assertEquals(1, week.getNumberOfVisibleDays());
        root.findViewById(R.id.fab_sheet_item_month).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.monthView).getVisibility());

        root.findViewById(R.id.fab_sheet_item_goto).performClick();
        // The date picker is a framework fragment, so it is found through getFragmentManager, not
        // the support manager.
        waitFor(() -> dashboard.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) dashboard.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar inTwoDays = daysFromNow(2);
        // Calendar's zero-based month is passed as it is, then OK applies the chosen day to the
        // visit list.
        picker.onDayOfMonthSelected(inTwoDays.get(Calendar.YEAR), inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals(1, visitRows());
        assertEquals("Chen, Ruth", text(visitRow(0), R.id.patientName));
    }

    @Test
    public void visitDetailsOpenThePatientOrSayDischarged() {
        VisitCalendarFragment fragment = openCalendar();
        WeekViewEvent event = new WeekViewEvent();
        // Event ids are visit plan ids; 5001 is today's visit for Lopez, Maria.
        event.setId(5001);
        event.setName("Lopez, Maria");
        fragment.onEventClick(event, null);
        MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lopez, Maria", ((TextView) details.findViewById(R.id.dialogName)).getText().toString());
        assertEquals("Visit type: Skilled Nursing Visit", ((TextView) details.findViewById(R.id.dialogVisitType)).getText().toString());
        details.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens PatientInfoActivity and passes the visit as a Serializable
        // extra named "visit".
        Intent info = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PatientInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("2001", ((Visit) info.getSerializableExtra("visit")).getPatientId());

        fragment.onDateSelected((MaterialCalendarView) fragment.getView().findViewById(R.id.monthView), CalendarDay.from(daysFromNow(1)), true);
        visitRow(0).findViewById(R.id.cardView).performClick();
        // For the card on tomorrow's list, tapping shows the discharged dialog in place of the
        // patient screen.
        assertEquals("Patient is discharged", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void visitHeldBeforeThePatientsLoadSaysDischarged() {
        VisitCalendarFragment fragment = openCalendar();
        // With no patient list loaded, a long press on visit 5001, which otherwise opens Lopez,
        // Maria, gets the same discharged dialog as a patient who cannot be found.
        DashboardActivity.patients = null;
        WeekViewEvent event = new WeekViewEvent();
        event.setId(5001);
        fragment.onEventLongPress(event, null);
        assertEquals("Patient is discharged", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
