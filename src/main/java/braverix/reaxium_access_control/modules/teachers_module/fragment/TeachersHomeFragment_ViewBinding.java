/*
 * Connects TeachersHomeFragment to its layout: the constructor looks up each required view by id,
 * stores it in the fragment's fields and attaches click listeners that call the fragment's handler
 * methods. Views that carry a listener are also kept here so unbind can detach them. unbind clears
 * the fragment's fields and listeners and may be called only once.
 */
package braverix.reaxium_access_control.modules.teachers_module.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;

public class TeachersHomeFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses this to detect a second call.
   */
  private TeachersHomeFragment target;

  /**
   * This field and the four below it keep the clicked views so unbind can remove their listeners.
   */
  private View view7f0903d6;

  private View view7f0900d0;

  private View view7f0900d1;

  private View view7f090097;

  private View view7f0900d2;

  public TeachersHomeFragment_ViewBinding(final TeachersHomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change shows up at bind time rather than as a later null field.
    target.userInSessionPicture = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userInSessionPicture'", CircleImageView.class);
    target.userInSessionName = Utils.findRequiredViewAsType(source, R.id.teacherName, "field 'userInSessionName'", TextView.class);
    target.businessName = Utils.findRequiredViewAsType(source, R.id.businessName, "field 'businessName'", TextView.class);
    target.userInSessionDocumentId = Utils.findRequiredViewAsType(source, R.id.documentId, "field 'userInSessionDocumentId'", TextView.class);
    target.userInSessionRoleName = Utils.findRequiredViewAsType(source, R.id.userRole, "field 'userInSessionRoleName'", TextView.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    // Looked up as a plain View first because the same view is both stored in a field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.startEmployeeAttendanceButton, "field 'startEmployeeAttendanceButton' and method 'openEmployeeAttendance'");
    target.startEmployeeAttendanceButton = Utils.castView(view, R.id.startEmployeeAttendanceButton, "field 'startEmployeeAttendanceButton'", RelativeLayout.class);
    view7f0903d6 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has
    // finished, so a quick double tap opens only one dialog or screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openEmployeeAttendance();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonA, "field 'buttonA' and method 'goToAttendance'");
    target.buttonA = Utils.castView(view, R.id.buttonA, "field 'buttonA'", RelativeLayout.class);
    view7f0900d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAttendance();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonB, "field 'buttonB' and method 'goToCrisis'");
    target.buttonB = Utils.castView(view, R.id.buttonB, "field 'buttonB'", RelativeLayout.class);
    view7f0900d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCrisis();
      }
    });
    // The back and buttonC views have no matching field in the fragment, so they are only kept
    // here for their listeners.
    view = Utils.findRequiredView(source, R.id.back, "method 'logOut'");
    view7f090097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonC, "method 'goToOptions'");
    view7f0900d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToOptions();
      }
    });
  }

  @Override
  public void unbind() {
    TeachersHomeFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views after its view is destroyed.
    target.userInSessionPicture = null;
    target.userInSessionName = null;
    target.businessName = null;
    target.userInSessionDocumentId = null;
    target.userInSessionRoleName = null;
    target.connectionStatus = null;
    target.connectionIcon = null;
    target.startEmployeeAttendanceButton = null;
    target.buttonA = null;
    target.buttonB = null;

    // Removing listeners breaks each view's reference back to the fragment through the anonymous
    // listener.
    view7f0903d6.setOnClickListener(null);
    view7f0903d6 = null;
    view7f0900d0.setOnClickListener(null);
    view7f0900d0 = null;
    view7f0900d1.setOnClickListener(null);
    view7f0900d1 = null;
    view7f090097.setOnClickListener(null);
    view7f090097 = null;
    view7f0900d2.setOnClickListener(null);
    view7f0900d2 = null;
  }
}
