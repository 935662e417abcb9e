/*
 * Carries the fields of a communication-note call to be sent to a web service, added on top of
 * whatever WebServiceVar holds. Every field is a String, including dates, times, ids and flags.
 * Nothing here checks format or consistency, so callers must supply each value in the form the
 * receiving service expects. Fields never set stay null.
 */
package centric.noteefied.com.centric.object;

public class CommNotesParams extends  WebServiceVar{
    //The Actual Physician ID associated to the call
    private String actualPhysicianId;

    //Patient's Physician Address ID
    private String physicianAddressId;

    //Discipline associated to the call
    private String disciplineId1;

    //Additional discipline associated to the call
    private String disciplineId2;

    //Effective date to refer to if the comm note has a task
    private String taskEffecDate;

    //Caller's Name
    private String callerName;

    //Comm Note Call date
    private String callDate;

    //Comm Note Call Time
    private String callTime;

    //Caller Phone Number
    private String callerPhone;

    /**
     * A flag kept as text, like hasTask and isInternal. This class does not define or check which
     * values it may take.
     */
    private String isReasonOthers;

    /**
     * Stored independently of isReasonOthers; setting one never changes the other.
     */
    private String othersText;

    //indicates if the comm note has a task
    private String hasTask;

    //Narrative text of the call
    private String comments;

    /**
     * A text flag with no default; it stays null until setIsInternal is called.
     */
    private String isInternal;

    public String getActualPhysicianId() {
        return actualPhysicianId;
    }

    public void setActualPhysicianId(String actualPhysicianId) {
        this.actualPhysicianId = actualPhysicianId;
    }

    public String getPhysicianAddressId() {
        return physicianAddressId;
    }

    public void setPhysicianAddressId(String physicianAddressId) {
        this.physicianAddressId = physicianAddressId;
    }

    public String getDisciplineId1() {
        return disciplineId1;
    }

    public void setDisciplineId1(String disciplineId1) {
        this.disciplineId1 = disciplineId1;
    }

    public String getDisciplineId2() {
        return disciplineId2;
    }

    public void setDisciplineId2(String disciplineId2) {
        this.disciplineId2 = disciplineId2;
    }

    /**
     * Returns exactly what the setter received, with no date parsing or checking.
     */
    public String getTaskEffecDate() {
        return taskEffecDate;
    }

    public void setTaskEffecDate(String taskEffecDate) {
        this.taskEffecDate = taskEffecDate;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    /**
     * callDate and callTime are kept as two separate strings, so any joining into a single moment
     * has to happen outside this class.
     */
    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCallerPhone() {
        return callerPhone;
    }

    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }

    public String getIsReasonOthers() {
        return isReasonOthers;
    }

    public void setIsReasonOthers(String isReasonOthers) {
        this.isReasonOthers = isReasonOthers;
    }

    public String getOthersText() {
        return othersText;
    }

    public void setOthersText(String othersText) {
        this.othersText = othersText;
    }

    public String getHasTask() {
        return hasTask;
    }

    public void setHasTask(String hasTask) {
        this.hasTask = hasTask;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getIsInternal() {
        return isInternal;
    }

    public void setIsInternal(String isInternal) {
        this.isInternal = isInternal;
    }

}
