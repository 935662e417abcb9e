package android.support.v13.app;

/**
 * Stand-in for support-v13's ActivityCompat (support-v13 is not served): it hands everything on
 * to android.support.v4.app.ActivityCompat.
 */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
