/*
 * Holds one admission packet's fields, which Gson fills from the JSON keys named in each
 * @SerializedName. Being Serializable, it can be put into an Intent or a Bundle. All values,
 * including the date and the status, stay as strings with no parsing.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An admission packet of a patient, as GetPatientTree lists it.
 */
public class AdmissionPacket implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("templateId")
    private String templateId;
    @SerializedName("status")
    private String status;
    /**
     * Has a getter but no setter, so only deserialization fills it.
     */
    @SerializedName("visitPlanDate")
    private String visitPlanDate;
    /**
     * Has its own key, separate from id; nothing here links the two values.
     */
    @SerializedName("noteId")
    private String noteId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVisitPlanDate() {
        return visitPlanDate;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
