/*
 * Starts a fingerprint scan and turns each outcome the platform reports into a message and a
 * success flag for the screen that asked. The constructor fixes that screen as the context along
 * with a caller string; startAuth begins listening, and the four callbacks all pass through one
 * dispatch step that casts the context to the screen the caller string names. Only a recognised
 * finger reports success, while errors, hints and misses report false with text to show.
 */
package centric.noteefied.com.centric.security;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;

import centric.noteefied.com.centric.activity.LockActivity;
import centric.noteefied.com.centric.activity.RegisterFingerprintActivity;

/**
 * Listens for a fingerprint and tells the screen that asked (RegisterFingerprintActivity or
 * LockActivity) whether it was recognised, through its fingerprintCallback.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final Context context;
    private final String caller;

    /**
     * The context must be the very activity named by caller, because update casts it to that
     * class; a mismatch throws ClassCastException at the first callback.
     */
    public FingerprintHandler(Context context, String caller) {
        this.context = context;
        this.caller = caller;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Without the fingerprint permission it returns quietly, so no callback ever reaches the
        // screen.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return;
        manager.authenticate(cryptoObject, new CancellationSignal(), 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        update("Fingerprint authentication error: " + errString, false);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        update(String.valueOf(helpString), false);
    }

    @Override
    public void onAuthenticationFailed() {
        update("Fingerprint not recognized. Try again.", false);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        update("Fingerprint recognized.", true);
    }

    private void update(String message, boolean success) {
        // The caller is matched by its ending, so a full class name such as one ending in
        // .LockActivity also works; any other caller is ignored and its message is dropped.
        if (caller.endsWith("RegisterFingerprintActivity"))
            ((RegisterFingerprintActivity) context).fingerprintCallback(message, success);
        else if (caller.endsWith("LockActivity"))
            ((LockActivity) context).fingerprintCallback(message, success);
    }
}
