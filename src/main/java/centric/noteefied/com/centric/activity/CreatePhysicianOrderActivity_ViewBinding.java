/*
 * Links each view field of CreatePhysicianOrderActivity to its layout view by id and can detach
 * them again. The one-argument constructor searches the activity's decor view, while the
 * two-argument one searches a given root and assigns the fields. unbind then nulls those same
 * fields and may run only once.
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

public class CreatePhysicianOrderActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private CreatePhysicianOrderActivity target;

  @UiThread
  public CreatePhysicianOrderActivity_ViewBinding(CreatePhysicianOrderActivity target) {
    // Searches the whole window, so every id must exist somewhere in the activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatePhysicianOrderActivity_ViewBinding(CreatePhysicianOrderActivity target,
      View source) {
    this.target = target;

    // Each lookup needs a view of the stated class at that id; the quoted field name labels the
    // error ButterKnife raises when it is missing.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.refreshText = Utils.findRequiredViewAsType(source, R.id.refreshText, "field 'refreshText'", TextView.class);
    target.etNameText = Utils.findRequiredViewAsType(source, R.id.etPhysicianName, "field 'etNameText'", MaterialEditText.class);
    target.etAddressText = Utils.findRequiredViewAsType(source, R.id.etPhysicianAddress, "field 'etAddressText'", MaterialEditText.class);
    target.etTypeofOrder = Utils.findRequiredViewAsType(source, R.id.etTypeofOrder, "field 'etTypeofOrder'", MaterialEditText.class);
    target.etReasons = Utils.findRequiredViewAsType(source, R.id.etReasons, "field 'etReasons'", MaterialEditText.class);
    target.etPhysicianOrder = Utils.findRequiredViewAsType(source, R.id.etPhysicianOrder, "field 'etPhysicianOrder'", MaterialEditText.class);
    target.etGoal = Utils.findRequiredViewAsType(source, R.id.etGoal, "field 'etGoal'", MaterialEditText.class);
    target.orderDateText = Utils.findRequiredViewAsType(source, R.id.tvOrderDateText, "field 'orderDateText'", TextView.class);
    target.orderTimeText = Utils.findRequiredViewAsType(source, R.id.tvOrderTimeText, "field 'orderTimeText'", TextView.class);
    target.display = Utils.findRequiredViewAsType(source, R.id.llDisplay, "field 'display'", LinearLayout.class);
    target.verified = Utils.findRequiredViewAsType(source, R.id.cbOrder, "field 'verified'", AppCompatCheckBox.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreatePhysicianOrderActivity target = this.target;
    // A second unbind call fails here instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the activity is released even though the fields are nulled through the
    // local copy.
    this.target = null;

    // Nulls exactly the fields assigned in the constructor; a newly bound view needs a line in
    // both places.
    target.toolbar = null;
    target.refreshOverlay = null;
    target.refreshText = null;
    target.etNameText = null;
    target.etAddressText = null;
    target.etTypeofOrder = null;
    target.etReasons = null;
    target.etPhysicianOrder = null;
    target.etGoal = null;
    target.orderDateText = null;
    target.orderTimeText = null;
    target.display = null;
    target.verified = null;
    target.avi = null;
  }
}
