/*
 * Holds a set of days and reports, for each day the calendar asks about, whether that day is in
 * the set. Matching days get one dot in a fixed colour.
 */
package centric.noteefied.com.centric.customview;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the month view's days that have visits with a dot.
 */
public class CalendarVisitsDecorator implements DayViewDecorator {

    private static final int DOT_COLOUR = 0xFFF44336;

    private final HashSet<CalendarDay> dates;

    public CalendarVisitsDecorator(Collection<CalendarDay> dates) {
        // Copied into a HashSet, so lookups go by equals and hashCode, duplicates collapse, and
        // later changes to the caller's collection are not seen.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The same dot, size 6, is drawn on every matching day.
        view.addSpan(new DotSpan(6, DOT_COLOUR));
    }
}
