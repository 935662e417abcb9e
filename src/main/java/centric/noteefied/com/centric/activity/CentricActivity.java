/*
 * Base activity that binds the shared Merlin monitor on resume and unbinds it on pause, so
 * monitoring runs only while a subclass is in the foreground.
 */
package centric.noteefied.com.centric.activity;

import android.support.v7.app.AppCompatActivity;

import centric.noteefied.com.centric.CentricApplication;

public class CentricActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        CentricApplication.merlin.bind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CentricApplication.merlin.unbind();
    }

}
