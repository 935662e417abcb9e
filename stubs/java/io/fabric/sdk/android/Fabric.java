package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric (not served by the registry): the crash-reporting service is not rebuilt.
 * with() only records which kits the app started, in the log.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits)
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
    }
}
