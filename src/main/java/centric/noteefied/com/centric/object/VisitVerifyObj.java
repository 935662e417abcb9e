/*
 * Gathers what a visit verification carries: plan and visit identifiers, the actual date with time
 * in and out, who posted it and when, the location, a payroll identifier, and a file name with its
 * type. Every field is a string stored as given. Three static methods return fixed texts, two
 * endpoint names and one parameter name, so that callers share one spelling of each.
 */
package centric.noteefied.com.centric.object;

/**
 * A visit being verified: what is posted, and the names of the endpoints that post it.
 */
public class VisitVerifyObj extends WebServiceVar {
    private String visitPlanId;
    private String actualVisitDate;
    /**
     * Time in and time out are free text, and no order between them is checked here.
     */
    private String timeIn;
    private String timeOut;
    private String postedBy;
    private String postedDate;
    /**
     * Coordinates are strings, as in Visit.
     */
    private String latitude;
    private String longitude;
    private String createUserId;
    private String visitId;
    private String careGiverPayrollId;
    /**
     * fileName and type describe an attached file; nothing here limits type to any set of values.
     */
    private String fileName;
    private String type;

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getActualVisitDate() {
        return actualVisitDate;
    }

    public void setActualVisitDate(String actualVisitDate) {
        this.actualVisitDate = actualVisitDate;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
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

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getCareGiverPayrollId() {
        return careGiverPayrollId;
    }

    public void setCareGiverPayrollId(String careGiverPayrollId) {
        this.careGiverPayrollId = careGiverPayrollId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Endpoint name for saving the visit signature; it is static, so no instance is needed to read
     * it.
     */
    public static String getSaveVisitSignature() {
        return "SaveVisitSignature";
    }

    /**
     * Fixed key text, spelled the same as the visitId field.
     */
    public static String getVisitIdVar() {
        return "visitId";
    }

    /**
     * Endpoint name for posting the verified visit.
     */
    public static String getSavePostVisit() {
        return "SavePostVisit";
    }
}
