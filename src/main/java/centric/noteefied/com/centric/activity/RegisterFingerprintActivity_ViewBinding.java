/*
 * Binds RegisterFingerprintActivity's icon, error text, description and button fields to the views
 * with matching ids, and clears them in unbind. The one-argument constructor searches the
 * activity's decor view. A missing id or wrong view type throws, naming the field.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

public class RegisterFingerprintActivity_ViewBinding implements Unbinder {
  private RegisterFingerprintActivity target;

  @UiThread
  public RegisterFingerprintActivity_ViewBinding(RegisterFingerprintActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterFingerprintActivity_ViewBinding(RegisterFingerprintActivity target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.errorText, "field 'errorText'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFingerprintActivity target = this.target;
    // target is nulled on the first unbind, so calling it twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.errorText = null;
    target.desc = null;
    target.fab = null;
  }
}
