/*
 * Extends VisitNote with the patient id, visit date and time, intakeId and forUser of one visit
 * note. Each is a String that Gson maps from the key in its @SerializedName. The class is
 * Serializable, so whole objects can pass through Java serialization.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientVisitNote extends VisitNote implements Serializable {
    @SerializedName("forUser")
    String forUser;

    /**
     * Overrides VisitNote's accessor, so code holding a VisitNote reference reads and writes this
     * class's own patientId field.
     */
    @Override
    public String getPatientId() {
        return patientId;
    }

    @Override
    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    @SerializedName("patientId")
    String patientId;
    @SerializedName("visitDate")
    String visitDate;

    @SerializedName("intakeId")
    String intakeId;

    @SerializedName("visitTime")
    String visitTime;

    public String getForUser() {
        return forUser;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }


    public void setForUser(String forUser) {
        this.forUser = forUser;
    }

    public String getIntakeId() {
        return intakeId;
    }

    public void setIntakeId(String intakeId) {
        this.intakeId = intakeId;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }
}
