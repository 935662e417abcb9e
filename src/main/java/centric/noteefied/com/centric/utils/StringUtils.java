package centric.noteefied.com.centric.utils;

/**
 * Text helpers for the web service's replies.
 */
public class StringUtils {

    /** The reply without its double quotes: a JSON string reply such as "Success" gives Success. */
    public static String removeQuotes(String text) {
        return text == null ? null : text.replace("\"", "");
    }
}
