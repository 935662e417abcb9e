/*
 * Groups the identifiers for a web service request in one mutable holder; each setter stores its
 * argument as given, and getCreateAppName supplies a constant instead of a field.
 */
package centric.noteefied.com.centric.object;

public class WebServiceVar {

	private String agencyId;
	private String patientId;
	private String userId;

	private String intakeId;

	private String episodeId;

	public String getAgencyId() {
		return agencyId;
	}
	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIntakeId() {
		return intakeId;
	}
	public void setIntakeId(String intakeId) {
		this.intakeId = intakeId;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	/**
	 * No field backs this value, so it cannot be changed, and Gson, which serializes fields, would
	 * leave it out of any JSON built from this object.
	 */
	public String getCreateAppName() {
		return "android";
	}
}
