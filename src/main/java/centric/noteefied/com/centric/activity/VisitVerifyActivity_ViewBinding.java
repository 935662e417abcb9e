/*
 * Connects VisitVerifyActivity's view fields to their layout views and clears them again in
 * unbind. The constructor taking only the activity searches its window's decor view and delegates
 * to the two-argument one, which accepts any root. It binds the toolbar, the date, time and visit
 * type texts, two signature images with their cards, the submit button, a refresh overlay with its
 * text, and a loading indicator. Each lookup uses ButterKnife's findRequiredViewAsType with the
 * field's description and its expected class.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

import com.wang.avi.AVLoadingIndicatorView;

public class VisitVerifyActivity_ViewBinding implements Unbinder {
  private VisitVerifyActivity target;

  @UiThread
  public VisitVerifyActivity_ViewBinding(VisitVerifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitVerifyActivity_ViewBinding(VisitVerifyActivity target, View source) {
    this.target = target;

    // Some field names differ from their ids: date is tvDate, patientSign is imPatientSign and
    // userSign is imUserSign. Renaming an id in the layout means updating the matching line here.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'date'", TextView.class);
    target.timeIn = Utils.findRequiredViewAsType(source, R.id.tvTimeIn, "field 'timeIn'", TextView.class);
    target.timeOut = Utils.findRequiredViewAsType(source, R.id.tvTimeOut, "field 'timeOut'", TextView.class);
    target.visitType = Utils.findRequiredViewAsType(source, R.id.tvVisitType, "field 'visitType'", TextView.class);
    target.refreshText = Utils.findRequiredViewAsType(source, R.id.refreshText, "field 'refreshText'", TextView.class);
    target.patientSign = Utils.findRequiredViewAsType(source, R.id.imPatientSign, "field 'patientSign'", ImageView.class);
    target.userSign = Utils.findRequiredViewAsType(source, R.id.imUserSign, "field 'userSign'", ImageView.class);
    target.patientSignCard = Utils.findRequiredViewAsType(source, R.id.patientSignCard, "field 'patientSignCard'", CardView.class);
    target.careStaffSignCard = Utils.findRequiredViewAsType(source, R.id.careStaffSignCard, "field 'careStaffSignCard'", CardView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    // avi is the loading indicator view from the AVLoadingIndicatorView library.
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitVerifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, a repeat unbind throws instead of clearing the fields twice.
    this.target = null;

    // Nulls the same thirteen fields bound in the constructor; a field added to one list must also
    // be added to the other.
    target.toolbar = null;
    target.date = null;
    target.timeIn = null;
    target.timeOut = null;
    target.visitType = null;
    target.refreshText = null;
    target.patientSign = null;
    target.userSign = null;
    target.patientSignCard = null;
    target.careStaffSignCard = null;
    target.btnSubmit = null;
    target.refreshOverlay = null;
    target.avi = null;
  }
}
