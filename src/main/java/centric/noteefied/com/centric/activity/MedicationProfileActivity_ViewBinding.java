/*
 * Connects the five view fields of a MedicationProfileActivity to views found by id under a source
 * view, and clears them on unbind. The one-argument constructor uses the window's decor view as
 * the source; a missing id or a view of another type makes a lookup throw. unbind works once and
 * throws on a second call.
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

public class MedicationProfileActivity_ViewBinding implements Unbinder {
  private MedicationProfileActivity target;

  @UiThread
  public MedicationProfileActivity_ViewBinding(MedicationProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MedicationProfileActivity_ViewBinding(MedicationProfileActivity target, View source) {
    this.target = target;

    // The mRecyclerView field is filled from the view with id medicationList; the two names
    // differ.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.medicationList, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.noMedication = Utils.findRequiredViewAsType(source, R.id.noMedication, "field 'noMedication'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicationProfileActivity target = this.target;
    // target becomes null on the first unbind, which is what makes this check throw on the next
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.toolbar = null;
    target.patientName = null;
    target.noMedication = null;
  }
}
