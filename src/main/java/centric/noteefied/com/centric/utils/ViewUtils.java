package centric.noteefied.com.centric.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    /** Enables or disables a view group and every view below it. */
    public static void enableDisableViewGroup(ViewGroup group, boolean enabled) {
        if (group == null)
            return;
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
                enableDisableViewGroup((ViewGroup) child, enabled);
            else
                child.setEnabled(enabled);
        }
    }
}
