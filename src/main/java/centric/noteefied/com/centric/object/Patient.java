/*
 * Holds a patient's details, which Gson fills from the JSON keys named in each @SerializedName.
 * Being Serializable, it can travel between screens as an intent extra. Every value, including the
 * birth date, the episode dates and the coordinates, is a string. Besides getters and setters it
 * has two alternate getters, getID and getlName, and a static helper that drops repeated patients
 * from a list.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A patient of the user, as GetAllPatientByUserId lists it.
 */
public class Patient implements Serializable {
    @SerializedName("patientId")
    private String patientId;
    /**
     * The name, mrnum, soc, contact and birth date fields have getters only, so only
     * deserialization sets them.
     */
    @SerializedName("fname")
    private String fname;
    @SerializedName("lname")
    private String lname;
    @SerializedName("mname")
    private String mname;
    @SerializedName("mrnum")
    private String mrnum;
    @SerializedName("soc")
    private String soc;
    @SerializedName("episodeStart")
    private String episodeStart;
    @SerializedName("episodeEnd")
    private String episodeEnd;
    @SerializedName("episodeId")
    private String episodeId;
    @SerializedName("intakeId")
    private String intakeId;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("zip")
    private String zip;
    @SerializedName("workNumber")
    private String workNumber;
    @SerializedName("mobileNumber")
    private String mobileNumber;
    @SerializedName("fax")
    private String fax;
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("physician")
    private String physician;
    @SerializedName("physicianContactNumber")
    private String physicianContactNumber;
    /**
     * Coordinates are text, so callers parse them before use; they are null when the key is
     * absent.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    /**
     * The JSON key is "userId", while its setter is spelled setUserID.
     */
    @SerializedName("userId")
    private String userId;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getMname() {
        return mname;
    }

    public String getMrnum() {
        return mrnum;
    }

    public String getSoc() {
        return soc;
    }

    public String getEpisodeStart() {
        return episodeStart;
    }

    public void setEpisodeStart(String episodeStart) {
        this.episodeStart = episodeStart;
    }

    public String getEpisodeEnd() {
        return episodeEnd;
    }

    public void setEpisodeEnd(String episodeEnd) {
        this.episodeEnd = episodeEnd;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getIntakeId() {
        return intakeId;
    }

    public void setIntakeId(String intakeId) {
        this.intakeId = intakeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getFax() {
        return fax;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getPhysician() {
        return physician;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public String getPhysicianContactNumber() {
        return physicianContactNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    /** The patient's id, as visits name it (Visit.getPatientId). */
    public String getID() {
        return patientId;
    }

    /**
     * Returns the same lname field as getLname.
     */
    public String getlName() {
        return lname;
    }

    /** The list in its order, with only the first entry of each patientId. */
    public static List<Patient> removeDuplicatePatientId(List<Patient> patients) {
        // Tracks the ids seen so far; add returns false for a repeat, and that patient is skipped.
        Set<String> seen = new HashSet<>();
        List<Patient> unique = new ArrayList<>();
        // For example, ids [1, 2, 1, 3] keep the first, second and fourth patients, in that order.
        // A null patientId is kept the first time and dropped after that, and a null list throws.
        for (Patient patient : patients)
            if (seen.add(patient.getPatientId()))
                unique.add(patient);
        return unique;
    }
}
