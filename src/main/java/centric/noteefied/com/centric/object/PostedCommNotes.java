/*
 * Holds one communication note as Gson maps it, with every value a String. Several Java names
 * differ from their JSON keys: discipline is read from discipline1Id, reason from othersText,
 * phoneNumber from callerPhone and setCallTime from callTime. Searching the JSON for a Java field
 * name therefore will not find it. The six isreason fields are separate string flags, one per
 * reason, so more than one can be set at once.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

public class PostedCommNotes {

    @SerializedName("physician")
    private String physician;

    /**
     * The key is discipline1Id, so this field holds the discipline1Id value even though its
     * accessors are getDiscipline and setDiscipline.
     */
    @SerializedName("discipline1Id")
    private String discipline;

    @SerializedName("comments")
    private String comments;

    /**
     * reason is filled from othersText and is independent of the isreasonOthers flag further down.
     */
    @SerializedName("othersText")
    private String reason;

    @SerializedName("callDate")
    private String callDate;

    @SerializedName("callerPhone")
    private String phoneNumber;

    @SerializedName("callerName")
    private String callerName;

    /**
     * Despite its name this is the field, not a method; its accessors are getCallTime and
     * setCallTime, and Gson maps it to the key callTime.
     */
    @SerializedName("callTime")
    private String setCallTime;


    /**
     * Each of the six reason flags is text, not a boolean; callers decide which string value
     * counts as set.
     */
    @SerializedName("isreasonChangePhys")
    private String isreasonChangePhys;

    @SerializedName("isreasonComplaint")
    private String isreasonComplaint;

    @SerializedName("isreasonFallIncident")
    private String isreasonFallIncident;

    @SerializedName("isreasonInfectionControl")
    private String isreasonInfectionControl;

    @SerializedName("isreasonMissedVisit")
    private String isreasonMissedVisit;

    @SerializedName("isreasonOthers")
    private String isreasonOthers;

    public String getPhysician() {
        return physician;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallTime() {
        return setCallTime;
    }

    /**
     * The parameter shares the field's name setCallTime, so this is needed to reach the field.
     */
    public void setCallTime(String setCallTime) {
        this.setCallTime = setCallTime;
    }

    public String getIsreasonChangePhys() {
        return isreasonChangePhys;
    }

    public void setIsreasonChangePhys(String isreasonChangePhys) {
        this.isreasonChangePhys = isreasonChangePhys;
    }

    public String getIsreasonComplaint() {
        return isreasonComplaint;
    }

    public void setIsreasonComplaint(String isreasonComplaint) {
        this.isreasonComplaint = isreasonComplaint;
    }

    public String getIsreasonFallIncident() {
        return isreasonFallIncident;
    }

    public void setIsreasonFallIncident(String isreasonFallIncident) {
        this.isreasonFallIncident = isreasonFallIncident;
    }

    public String getIsreasonInfectionControl() {
        return isreasonInfectionControl;
    }

    public void setIsreasonInfectionControl(String isreasonInfectionControl) {
        this.isreasonInfectionControl = isreasonInfectionControl;
    }

    public String getIsreasonMissedVisit() {
        return isreasonMissedVisit;
    }

    public void setIsreasonMissedVisit(String isreasonMissedVisit) {
        this.isreasonMissedVisit = isreasonMissedVisit;
    }

    public String getIsreasonOthers() {
        return isreasonOthers;
    }

    public void setIsreasonOthers(String isreasonOthers) {
        this.isreasonOthers = isreasonOthers;
    }
}
