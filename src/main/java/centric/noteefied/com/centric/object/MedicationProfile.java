/*
 * Holds one medication's fields, which Gson fills from the JSON keys named in each
 * @SerializedName. All of them, the dates included, are plain strings.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

/**
 * A medication on a patient's profile.
 */
public class MedicationProfile {
    @SerializedName("medicationName")
    private String medicationName;
    /**
     * drugClassification, medicationDate, discDate and notes have getters only, so only
     * deserialization sets them; name and status can also be changed in code.
     */
    @SerializedName("drugClassification")
    private String drugClassification;
    @SerializedName("status")
    private String status;
    @SerializedName("medicationDate")
    private String medicationDate;
    @SerializedName("discDate")
    private String discDate;
    @SerializedName("notes")
    private String notes;

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public String getDrugClassification() {
        return drugClassification;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMedicationDate() {
        return medicationDate;
    }

    public String getDiscDate() {
        return discDate;
    }

    public String getNotes() {
        return notes;
    }
}
