/*
 * Holds one set of vital signs for a patient's visit plan, recorded by a user. Each reading is a
 * string, so its units, range and number format are whatever the caller puts in; nothing here
 * converts or checks them.
 */
package centric.noteefied.com.centric.object;

/**
 * The vital signs taken at a visit.
 */
public class VitalSigns {
    /**
     * Who recorded the readings, and for which patient and visit plan.
     */
    private String userId;
    private String patientId;
    private String visitPlanId;
    /**
     * Systolic and diastolic pressure are held as two separate strings rather than as one combined
     * reading.
     */
    private String systole;
    private String diastole;
    private String respiration;
    private String heartRate;
    private String pulseRate;
    private String temperature;
    /**
     * fbs, rbs and sat are free-text readings, handled like the others.
     */
    private String fbs;
    private String rbs;
    private String sat;
    /**
     * Weight has no unit attached; the unit is whatever the entering screen uses.
     */
    private String weight;

    public String getUserId() {
        return userId;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getSystole() {
        return systole;
    }

    public void setSystole(String systole) {
        this.systole = systole;
    }

    public String getDiastole() {
        return diastole;
    }

    public void setDiastole(String diastole) {
        this.diastole = diastole;
    }

    public String getRespiration() {
        return respiration;
    }

    public void setRespiration(String respiration) {
        this.respiration = respiration;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(String pulseRate) {
        this.pulseRate = pulseRate;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getFbs() {
        return fbs;
    }

    public void setFbs(String fbs) {
        this.fbs = fbs;
    }

    public String getRbs() {
        return rbs;
    }

    public void setRbs(String rbs) {
        this.rbs = rbs;
    }

    public String getSat() {
        return sat;
    }

    public void setSat(String sat) {
        this.sat = sat;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
