/*
 * Binds PatientInfoActivity's view fields to the views in its layout and clears them again. A
 * constructor resolves each field from a root view by resource id, checking the view's type, and
 * unbind() later sets those same fields to null and drops its reference to the activity. The field
 * lists in the constructor and in unbind() must stay in step, or a bound view stays reachable
 * after unbind. Binding happens on the UI thread, after the activity's layout is in place.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.customview.Fab;

import com.gordonwong.materialsheetfab.DimOverlayFrameLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements butterknife's Unbinder, so a caller keeps this object to release the views later; the
 * target field is its only state, set on construction and nulled by the first unbind.
 */
public class PatientInfoActivity_ViewBinding implements Unbinder {
  private PatientInfoActivity target;

  /**
   * Uses the window's decor view as the search root, so each id is looked up across the whole
   * window, toolbar and content alike; it must run after setContentView, or the first required
   * lookup finds nothing and fails.
   */
  @UiThread
  public PatientInfoActivity_ViewBinding(PatientInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientInfoActivity_ViewBinding(PatientInfoActivity target, View source) {
    // The activity is stored first so that unbind() can later reach and clear the same fields.
    this.target = target;

    // Each lookup finds the view with that id under source and casts it to the given class; the
    // quoted string names the field in the error raised when the view is missing or of another
    // type, so one absent id stops binding at that field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.mainInfo = Utils.findRequiredViewAsType(source, R.id.mainInfo, "field 'mainInfo'", CardView.class);
    target.otherInfo = Utils.findRequiredViewAsType(source, R.id.otherInfo, "field 'otherInfo'", CardView.class);
    target.mapCardView = Utils.findRequiredViewAsType(source, R.id.mapCardView, "field 'mapCardView'", CardView.class);
    target.closeMap = Utils.findRequiredViewAsType(source, R.id.closeMap, "field 'closeMap'", Button.class);
    target.ivPatientPhoto = Utils.findRequiredViewAsType(source, R.id.ivPatientPhoto, "field 'ivPatientPhoto'", CircleImageView.class);
    target.mrNum = Utils.findRequiredViewAsType(source, R.id.mrNum, "field 'mrNum'", TextView.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.socDate = Utils.findRequiredViewAsType(source, R.id.socDate, "field 'socDate'", TextView.class);
    target.benefitPeriod = Utils.findRequiredViewAsType(source, R.id.benefitPeriod, "field 'benefitPeriod'", TextView.class);
    target.visitDate = Utils.findRequiredViewAsType(source, R.id.visitDate, "field 'visitDate'", TextView.class);
    target.home = Utils.findRequiredViewAsType(source, R.id.home, "field 'home'", TextView.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
    target.fax = Utils.findRequiredViewAsType(source, R.id.fax, "field 'fax'", TextView.class);
    target.dateOfBirth = Utils.findRequiredViewAsType(source, R.id.dateOfBirth, "field 'dateOfBirth'", TextView.class);
    target.physician = Utils.findRequiredViewAsType(source, R.id.physician, "field 'physician'", TextView.class);
    target.physicianNumber = Utils.findRequiredViewAsType(source, R.id.physicianNumber, "field 'physicianNumber'", TextView.class);
    target.visitDateLayout = Utils.findRequiredViewAsType(source, R.id.visitDateLayout, "field 'visitDateLayout'", LinearLayout.class);
    // Ids written with underscores, such as content_patient_info, are paired here with camel-case
    // fields; the pairing is fixed in this code, not derived at runtime.
    target.contentPatientInfo = Utils.findRequiredViewAsType(source, R.id.content_patient_info, "field 'contentPatientInfo'", LinearLayout.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'overlay'", DimOverlayFrameLayout.class);
    // sheetView is looked up without a type check and kept as a plain View, unlike the fields
    // around it.
    target.sheetView = Utils.findRequiredView(source, R.id.fab_sheet, "field 'sheetView'");
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", Fab.class);
    target.admissionPacket = Utils.findRequiredViewAsType(source, R.id.admission_packet, "field 'admissionPacket'", TextView.class);
    target.medicationProfile = Utils.findRequiredViewAsType(source, R.id.medication_profile, "field 'medicationProfile'", TextView.class);
    target.postedVisits = Utils.findRequiredViewAsType(source, R.id.posted_visits, "field 'postedVisits'", TextView.class);
    target.woundImages = Utils.findRequiredViewAsType(source, R.id.wound_images, "field 'woundImages'", TextView.class);
    target.commNotes = Utils.findRequiredViewAsType(source, R.id.comm_notes, "field 'commNotes'", TextView.class);
    target.physicianOrder = Utils.findRequiredViewAsType(source, R.id.physician_order, "field 'physicianOrder'", TextView.class);
    target.documentUpload = Utils.findRequiredViewAsType(source, R.id.document_upload, "field 'documentUpload'", TextView.class);
    target.visitNote = Utils.findRequiredViewAsType(source, R.id.visit_note, "field 'visitNote'", TextView.class);
    target.updateVisitPlan = Utils.findRequiredViewAsType(source, R.id.update_visit_plan, "field 'updateVisitPlan'", TextView.class);
    target.postMissedVisit = Utils.findRequiredViewAsType(source, R.id.post_missed_visit, "field 'postMissedVisit'", TextView.class);
    target.verifyVisit = Utils.findRequiredViewAsType(source, R.id.verify_visit, "field 'verifyVisit'", TextView.class);
    target.sendMessageButton = Utils.findRequiredViewAsType(source, R.id.sendMessageButton, "field 'sendMessageButton'", ImageButton.class);
    target.callPhoneButton = Utils.findRequiredViewAsType(source, R.id.callPhoneButton, "field 'callPhoneButton'", ImageButton.class);
    target.viewMapButton = Utils.findRequiredViewAsType(source, R.id.viewMapButton, "field 'viewMapButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied into a local so the views can still be cleared after the shared
    // reference is dropped.
    PatientInfoActivity target = this.target;
    // A second call finds target already null and throws, so unbind() can run only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field lets the views be collected while the activity object lives on; code
    // that reads these fields afterwards gets null.
    target.toolbar = null;
    target.scrollView = null;
    target.mainInfo = null;
    target.otherInfo = null;
    target.mapCardView = null;
    target.closeMap = null;
    target.ivPatientPhoto = null;
    target.mrNum = null;
    target.patientName = null;
    target.socDate = null;
    target.benefitPeriod = null;
    target.visitDate = null;
    target.home = null;
    target.work = null;
    target.mobile = null;
    target.fax = null;
    target.dateOfBirth = null;
    target.physician = null;
    target.physicianNumber = null;
    target.visitDateLayout = null;
    target.contentPatientInfo = null;
    target.overlay = null;
    target.sheetView = null;
    target.fab = null;
    target.admissionPacket = null;
    target.medicationProfile = null;
    target.postedVisits = null;
    target.woundImages = null;
    target.commNotes = null;
    target.physicianOrder = null;
    target.documentUpload = null;
    target.visitNote = null;
    target.updateVisitPlan = null;
    target.postMissedVisit = null;
    target.verifyVisit = null;
    target.sendMessageButton = null;
    target.callPhoneButton = null;
    target.viewMapButton = null;
  }
}
