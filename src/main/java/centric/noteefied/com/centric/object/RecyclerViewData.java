/*
 * Bundles five text fields with fourteen object slots, all public and without accessors. Each
 * starts null until assigned, and nothing here limits how many slots are filled at once.
 */
package centric.noteefied.com.centric.object;

public class RecyclerViewData {
    public String patientName;
    public String mrNum;
    public String startTime;
    public String endTime;
    public String woundImageUrl;

    public PostedVisit postedVisit;
    public Visit visit;
    public Patient patient;
    public PostedWoundImage woundImage;
    public PostedPhysicianOrder physicianOrder;
    public MedicationProfile medicationProfile;
    public PatientVisitNote patientVisitNote;
    public VisitNote visitNote;
    public PostedCommNotes commNotes;
    /**
     * inbox and sent share the Message type, so the slot an object is placed in is the only thing
     * here that tells them apart.
     */
    public Message inbox;
    public Message sent;
    public Certificates certificates;
    public UploadedDocument uploadedDocument;
    public AdmissionPacket admissionPacket;
}
