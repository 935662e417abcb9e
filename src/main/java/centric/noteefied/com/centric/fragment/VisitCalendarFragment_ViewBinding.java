/*
 * Binds the views of a visit-calendar fragment's layout into that fragment's fields and later
 * clears them again. The constructor looks up each id in the given source view and assigns the
 * result directly to the target's fields, so the layout must contain every id and the fragment
 * must expose each field. unbind reverses this once. It drops the stored target and nulls each
 * field it set, so the views are no longer held after the fragment's view is gone.
 */
package centric.noteefied.com.centric.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.customview.Fab;

import com.alamkanak.weekview.WeekView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wang.avi.AVLoadingIndicatorView;

public class VisitCalendarFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here marks the binding as already
   * used up.
   */
  private VisitCalendarFragment target;

  @UiThread
  public VisitCalendarFragment_ViewBinding(VisitCalendarFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source or the view has another type.
    // The message carries the quoted field name, so a layout change fails at bind time rather than
    // as a later null.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CardView.class);
    target.weekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'weekView'", WeekView.class);
    target.monthView = Utils.findRequiredViewAsType(source, R.id.monthView, "field 'monthView'", MaterialCalendarView.class);
    // sheetView and overlay are kept as plain View, so no type check is made for these two.
    target.sheetView = Utils.findRequiredView(source, R.id.fab_sheet, "field 'sheetView'");
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", Fab.class);
    target.sheetMonth = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_month, "field 'sheetMonth'", TextView.class);
    target.sheetWeek = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_week, "field 'sheetWeek'", TextView.class);
    target.sheetDay = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_day, "field 'sheetDay'", TextView.class);
    target.sheetGoTo = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_goto, "field 'sheetGoTo'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.visitList, "field 'mRecyclerView'", RecyclerView.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitCalendarFragment target = this.target;
    // A second call to unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarView = null;
    target.weekView = null;
    target.monthView = null;
    target.sheetView = null;
    target.overlay = null;
    target.fab = null;
    target.sheetMonth = null;
    target.sheetWeek = null;
    target.sheetDay = null;
    target.sheetGoTo = null;
    target.mRecyclerView = null;
    target.refreshOverlay = null;
    target.avi = null;
  }
}
