/*
 * Carries one visit note as a bean that Gson maps to and from JSON through the annotated keys.
 * Java serialization can also write it, because the class implements Serializable and holds only
 * String fields. The accessors pass values through unchanged except getSignDate, which trims its
 * result, so for signDate the stored state and what the getter reports can differ.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitNote implements Serializable {
	@SerializedName("noteId")
	private String noteId;
	@SerializedName("visitNoteId")
	private String visitNoteId;
	@SerializedName("visitPlanId")
	private String visitPlanId;
	/**
	 * The field uses an underscore name but maps to the JSON key htmlContent, and its accessors
	 * are getHtmlContent and setHtmlContent, so code touching the field directly must use
	 * html_content.
	 */
	@SerializedName("htmlContent")
	private String html_content;
	@SerializedName("userId")
	private String userId;
	@SerializedName("agencyId")
	private String agencyId;
	@SerializedName("lastUpdateDate")
	private String lastUpdateDate;
	@SerializedName("noteStatus")
	private String noteStatus;
	@SerializedName("noteLabel")
	private String noteLabel;
	@SerializedName("signedBy")
	private String signedBy;
	/**
	 * Gson reads and writes this field directly by reflection, so serialized JSON keeps the full
	 * stored value even though getSignDate returns at most 10 characters.
	 */
	@SerializedName("signDate")
	private String signDate;
	@SerializedName("patientId")
	private String patientId;
	@SerializedName("disciplineId")
	private String disciplineId;
	@SerializedName("ipAddress")
	private String ipAddress;
	@SerializedName("pin")
	private String pin;
	@SerializedName("templateId")
	private String templateId;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getNoteStatus() {
		return noteStatus;
	}

	public void setNoteStatus(String noteStatus) {
		this.noteStatus = noteStatus;
	}

	public String getNoteLabel() {
		return noteLabel;
	}

	public void setNoteLabel(String noteLabel) {
		this.noteLabel = noteLabel;
	}

	public String getSignedBy() {
		return signedBy;
	}

	public void setSignedBy(String signedBy) {
		this.signedBy = signedBy;
	}

	// Returns the stored value cut to its first 10 characters (the date part)
	public String getSignDate() {
		// The stored field keeps the whole value. Values of 10 characters or fewer, and a null
		// signDate, come back unchanged.
		if (signDate != null && signDate.length() > 10){
			return signDate.substring(0, 10);
		}
		return signDate;
	}

	/**
	 * Copying a note through getSignDate and then setSignDate keeps only the first 10 characters:
	 * a 19-character value becomes 10 characters in the copy, while a value of 10 or fewer passes
	 * intact.
	 */
	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getDisciplineId() {
		return disciplineId;
	}

	public void setDisciplineId(String disciplineId) {
		this.disciplineId = disciplineId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getVisitNoteId() {
		return visitNoteId;
	}

	public void setVisitNoteId(String visitNoteId) {
		this.visitNoteId = visitNoteId;
	}

	public String getVisitPlanId() {
		return visitPlanId;
	}

	public void setVisitPlanId(String visitPlanId) {
		this.visitPlanId = visitPlanId;
	}

	public String getHtmlContent() {
		return html_content;
	}

	public void setHtmlContent(String html_content) {
		this.html_content = html_content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
