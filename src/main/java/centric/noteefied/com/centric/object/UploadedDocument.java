/*
 * Pairs the file name of an uploaded document with its creation date, both plain strings whose
 * format is not checked.
 */
package centric.noteefied.com.centric.object;

/**
 * A document uploaded for a patient.
 */
public class UploadedDocument {
    private String fileName;
    private String createDate;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
