/*
 * Binds the screen's toolbar into CreateWoundPhotoActivity's toolbar field when the binding is
 * built, and clears the field again on unbind. Each binding object is meant to be unbound once.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

public class CreateWoundPhotoActivity_ViewBinding implements Unbinder {
  private CreateWoundPhotoActivity target;

  @UiThread
  public CreateWoundPhotoActivity_ViewBinding(CreateWoundPhotoActivity target) {
    // Looks the toolbar up under the window's decor view, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateWoundPhotoActivity_ViewBinding(CreateWoundPhotoActivity target, View source) {
    this.target = target;

    // Throws if the layout has no toolbar view, rather than leaving the field null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateWoundPhotoActivity target = this.target;
    // A second unbind throws, because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
