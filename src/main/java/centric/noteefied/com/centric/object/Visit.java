/*
 * Describes one planned visit as the user's visit list returns it, read by Gson through the
 * SerializedName keys, and can be passed whole between components because it is Serializable.
 * Every server value is a string, including dates, times, flags and coordinates, so callers parse
 * them where they need numbers or booleans. A second group of transient fields holds values worked
 * out on the device; both Java serialization and Gson skip them, so they are null again after a
 * Visit is serialized and read back.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A planned visit of the user, as GetAllVisitDateByUserId lists it.
 */
public class Visit implements Serializable {
    /**
     * Identifiers linking the visit to its plan, episode, intake, patient, agency and assigned
     * user, all kept as the strings the JSON carries.
     */
    @SerializedName("visitPlanId")
    private String visitPlanId;
    @SerializedName("visitId")
    private String visitId;
    @SerializedName("episodeId")
    private String episodeId;
    @SerializedName("intakeId")
    private String intakeId;
    @SerializedName("patientId")
    private String patientId;
    @SerializedName("agencyId")
    private String agencyId;
    @SerializedName("userId")
    private String userId;
    /**
     * The visit date and the start and end times stay in the text form received; nothing here
     * checks or converts them.
     */
    @SerializedName("actualVisitDate")
    private String actualVisitDate;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("visitTypeId")
    private String visitTypeId;
    @SerializedName("visitTypeDesc")
    private String visitTypeDesc;
    /**
     * Both flags are strings, not booleans, so a caller compares their text rather than testing a
     * truth value.
     */
    @SerializedName("isViewable")
    private String isViewable;
    @SerializedName("isMissedVisit")
    private String isMissedVisit;
    /**
     * Patient name parts arrive as separate strings; joining them for display is left to callers.
     */
    @SerializedName("patientFname")
    private String patientFname;
    @SerializedName("patientLname")
    private String patientLname;
    @SerializedName("patientMname")
    private String patientMname;
    /**
     * Episode bounds, held as strings like the other dates.
     */
    @SerializedName("episodeStart")
    private String episodeStart;
    @SerializedName("episodeEnd")
    private String episodeEnd;
    @SerializedName("disciplineId")
    private String disciplineId;
    @SerializedName("createUserId")
    private String createUserId;
    @SerializedName("createAppName")
    private String createAppName;
    /**
     * Coordinates are strings; a caller must parse them, for example with Double.parseDouble,
     * before using them as numbers, and that parse throws on null or malformed text.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("missedVisitComments")
    private String missedVisitComments;

    /**
     * The accessors only store and return the reference; none trims, converts or validates.
     */
    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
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

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getActualVisitDate() {
        return actualVisitDate;
    }

    public void setActualVisitDate(String actualVisitDate) {
        this.actualVisitDate = actualVisitDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public void setVisitTypeId(String visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public String getVisitTypeDesc() {
        return visitTypeDesc;
    }

    /**
     * Returns the raw flag text, or null when the JSON lacked the key, since Gson leaves a missing
     * field unset.
     */
    public String getIsViewable() {
        return isViewable;
    }

    public void setIsViewable(String isViewable) {
        this.isViewable = isViewable;
    }

    public String getIsMissedVisit() {
        return isMissedVisit;
    }

    public String getPatientFname() {
        return patientFname;
    }

    public void setPatientFname(String patientFname) {
        this.patientFname = patientFname;
    }

    public String getPatientLname() {
        return patientLname;
    }

    public void setPatientLname(String patientLname) {
        this.patientLname = patientLname;
    }

    public void setPatientMname(String patientMname) {
        this.patientMname = patientMname;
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

    public String getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateAppName() {
        return createAppName;
    }

    public void setCreateAppName(String createAppName) {
        this.createAppName = createAppName;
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

    public String getMissedVisitComments() {
        return missedVisitComments;
    }

    public void setMissedVisitComments(String missedVisitComments) {
        this.missedVisitComments = missedVisitComments;
    }

    // Kept on the device only.
    private transient String month, day, year, verified, visitPlanDateOfTheWeek, visitPlanDateOfTheWeekDateFormat;

    /**
     * Setters for the device-only date parts and the verified mark; because these fields are
     * transient, values set here do not survive serialization.
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    /**
     * The day-of-week text and its formatted date are device-only like the fields above, so
     * whatever fills them must run again after a Visit is deserialized.
     */
    public String getVisitPlanDateOfTheWeek() {
        return visitPlanDateOfTheWeek;
    }

    public void setVisitPlanDateOfTheWeek(String visitPlanDateOfTheWeek) {
        this.visitPlanDateOfTheWeek = visitPlanDateOfTheWeek;
    }

    public String getVisitPlanDateOfTheWeekDateFormat() {
        return visitPlanDateOfTheWeekDateFormat;
    }

    public void setVisitPlanDateOfTheWeekDateFormat(String visitPlanDateOfTheWeekDateFormat) {
        this.visitPlanDateOfTheWeekDateFormat = visitPlanDateOfTheWeekDateFormat;
    }
}
