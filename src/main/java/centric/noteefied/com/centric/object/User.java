/*
 * Holds one user's account data as a plain bean that Gson fills from a JSON response. Each
 * annotated field takes the value of the named JSON key, and the getters and setters read and
 * write those fields with no checks or conversion. Two fields, careGiverId and isChecked, carry no
 * annotation, and isChecked starts as false. No method depends on another, and the class keeps no
 * other state.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

public class User {

	@SerializedName("userId")
	private String userId;
	@SerializedName("name")
	private String name;
	@SerializedName("firstname")
	private String firstname;
	@SerializedName("lastname")
	private String lastname;
	@SerializedName("middlename")
	private String middlename;
	@SerializedName("agencyId")
	private String agencyId;
	@SerializedName("accessType")
	private String accessType;
	@SerializedName("agency")
	private String agency;
	/**
	 * The field is spelled branchid but is read from and written to the JSON key branchId; its
	 * accessors follow the field spelling, getBranchid and setBranchid.
	 */
	@SerializedName("branchId")
	private String branchid;
	@SerializedName("userToken")
	private String userToken;
	@SerializedName("webserviceStatus")
	private String webserviceStatus;
	@SerializedName("userTypeId")
	private String userTypeId;
	@SerializedName("mobileEula")
	private String mobileEula;
	@SerializedName("mobilePin")
	private String mobilePin;
	@SerializedName("password")
	private String password;
	/**
	 * The JSON key here is iphonedVersion, which differs from the field and accessor names, so a
	 * payload carrying only iphoneVersion leaves this field at its default of 0.
	 */
	@SerializedName("iphonedVersion")
	private int iphoneVersion;
	@SerializedName("errorMessage")
	private String errorMessage;
	@SerializedName("disciplineId")
	private String disciplineId;
	/**
	 * As a primitive int, this field stays 0 when the JSON has no androidVersion key, so a stored
	 * 0 cannot be told apart from an absent value.
	 */
	@SerializedName("androidVersion")
	private int androidVersion;
	@SerializedName("agencyDirectAccess")
	private String agencyDirectAccess;
	@SerializedName("faxEnabled")
	private String faxEnabled;
	@SerializedName("faxCoverEnabled")
	private String faxCoverEnabled;
	/**
	 * Without an annotation, Gson under its default naming maps this field to the JSON key
	 * careGiverId, the same as the field name.
	 */
	private String careGiverId;
	/**
	 * Boxed Boolean, so it holds null if a caller passes null to isChecked(Boolean); the
	 * initializer runs in the implicit no-argument constructor, giving false to any object that
	 * never sets it.
	 */
	private Boolean isChecked = false;


	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getFaxCoverEnabled() {
		return faxCoverEnabled;
	}

	public void setFaxCoverEnabled(String faxCoverEnabled) {
		this.faxCoverEnabled = faxCoverEnabled;
	}

	public String getFaxEnabled() {
		return faxEnabled;
	}

	public void setFaxEnabled(String faxEnabled) {
		this.faxEnabled = faxEnabled;
	}

	public String getMobilePin() {
		return mobilePin;
	}

	public void setMobilePin(String mobilePin) {
		this.mobilePin = mobilePin;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getCareGiverId() {
		return careGiverId;
	}

	public void setCareGiverId(String careGiverId) {
		this.careGiverId = careGiverId;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getMiddlename() {
		return middlename;
	}

	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}

	public String getWebserviceStatus() {
		return webserviceStatus;
	}

	public void setWebserviceStatus(String webserviceStatus) {
		this.webserviceStatus = webserviceStatus;
	}

	public String getUserTypeId() {
		return userTypeId;
	}

	public void setUserTypeId(String userTypeId) {
		this.userTypeId = userTypeId;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getIphoneVersion() {
		return iphoneVersion;
	}

	public void setIphoneVersion(int iphoneVersion) {
		this.iphoneVersion = iphoneVersion;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getDisciplineId() {
		return disciplineId;
	}

	public void setDisciplineId(String disciplineId) {
		this.disciplineId = disciplineId;
	}

	public int getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(int androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getAgencyDirectAccess() {
		return agencyDirectAccess;
	}

	public void setAgencyDirectAccess(String agencyDirectAccess) {
		this.agencyDirectAccess = agencyDirectAccess;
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

	public String getMobileEula() {
		return mobileEula;
	}

	public void setMobileEula(String mobileEula) {
		this.mobileEula = mobileEula;
	}

	/**
	 * Acts as the setter despite its name, overloading the no-argument isChecked getter; the two
	 * differ only by their parameter lists.
	 */
	public void isChecked(Boolean checked) {
		this.isChecked = checked;
	}

	/**
	 * Returns the boxed value as stored, so a caller that unboxes it, as in an if test, throws
	 * NullPointerException once null has been set.
	 */
	public Boolean isChecked() {
		return isChecked;
	}

	public String getName(){
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
