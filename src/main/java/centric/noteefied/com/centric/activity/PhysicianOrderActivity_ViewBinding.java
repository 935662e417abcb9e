/*
 * Binds the six view fields PhysicianOrderActivity uses to views found by id, and clears each of
 * them again on unbind; unbind() can run only once before it throws.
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

public class PhysicianOrderActivity_ViewBinding implements Unbinder {
  private PhysicianOrderActivity target;

  @UiThread
  public PhysicianOrderActivity_ViewBinding(PhysicianOrderActivity target) {
    // Searches the whole window from its decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhysicianOrderActivity_ViewBinding(PhysicianOrderActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.noPhysicianOrder = Utils.findRequiredViewAsType(source, R.id.noPhysicianOrder, "field 'noPhysicianOrder'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The list is found under the id commNotesList, although the field is named mRecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.commNotesList, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhysicianOrderActivity target = this.target;
    // A second call throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.patientName = null;
    target.noPhysicianOrder = null;
    target.fab = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
