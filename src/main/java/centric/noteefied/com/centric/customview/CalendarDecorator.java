/*
 * Decorates the calendar day that equals today. The library asks shouldDecorate about each day and
 * applies decorate's bold and colour spans to the days that match.
 */
package centric.noteefied.com.centric.customview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import centric.noteefied.com.centric.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * The month view's base decoration: today in bold, in the accent colour.
 */
public class CalendarDecorator implements DayViewDecorator {

    private final int colour;

    public CalendarDecorator(Context context) {
        // Resolved once, at construction, from the accent colour resource.
        colour = ContextCompat.getColor(context, R.color.colorAccent);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Today is read on every call, so a decorator kept past midnight moves to the new day
        // whenever days are decorated again.
        return day.equals(CalendarDay.today());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(android.graphics.Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(colour));
    }
}
