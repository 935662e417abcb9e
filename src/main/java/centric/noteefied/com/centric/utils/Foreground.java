/*
 * Counts the app's started activities through the lifecycle callbacks the Application delivers,
 * and tells each registered listener when that count rises from zero or falls back to zero. init
 * must run with the Application before get is used, since get throws until an instance exists. The
 * started and stopped callbacks are the only ones that act; the others are empty because the
 * interface requires them. Listeners are called on a copy of the list, so one may add or remove
 * listeners while being notified.
 */
package centric.noteefied.com.centric.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether any of the app's activities is resumed, and tells its listeners when the app
 * comes to the foreground or goes to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground(Activity activity);

        void onBecameBackground();
    }

    /**
     * One instance per process; init replaces it only when handed a different Application.
     */
    private static Foreground instance;

    private final Application application;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Activities between onStart and onStop; when A opens B, B starts (2) before A stops (1), so
     * no background notice fires in between.
     */
    private int started;

    private Foreground(Application application) {
        this.application = application;
    }

    public static Foreground init(Application application) {
        // Callbacks are registered only when a new instance is made, so repeated init calls with
        // the same Application never register twice.
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null)
            throw new IllegalStateException("Foreground is not initialised: call init from the Application");
        return instance;
    }

    public Context getContext() {
        return application;
    }

    public boolean isForeground() {
        return started > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the step from 0 to 1 notifies.
        if (started++ == 0)
            for (Listener listener : new ArrayList<>(listeners))
                listener.onBecameForeground(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative on a stop with no counted start; only the
        // step from 1 to 0 notifies.
        if (started > 0 && --started == 0)
            for (Listener listener : new ArrayList<>(listeners))
                listener.onBecameBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
