/*
 * Holds the values for marking a planned visit as missed. Every field is a plain String with no
 * annotations, checks or defaults. The missed flag, like the ids, is text, so its accepted values
 * are set by whatever reads it.
 */
package centric.noteefied.com.centric.object;

public class MissedVisit {
    //The actual ActualPhysicianID visited
    private String actualPhysicianId;
    //IsMissedVisit Flag
    private String isMissedVisit;
    /**
     * The last-update fields are filled only by callers; nothing in this class sets them
     * automatically.
     */
    private String lastUpdateAppName;
    private String lastUpdateUserId;
    private String visitPlanId;
    private String comNoteID;
    private String agencyId;

    public String getActualPhysicianId() {
        return actualPhysicianId;
    }

    public void setActualPhysicianId(String actualPhysicianId) {
        this.actualPhysicianId = actualPhysicianId;
    }

    public String getLastUpdateAppName() {
        return lastUpdateAppName;
    }

    public void setLastUpdateAppName(String lastUpdateAppName) {
        this.lastUpdateAppName = lastUpdateAppName;
    }

    public String getIsMissedVisit() {
        return isMissedVisit;
    }

    public void setIsMissedVisit(String isMissedVisit) {
        this.isMissedVisit = isMissedVisit;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getComNoteID() {
        return comNoteID;
    }

    public void setComNoteID(String comNoteID) {
        this.comNoteID = comNoteID;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }
}
