/*
 * Connects the attendance summary fragment to its layout: eight text views are looked up and
 * stored in the fragment's fields, and the finish button gets a listener that calls goBackToHome.
 * unbind clears those fields, detaches the listener and drops the target. It may be called only
 * once, because a second call finds the target already null and throws IllegalStateException.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class AttendanceSummaryFragment_ViewBinding implements Unbinder {
  private AttendanceSummaryFragment target;

  /**
   * Held only so unbind can remove the finish button's listener.
   */
  private View view7f0901f2;

  public AttendanceSummaryFragment_ViewBinding(final AttendanceSummaryFragment target, View source) {
    this.target = target;

    View view;
    // Each quoted description names the field in the error raised if the lookup fails or the view
    // has another type.
    target.placeName = Utils.findRequiredViewAsType(source, R.id.placename, "field 'placeName'", TextView.class);
    target.activityName = Utils.findRequiredViewAsType(source, R.id.activityName, "field 'activityName'", TextView.class);
    target.attendanceDateTime = Utils.findRequiredViewAsType(source, R.id.attendanceDateTime, "field 'attendanceDateTime'", TextView.class);
    target.attendanceTurn = Utils.findRequiredViewAsType(source, R.id.attendanceTurn, "field 'attendanceTurn'", TextView.class);
    target.elapsedTime = Utils.findRequiredViewAsType(source, R.id.elapsedTime, "field 'elapsedTime'", TextView.class);
    target.attendanceCounter = Utils.findRequiredViewAsType(source, R.id.attendanceCounter, "field 'attendanceCounter'", TextView.class);
    target.attendanceTotalText = Utils.findRequiredViewAsType(source, R.id.attendanceTotalText, "field 'attendanceTotalText'", TextView.class);
    target.attendancePorcentage = Utils.findRequiredViewAsType(source, R.id.attendancePorcentage, "field 'attendancePorcentage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.finishAttendance, "method 'goBackToHome'");
    view7f0901f2 = view;
    // Debouncing ignores repeat taps before the first tap's handling completes, so one quick
    // double press triggers goBackToHome once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBackToHome();
      }
    });
  }

  @Override
  public void unbind() {
    AttendanceSummaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeName = null;
    target.activityName = null;
    target.attendanceDateTime = null;
    target.attendanceTurn = null;
    target.elapsedTime = null;
    target.attendanceCounter = null;
    target.attendanceTotalText = null;
    target.attendancePorcentage = null;

    // Detaching the listener drops its hold on the fragment, which the anonymous listener keeps
    // through the captured target.
    view7f0901f2.setOnClickListener(null);
    view7f0901f2 = null;
  }
}
