/*
 * Pairs a wound note id with its visit date; both are plain Strings that start null and change
 * only through their setters.
 */
package centric.noteefied.com.centric.object;

public class PostedWoundImage {
    private String woundNoteId, visitDate;

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getWoundNoteId() {
        return woundNoteId;
    }

    public void setWoundNoteId(String woundNoteId) {
        this.woundNoteId = woundNoteId;
    }
}
