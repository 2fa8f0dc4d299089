/*
 * Connects the attendance home fragment to its layout: four views are looked up and stored in the
 * fragment's fields, and three tappable views get listeners that call the fragment's fingerprint
 * switch, RFID switch and start methods. The constructor does every lookup against the given root
 * view, and unbind reverses that work by clearing the fields and detaching each listener. unbind
 * works once per binding; a second call finds no target and throws IllegalStateException.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class AttendanceHomeFragment_ViewBinding implements Unbinder {
  private AttendanceHomeFragment target;

  /**
   * Kept so unbind can detach the fingerprint zone's listener; the other two view fields do the
   * same for the RFID zone and the start button.
   */
  private View view7f090411;

  private View view7f090412;

  private View view7f0903d5;

  public AttendanceHomeFragment_ViewBinding(final AttendanceHomeFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the view is missing or has another
    // type.
    target.fingerprintOff = Utils.findRequiredViewAsType(source, R.id.fingerprintOff, "field 'fingerprintOff'", ImageView.class);
    target.rfidOff = Utils.findRequiredViewAsType(source, R.id.rfidOff, "field 'rfidOff'", ImageView.class);
    target.rfidOnOffText = Utils.findRequiredViewAsType(source, R.id.rfidOnOffText, "field 'rfidOnOffText'", TextView.class);
    target.fingerprintOnOffText = Utils.findRequiredViewAsType(source, R.id.fingerprintOnOffText, "field 'fingerprintOnOffText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fingerPrintZone, "method 'swichFingerprintScanner'");
    view7f090411 = view;
    // The debouncing listener ignores taps that arrive before the first tap's handling has
    // finished on the main thread, so a quick double tap reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.swichFingerprintScanner();
      }
    });
    view = Utils.findRequiredView(source, R.id.rfidZone, "method 'changeRFIDScannerSwitch'");
    view7f090412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeRFIDScannerSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.startAttendance, "method 'startAttendance'");
    view7f0903d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAttendance();
      }
    });
  }

  @Override
  public void unbind() {
    AttendanceHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail fast instead of clearing the
    // fields again.
    this.target = null;

    target.fingerprintOff = null;
    target.rfidOff = null;
    target.rfidOnOffText = null;
    target.fingerprintOnOffText = null;

    view7f090411.setOnClickListener(null);
    view7f090411 = null;
    view7f090412.setOnClickListener(null);
    view7f090412 = null;
    view7f0903d5.setOnClickListener(null);
    view7f0903d5 = null;
  }
}
