/*
 * Connects VisitNoteListActivity's five view fields to the views with the matching ids, and clears
 * them again in unbind. The one-argument constructor searches the activity's window, while the
 * two-argument one accepts any root view. Each lookup goes through ButterKnife's
 * findRequiredViewAsType, which is passed the field's description for its error text and the class
 * the view is cast to.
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

public class VisitNoteListActivity_ViewBinding implements Unbinder {
  private VisitNoteListActivity target;

  @UiThread
  public VisitNoteListActivity_ViewBinding(VisitNoteListActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VisitNoteListActivity_ViewBinding(VisitNoteListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.visitNoteList, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.noVisitNotes = Utils.findRequiredViewAsType(source, R.id.noVisitNotes, "field 'noVisitNotes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitNoteListActivity target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.toolbar = null;
    target.patientName = null;
    target.noVisitNotes = null;
  }
}
