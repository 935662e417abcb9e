/*
 * A plain holder, all strings, for one form field's name, value and attribute, plus the note, user
 * and agency it belongs to and a status.
 */
package centric.noteefied.com.centric.object;

/**
 * One field of a note's form, as it is saved.
 */
public class NoteField {
    private String noteId;
    private String userId;
    private String agencyId;
    private String fieldName;
    private String fieldValue;
    /**
     * Has a getter but no setter, so nothing in this class fills it; only a deserializer or
     * reflection can set it.
     */
    private String fieldAttribute;
    private String status;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldAttribute() {
        return fieldAttribute;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
