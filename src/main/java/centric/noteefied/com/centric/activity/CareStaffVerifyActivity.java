package centric.noteefied.com.centric.activity;

/**
 * The clinician signs a visit with a finger; as PatientVerifyActivity, under the care staff's
 * file name.
 */
public class CareStaffVerifyActivity extends PatientVerifyActivity {

    @Override
    protected String fileName() {
        return "carestaff_sign_" + userID + "_" + patientID + "_" + visitPlanId + ".png";
    }
}
