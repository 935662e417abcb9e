/*
 * Carries a comment written on a visit, together with the agency, user and patient it belongs to,
 * each mapped to its JSON key by a SerializedName annotation.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a visit.
 */
public class VisitComment {
    @SerializedName("agencyId")
    private String agencyId;
    @SerializedName("userId")
    private String userId;
    /**
     * Unlike Visit, which keeps visitPlanId as a string, this holds it as an int, so a value
     * copied from a Visit must be parsed first; left unset it is 0.
     */
    @SerializedName("visitPlanId")
    private int visitPlanId;
    @SerializedName("comment")
    private String comment;
    @SerializedName("patientId")
    private String patientId;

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

    public int getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(int visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
