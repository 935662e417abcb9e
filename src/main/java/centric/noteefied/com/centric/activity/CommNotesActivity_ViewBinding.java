/*
 * Connects CommNotesActivity's view fields to the views in its layout and clears them again. Each
 * lookup requires a view with the given id and type, and the message string names the field when
 * the view is missing or has another type. unbind resets all six fields to null.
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

public class CommNotesActivity_ViewBinding implements Unbinder {
  private CommNotesActivity target;

  @UiThread
  public CommNotesActivity_ViewBinding(CommNotesActivity target) {
    // Uses the window's decor view as the root that every id is searched under.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommNotesActivity_ViewBinding(CommNotesActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.noCommNotes = Utils.findRequiredViewAsType(source, R.id.noCommNotes, "field 'noCommNotes'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.commNotesList, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommNotesActivity target = this.target;
    // A second call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call sees null and stops.
    this.target = null;

    target.toolbar = null;
    target.patientName = null;
    target.noCommNotes = null;
    target.fab = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
