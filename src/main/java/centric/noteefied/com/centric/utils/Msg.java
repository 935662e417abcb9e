/*
 * Static helpers show a long toast or a dialog with one OK button, or log at debug level under one
 * tag; the snackbar methods are instance methods and need a Msg object.
 */
package centric.noteefied.com.centric.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

/**
 * Messages to the user (toast, snackbar, dialog) and to the debug log.
 */
public class Msg {

    private static final String TAG = "Centric";

    public static void Print(String text) {
        // String.valueOf turns null text into the word "null" instead of failing.
        Log.d(TAG, String.valueOf(text));
    }

    public static void Toast(String text, Context context) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
    }

    public static void Dialog(String message, Context context) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void SnackbarMessage(String text, View anchor) {
        Snackbar.make(anchor, String.valueOf(text), Snackbar.LENGTH_LONG).show();
    }

    public void IndefiniteSnackbar(String text, View anchor) {
        // An indefinite snackbar stays until dismissed or replaced.
        Snackbar.make(anchor, String.valueOf(text), Snackbar.LENGTH_INDEFINITE).show();
    }
}
