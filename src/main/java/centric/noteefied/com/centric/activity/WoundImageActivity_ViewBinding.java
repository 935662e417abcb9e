/*
 * Binds the views of WoundImageActivity's layout into the activity's fields and clears them again.
 * The constructor looks up each view by id under a root view and stores it on the target. unbind
 * later nulls those fields and the stored target, and it may run only once.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

public class WoundImageActivity_ViewBinding implements Unbinder {
  private WoundImageActivity target;

  @UiThread
  public WoundImageActivity_ViewBinding(WoundImageActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WoundImageActivity_ViewBinding(WoundImageActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent under the root or the view is not of the given
    // class, and the failure message names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.woundImageList, "field 'mRecyclerView'", RecyclerView.class);
    target.noWoundImages = Utils.findRequiredViewAsType(source, R.id.noWoundImages, "field 'noWoundImages'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WoundImageActivity target = this.target;
    // Clearing the stored target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.fab = null;
    target.patientName = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.noWoundImages = null;
  }
}
