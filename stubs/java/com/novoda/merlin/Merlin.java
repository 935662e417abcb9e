package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Merlin (not served by the registry): while bound, it listens to the
 * ConnectivityManager broadcast and tells its callbacks when connectivity goes and comes back.
 */
public class Merlin {

    private final Context context;
    private final List<Connectable> connectables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private Boolean connected;
    private boolean bound;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean now = isConnected();
            if (connected != null && now == connected)
                return;
            boolean first = connected == null;
            connected = now;
            if (first)
                return;
            if (now) {
                for (Connectable callback : new ArrayList<>(connectables))
                    callback.onConnect();
            } else {
                for (Disconnectable callback : new ArrayList<>(disconnectables))
                    callback.onDisconnect();
            }
        }
    };

    private Merlin(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void registerConnectable(Connectable connectable) {
        connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void bind() {
        if (bound)
            return;
        bound = true;
        connected = isConnected();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unbind() {
        if (!bound)
            return;
        bound = false;
        context.unregisterReceiver(receiver);
    }

    public static class Builder {

        public Builder withConnectableCallbacks() {
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context);
        }
    }
}
