package centric.noteefied.com.centric.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for the permissions the app uses.
 */
public class PermissionCheck {

    private static final String[] ALL = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };
    private static final String[] CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The camera is asked for once a run, so a refusal answered by a new request does not loop. */
    private static boolean cameraAsked;

    /** Asks for every permission the app uses that is not granted yet. */
    public void RequestAll(int requestCode, Context context, Activity activity) {
        List<String> missing = missing(context, ALL);
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** True when the camera can be used; otherwise asks for it and returns false. */
    public boolean Camera(int requestCode, Context context, Activity activity) {
        List<String> missing = missing(context, CAMERA);
        if (missing.isEmpty())
            return true;
        if (!cameraAsked) {
            cameraAsked = true;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        return missing;
    }
}
