package centric.noteefied.com.centric.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times in the web service's formats: MM/dd/yyyy and HH:mm.
 */
public class CalendarUtils {

    public static String getCurrentDate() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }

    /** A date picker's month (0-based), day and year as MM/dd/yyyy. */
    public static String parseDate(int month, int day, int year) {
        return String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year);
    }

    public static String parseTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
