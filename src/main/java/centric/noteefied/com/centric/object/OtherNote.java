/*
 * Holds one note record in the shape Gson reads from or writes to JSON. Each annotated field is
 * bound to the exact key in its @SerializedName, and every value stays a String with no parsing,
 * whether it is an id, a flag, a count, a URL or a date. A key missing from the JSON leaves its
 * field null. The getter and setter pairs pass references through without checks or conversion.
 * The class is Serializable, so a whole record can go through Java serialization with its field
 * values.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or retyping a field changes it, and instances serialized before the change then fail to
 * deserialize.
 */
public class OtherNote implements Serializable {


    /**
     * The annotation fixes the JSON key, so renaming a Java field leaves the mapping intact while
     * editing the quoted key breaks it; keys are case-sensitive, and all but disciplineHasChanges
     * start with a capital letter.
     */
    @SerializedName("AgencyId")
    private String AgencyId;
    @SerializedName("AssignedPhysician")
    private String AssignedPhysician;

    /**
     * Created_by and Created_date keep an underscore and a capital C in their keys, and Gson needs
     * each key spelled exactly; the Java names copy that spelling.
     */
    @SerializedName("Created_by")
    private String Created_by;
    @SerializedName("Created_date")
    private String Created_date;

    /**
     * EnableAssignPhys and the three Enable fields after it are flags carried as text, not
     * booleans; callers compare the string themselves, and null means the key was absent from the
     * JSON.
     */
    @SerializedName("EnableAssignPhys")
    private String EnableAssignPhys;

    @SerializedName("EnableCopyFrom")
    private String EnableCopyFrom;

    @SerializedName("EnableQAComment")
    private String EnableQAComment;

    @SerializedName("EnableSentReceivedDate")
    private String EnableSentReceivedDate;

    @SerializedName("EpisodeId")
    private String EpisodeId;

    @SerializedName("FileId")
    private String FileId;

    @SerializedName("FileName")
    private String FileName;
    /**
     * Bound to the key GetOtherNoteResult like every other field; its getter is
     * getGetOtherNoteResult because the field name itself begins with Get.
     */
    @SerializedName("GetOtherNoteResult")
    private String GetOtherNoteResult;

    /**
     * HasQAComments, IsAdmissionPacket and IsForcedDisplay are also text flags rather than
     * booleans.
     */
    @SerializedName("HasQAComments")
    private String HasQAComments;

    @SerializedName("ImageUrl")
    private String ImageUrl;

    @SerializedName("IsAdmissionPacket")
    private String IsAdmissionPacket;

    @SerializedName("IsForcedDisplay")
    private String IsForcedDisplay;

    /**
     * LastUpdateDate, like every date field in this class, is kept exactly as the JSON spells it;
     * ordering or comparing dates needs parsing elsewhere, since string order need not match date
     * order.
     */
    @SerializedName("LastUpdateDate")
    private String LastUpdateDate;

    /**
     * NoteId, NoteTemplateId and OtherNoteId are separate fields, and nothing here keeps them
     * consistent with one another.
     */
    @SerializedName("NoteId")
    private String NoteId;

    @SerializedName("NoteLabel")
    private String NoteLabel;

    @SerializedName("NoteTemplate")
    private String NoteTemplate;

    @SerializedName("NoteTemplateId")
    private String NoteTemplateId;

    /**
     * The page count here and the page number below are numeric in name but String in type;
     * Integer.parseInt on them throws NumberFormatException for null or non-numeric text.
     */
    @SerializedName("NoteTemplatePageCount")
    private String NoteTemplatePageCount;

    @SerializedName("NoteTemplatePageId")
    private String NoteTemplatePageId;
    @SerializedName("NoteTemplatePageNo")
    private String NoteTemplatePageNo;
    @SerializedName("NoteTypeId")
    private String NoteTypeId;

    @SerializedName("OtherNoteId")
    private String OtherNoteId;
    @SerializedName("OtherNoteSignedDate")
    private String OtherNoteSignedDate;
    /**
     * POCUrl is a plain String, so no URL syntax is checked when it is set or read.
     */
    @SerializedName("POCUrl")
    private String POCUrl;
    @SerializedName("PatientId")
    private String PatientId;
    @SerializedName("PatientSignature")
    private String PatientSignature;
    @SerializedName("PatientSignatureDate")
    private String PatientSignatureDate;
    @SerializedName("PhysicianId")
    private String PhysicianId;
    @SerializedName("QACompleted")
    private String QACompleted;
    @SerializedName("QaBy")
    private String QaBy;
    @SerializedName("QaDate")
    private String QaDate;
    /**
     * SentDate and ReceivedDate are independent strings; nothing here orders them or ties them to
     * EnableSentReceivedDate.
     */
    @SerializedName("ReceivedDate")
    private String ReceivedDate;
    @SerializedName("SentDate")
    private String SentDate;
    @SerializedName("SignedBy")
    private String SignedBy;
    @SerializedName("Status")
    private String Status;
    @SerializedName("System_sign_date")
    private String System_sign_date;
    @SerializedName("UserId")
    private String UserId;
    @SerializedName("VisitDate")
    private String VisitDate;
    /**
     * disciplineHasChanges is the one key here that starts lower-case, and the annotation must
     * keep that exact spelling.
     */
    @SerializedName("disciplineHasChanges")
    private String disciplineHasChanges;
    String pin;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getDisciplineHasChanges() {
        return disciplineHasChanges;
    }

    public void setDisciplineHasChanges(String disciplineHasChanges) {
        this.disciplineHasChanges = disciplineHasChanges;
    }

    public String getGetOtherNoteResult() {
        return GetOtherNoteResult;
    }

    /**
     * The parameter and the field differ only in the case of their first letter, and Java names
     * are case-sensitive, so the bare assignment reaches the field without this.
     */
    public void setGetOtherNoteResult(String getOtherNoteResult) {
        GetOtherNoteResult = getOtherNoteResult;
    }

    public String getAgencyId() {
        return AgencyId;
    }

    public void setAgencyId(String agencyId) {
        AgencyId = agencyId;
    }

    public String getAssignedPhysician() {
        return AssignedPhysician;
    }

    public void setAssignedPhysician(String assignedPhysician) {
        AssignedPhysician = assignedPhysician;
    }

    public String getCreated_by() {
        return Created_by;
    }

    public void setCreated_by(String created_by) {
        Created_by = created_by;
    }

    public String getCreated_date() {
        return Created_date;
    }

    public void setCreated_date(String created_date) {
        Created_date = created_date;
    }

    public String getEnableAssignPhys() {
        return EnableAssignPhys;
    }

    public void setEnableAssignPhys(String enableAssignPhys) {
        EnableAssignPhys = enableAssignPhys;
    }

    public String getEnableCopyFrom() {
        return EnableCopyFrom;
    }

    public void setEnableCopyFrom(String enableCopyFrom) {
        EnableCopyFrom = enableCopyFrom;
    }

    public String getEnableQAComment() {
        return EnableQAComment;
    }

    public void setEnableQAComment(String enableQAComment) {
        EnableQAComment = enableQAComment;
    }

    public String getEnableSentReceivedDate() {
        return EnableSentReceivedDate;
    }

    public void setEnableSentReceivedDate(String enableSentReceivedDate) {
        EnableSentReceivedDate = enableSentReceivedDate;
    }

    public String getEpisodeId() {
        return EpisodeId;
    }

    public void setEpisodeId(String episodeId) {
        EpisodeId = episodeId;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getHasQAComments() {
        return HasQAComments;
    }

    public void setHasQAComments(String hasQAComments) {
        HasQAComments = hasQAComments;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getIsAdmissionPacket() {
        return IsAdmissionPacket;
    }

    public void setIsAdmissionPacket(String isAdmissionPacket) {
        IsAdmissionPacket = isAdmissionPacket;
    }

    public String getIsForcedDisplay() {
        return IsForcedDisplay;
    }

    public void setIsForcedDisplay(String isForcedDisplay) {
        IsForcedDisplay = isForcedDisplay;
    }

    public String getLastUpdateDate() {
        return LastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        LastUpdateDate = lastUpdateDate;
    }

    public String getNoteId() {
        return NoteId;
    }

    public void setNoteId(String noteId) {
        NoteId = noteId;
    }

    public String getNoteTemplate() {
        return NoteTemplate;
    }

    public void setNoteTemplate(String noteTemplate) {
        NoteTemplate = noteTemplate;
    }

    public String getNoteTemplateId() {
        return NoteTemplateId;
    }

    public void setNoteTemplateId(String noteTemplateId) {
        NoteTemplateId = noteTemplateId;
    }

    public String getNoteTemplatePageCount() {
        return NoteTemplatePageCount;
    }

    public void setNoteTemplatePageCount(String noteTemplatePageCount) {
        NoteTemplatePageCount = noteTemplatePageCount;
    }

    public String getNoteTemplatePageId() {
        return NoteTemplatePageId;
    }

    public void setNoteTemplatePageId(String noteTemplatePageId) {
        NoteTemplatePageId = noteTemplatePageId;
    }

    public String getNoteTemplatePageNo() {
        return NoteTemplatePageNo;
    }

    public void setNoteTemplatePageNo(String noteTemplatePageNo) {
        NoteTemplatePageNo = noteTemplatePageNo;
    }

    public String getNoteTypeId() {
        return NoteTypeId;
    }

    public void setNoteTypeId(String noteTypeId) {
        NoteTypeId = noteTypeId;
    }

    public String getNoteLabel() {
        return NoteLabel;
    }

    public void setNoteLabel(String noteLabel) {
        NoteLabel = noteLabel;
    }

    public String getOtherNoteId() {
        return OtherNoteId;
    }

    public void setOtherNoteId(String otherNoteId) {
        OtherNoteId = otherNoteId;
    }

    public String getOtherNoteSignedDate() {
        return OtherNoteSignedDate;
    }

    public void setOtherNoteSignedDate(String otherNoteSignedDate) {
        OtherNoteSignedDate = otherNoteSignedDate;
    }

    public String getPOCUrl() {
        return POCUrl;
    }

    /**
     * Here the parameter is spelled exactly like the field, so this is required; without it the
     * parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setPOCUrl(String POCUrl) {
        this.POCUrl = POCUrl;
    }

    public String getPatientId() {
        return PatientId;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public String getPatientSignature() {
        return PatientSignature;
    }

    public void setPatientSignature(String patientSignature) {
        PatientSignature = patientSignature;
    }

    public String getPatientSignatureDate() {
        return PatientSignatureDate;
    }

    public void setPatientSignatureDate(String patientSignatureDate) {
        PatientSignatureDate = patientSignatureDate;
    }

    public String getPhysicianId() {
        return PhysicianId;
    }

    public void setPhysicianId(String physicianId) {
        PhysicianId = physicianId;
    }

    public String getQACompleted() {
        return QACompleted;
    }

    /**
     * As in setPOCUrl, the parameter QACompleted shadows the field, so the assignment must go
     * through this.
     */
    public void setQACompleted(String QACompleted) {
        this.QACompleted = QACompleted;
    }

    public String getQaBy() {
        return QaBy;
    }

    public void setQaBy(String qaBy) {
        QaBy = qaBy;
    }

    public String getQaDate() {
        return QaDate;
    }

    public void setQaDate(String qaDate) {
        QaDate = qaDate;
    }

    public String getReceivedDate() {
        return ReceivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        ReceivedDate = receivedDate;
    }

    public String getSentDate() {
        return SentDate;
    }

    public void setSentDate(String sentDate) {
        SentDate = sentDate;
    }

    public String getSignedBy() {
        return SignedBy;
    }

    public void setSignedBy(String signedBy) {
        SignedBy = signedBy;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getSystem_sign_date() {
        return System_sign_date;
    }

    public void setSystem_sign_date(String system_sign_date) {
        System_sign_date = system_sign_date;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String visitDate) {
        VisitDate = visitDate;
    }
}
