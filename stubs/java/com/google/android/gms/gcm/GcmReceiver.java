package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM broadcast receiver: a push broadcast (c2dm RECEIVE) is handed on to the
 * app's service that handles the same action.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null)
            service.putExtras(intent.getExtras());
        context.startService(service);
    }
}
