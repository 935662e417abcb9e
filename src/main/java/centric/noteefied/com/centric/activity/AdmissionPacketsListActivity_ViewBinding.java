/*
 * Links the activity's @BindView fields to views in a layout and clears them again. The
 * one-argument constructor uses the window's decor view as the root. Each id is looked up under
 * that root, and a missing view or one of the wrong type throws. unbind nulls the same five fields
 * and works only once per binding.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

public class AdmissionPacketsListActivity_ViewBinding implements Unbinder {
  private AdmissionPacketsListActivity target;

  @UiThread
  public AdmissionPacketsListActivity_ViewBinding(AdmissionPacketsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdmissionPacketsListActivity_ViewBinding(AdmissionPacketsListActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted field description goes into that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.admissionPacketList, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.noAdmissionPackets = Utils.findRequiredViewAsType(source, R.id.noAdmissionPackets, "field 'noAdmissionPackets'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdmissionPacketsListActivity target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.toolbar = null;
    target.patientName = null;
    target.noAdmissionPackets = null;
  }
}
