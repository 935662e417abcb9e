/*
 * Connects DashboardActivity's annotated view fields to views from its layout and later clears
 * them. The constructor looks up six views by id, and each lookup fails with an exception if the
 * view is absent or has another type. unbind sets every field back to null and may run only once
 * per binding; a second call throws IllegalStateException.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds the activity until unbind, which drops the reference.
 */
public class DashboardActivity_ViewBinding implements Unbinder {
  private DashboardActivity target;

  @UiThread
  public DashboardActivity_ViewBinding(DashboardActivity target) {
    // Searches the activity's whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error message when the view is missing or of the wrong
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.dashboardLayout = Utils.findRequiredViewAsType(source, R.id.dashboardLayout, "field 'dashboardLayout'", CoordinatorLayout.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardActivity target = this.target;
    // Guards against a second unbind, since the reference was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so later calls fail fast at the check above.
    this.target = null;

    target.toolbar = null;
    target.drawer = null;
    target.navigationView = null;
    target.refreshOverlay = null;
    target.dashboardLayout = null;
    target.avi = null;
  }
}
