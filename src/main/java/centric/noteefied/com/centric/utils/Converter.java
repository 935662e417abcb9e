package centric.noteefied.com.centric.utils;

import android.content.Context;

/**
 * Unit conversions for sizes set in code.
 */
public class Converter {

    public int dipToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
