/*
 * Binds AttendanceFragment's header texts, chronometer and counter to their views by id. It also
 * wires the finish and roster buttons to finishAttendance and viewRoster through
 * DebouncingOnClickListener, which guards against repeated rapid taps. Both button views are kept
 * in fields so unbind can detach their listeners.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class AttendanceFragment_ViewBinding implements Unbinder {
  private AttendanceFragment target;

  private View view7f0901f2;

  private View view7f0904ae;

  public AttendanceFragment_ViewBinding(final AttendanceFragment target, View source) {
    this.target = target;

    // Reused for each button lookup before being saved into that button's field.
    View view;
    target.planeName = Utils.findRequiredViewAsType(source, R.id.placename, "field 'planeName'", TextView.class);
    target.activityName = Utils.findRequiredViewAsType(source, R.id.activityName, "field 'activityName'", TextView.class);
    target.attendanceDateTime = Utils.findRequiredViewAsType(source, R.id.attendanceDateTime, "field 'attendanceDateTime'", TextView.class);
    target.attendanceTurn = Utils.findRequiredViewAsType(source, R.id.attendanceTurn, "field 'attendanceTurn'", TextView.class);
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    target.attendanceCounter = Utils.findRequiredViewAsType(source, R.id.attendanceCounter, "field 'attendanceCounter'", TextView.class);
    // findRequiredView throws, with a message naming the bound method, when the layout has no view
    // with this id.
    view = Utils.findRequiredView(source, R.id.finishAttendance, "method 'finishAttendance'");
    view7f0901f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishAttendance();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewRoster, "method 'viewRoster'");
    view7f0904ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewRoster();
      }
    });
  }

  @Override
  public void unbind() {
    AttendanceFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planeName = null;
    target.activityName = null;
    target.attendanceDateTime = null;
    target.attendanceTurn = null;
    target.chronometer = null;
    target.attendanceCounter = null;

    // Listeners are removed before the fields are nulled, so the buttons stop calling into the
    // released fragment.
    view7f0901f2.setOnClickListener(null);
    view7f0901f2 = null;
    view7f0904ae.setOnClickListener(null);
    view7f0904ae = null;
  }
}
