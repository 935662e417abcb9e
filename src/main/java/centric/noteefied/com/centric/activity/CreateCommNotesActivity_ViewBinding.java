/*
 * Connects each view field of CreateCommNotesActivity to its view in the layout and clears them
 * again. The constructor looks up every view by id, checks its type and assigns it to the field;
 * unbind sets the same fields back to null. unbind can run only once per binding, since a second
 * call finds the target already cleared.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;

public class CreateCommNotesActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private CreateCommNotesActivity target;

  @UiThread
  public CreateCommNotesActivity_ViewBinding(CreateCommNotesActivity target) {
    // With no source view given, views are looked up from the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateCommNotesActivity_ViewBinding(CreateCommNotesActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.refreshText = Utils.findRequiredViewAsType(source, R.id.refreshText, "field 'refreshText'", TextView.class);
    target.btnEffectiveDate = Utils.findRequiredViewAsType(source, R.id.tvEffectiveDate, "field 'btnEffectiveDate'", TextView.class);
    target.physicianName = Utils.findRequiredViewAsType(source, R.id.etPhysicianName, "field 'physicianName'", MaterialEditText.class);
    target.physicianAddress = Utils.findRequiredViewAsType(source, R.id.etPhysicianAddress, "field 'physicianAddress'", MaterialEditText.class);
    target.callerName = Utils.findRequiredViewAsType(source, R.id.etCallerName, "field 'callerName'", MaterialEditText.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'phoneNumber'", MaterialEditText.class);
    target.callDate = Utils.findRequiredViewAsType(source, R.id.etCallDate, "field 'callDate'", MaterialEditText.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.etTime, "field 'time'", MaterialEditText.class);
    target.effectiveDate = Utils.findRequiredViewAsType(source, R.id.etEffectiveDate, "field 'effectiveDate'", MaterialEditText.class);
    target.comments = Utils.findRequiredViewAsType(source, R.id.etComments, "field 'comments'", MaterialEditText.class);
    target.internal = Utils.findRequiredViewAsType(source, R.id.cbInternal, "field 'internal'", AppCompatCheckBox.class);
    target.createNotification = Utils.findRequiredViewAsType(source, R.id.cbCreateNotification, "field 'createNotification'", AppCompatCheckBox.class);
    target.otherReason = Utils.findRequiredViewAsType(source, R.id.etOther, "field 'otherReason'", MaterialEditText.class);
    target.notificationGroup = Utils.findRequiredViewAsType(source, R.id.llNotificationGroup, "field 'notificationGroup'", LinearLayout.class);
    target.display = Utils.findRequiredViewAsType(source, R.id.llDisplay, "field 'display'", LinearLayout.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateCommNotesActivity target = this.target;
    // A second unbind throws, since the target reference was dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the activity drop its view references after unbinding.
    target.toolbar = null;
    target.refreshOverlay = null;
    target.refreshText = null;
    target.btnEffectiveDate = null;
    target.physicianName = null;
    target.physicianAddress = null;
    target.callerName = null;
    target.phoneNumber = null;
    target.callDate = null;
    target.time = null;
    target.effectiveDate = null;
    target.comments = null;
    target.internal = null;
    target.createNotification = null;
    target.otherReason = null;
    target.notificationGroup = null;
    target.display = null;
    target.avi = null;
  }
}
