/*
 * Adds four String fields, discipline, postedFrom, visitDesc and payrollId, to Visit. Gson reads
 * each from the JSON key of the same name.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization saves Visit's own fields only if Visit is itself Serializable; otherwise they
 * are rebuilt through Visit's no-argument constructor on reading.
 */
public class PostedVisit extends Visit implements Serializable {
    @SerializedName("discipline")
    private String discipline;

    @SerializedName("postedFrom")
    private String postedFrom;

    @SerializedName("visitDesc")
    private String visitDesc;

    @SerializedName("payrollId")
    private String payrollId;

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getPostedFrom() {
        return postedFrom;
    }

    public void setPostedFrom(String postedFrom) {
        this.postedFrom = postedFrom;
    }

    public String getVisitDesc() {
        return visitDesc;
    }

    public void setVisitDesc(String visitDesc) {
        this.visitDesc = visitDesc;
    }

    public String getPayrollId() {
        return payrollId;
    }

    public void setPayrollId(String payrollId) {
        this.payrollId = payrollId;
    }
}
