/*
 * Binds PostedVisitActivity's five view fields to the views with matching ids, and clears them
 * again in unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType throws if an id is missing or the view has the wrong type, and names the
 * field in its message.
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

public class PostedVisitActivity_ViewBinding implements Unbinder {
  private PostedVisitActivity target;

  @UiThread
  public PostedVisitActivity_ViewBinding(PostedVisitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostedVisitActivity_ViewBinding(PostedVisitActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.postedVisitList, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noPostedVisit = Utils.findRequiredViewAsType(source, R.id.noPostedVisit, "field 'noPostedVisit'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostedVisitActivity target = this.target;
    // Unbinding may happen only once: the first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.mRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.noPostedVisit = null;
    target.toolbar = null;
    target.patientName = null;
  }
}
