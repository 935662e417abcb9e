/*
 * Reads the patient, user and visit plan ids from the intent, puts a Signature pad into the llSign
 * layout and wires the Clear and Submit buttons to it. Submit stays disabled until the pad reports
 * a stroke. On submit the drawing is saved under fileName() and RESULT_OK is returned. Subclasses
 * such as CareStaffVerifyActivity override fileName() to change only the name.
 */
package centric.noteefied.com.centric.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.customview.Signature;
import centric.noteefied.com.centric.utils.Bmp;
import centric.noteefied.com.centric.utils.FileData;

/**
 * The patient signs a visit with a finger. Submit stores the signature in the "signature"
 * directory, where VisitVerifyActivity reads it back, and returns.
 */
public class PatientVerifyActivity extends CentricActivity {

    /**
     * Protected so that fileName overrides can build names from them; a missing extra becomes the
     * text "null" in the file name.
     */
    protected String patientID, userID, visitPlanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_patient_verify);
        patientID = getIntent().getStringExtra("patientID");
        userID = getIntent().getStringExtra("userID");
        visitPlanId = getIntent().getStringExtra("visitPlanId");

        final LinearLayout pad = (LinearLayout) findViewById(R.id.llSign);
        final Button submit = (Button) findViewById(R.id.btnSubmit);
        final Signature signature = new Signature(this, null, submit);
        signature.setBackgroundColor(Color.WHITE);
        // The pad's height equals the screen width in pixels, so it is as tall as the screen is
        // wide.
        pad.addView(signature, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels);
        submit.setEnabled(false);

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signature.ClearCanvas();
                // Clearing also disables Submit, so an empty pad cannot be saved.
                submit.setEnabled(false);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileData.storeImage(Bmp.save(signature), fileName(), "signature", PatientVerifyActivity.this);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    protected String fileName() {
        // For example, patientID "12" and visitPlanId "7" give "patient_sign_12_7.png".
        return "patient_sign_" + patientID + "_" + visitPlanId + ".png";
    }
}
