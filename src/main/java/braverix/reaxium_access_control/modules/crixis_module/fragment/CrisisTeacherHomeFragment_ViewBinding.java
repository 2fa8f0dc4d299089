/*
 * Binds a CrisisTeacherHomeFragment to its layout. After the parent binder runs, the constructor
 * stores seven profile and connection views in the fragment. It also attaches debounced click
 * listeners on six buttons that call the fragment's back and navigation methods. Each clickable
 * view is kept in its own field so unbind can detach it later. unbind clears the fragment's view
 * fields, removes every listener it set, then lets the parent clear its own bindings; calling it
 * twice throws.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;

public class CrisisTeacherHomeFragment_ViewBinding extends CrisisForTeachersBaseFragment_ViewBinding {
  /**
   * Non-null from construction until the first unbind; null signals that the bindings were already
   * cleared.
   */
  private CrisisTeacherHomeFragment target;

  /**
   * This field and the five click views below are kept only so unbind can remove their listeners.
   */
  private View backView;

  private View identifyStudentsView;

  private View identifyContactsView;

  private View reunifyStudentsView;

  private View optionsView;

  private View trackStudentView;

  public CrisisTeacherHomeFragment_ViewBinding(final CrisisTeacherHomeFragment target,
      View source) {
    super(target, source);
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from the layout or the
    // view is not of the requested type.
    target.userInSessionPicture = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userInSessionPicture'", CircleImageView.class);
    target.userInSessionName = Utils.findRequiredViewAsType(source, R.id.teacherName, "field 'userInSessionName'", TextView.class);
    target.businessName = Utils.findRequiredViewAsType(source, R.id.businessName, "field 'businessName'", TextView.class);
    target.userInSessionDocumentId = Utils.findRequiredViewAsType(source, R.id.documentId, "field 'userInSessionDocumentId'", TextView.class);
    target.userInSessionRoleName = Utils.findRequiredViewAsType(source, R.id.userRole, "field 'userInSessionRoleName'", TextView.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    // Click-only views are found without a type check because only setOnClickListener is called on
    // them. The description names the handler for the error message.
    backView = Utils.findRequiredView(source, R.id.back, "method 'back'");
    // Debouncing drops rapid repeat taps, so a double tap on back triggers a single navigation.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    identifyStudentsView = Utils.findRequiredView(source, R.id.buttonA, "method 'goToIdentifyStudents'");
    identifyStudentsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToIdentifyStudents();
      }
    });
    identifyContactsView = Utils.findRequiredView(source, R.id.buttonIdentifyContacts, "method 'goToIdentifyContacts'");
    identifyContactsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToIdentifyContacts();
      }
    });
    reunifyStudentsView = Utils.findRequiredView(source, R.id.buttonB, "method 'goToReunifyStudents'");
    reunifyStudentsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToReunifyStudents();
      }
    });
    // buttonC opens the options dialog instead of switching fragments.
    optionsView = Utils.findRequiredView(source, R.id.buttonC, "method 'goToOptions'");
    optionsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToOptions();
      }
    });
    trackStudentView = Utils.findRequiredView(source, R.id.button_track_student, "method 'goToTrackStudent'");
    trackStudentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToTrackStudent();
      }
    });
  }

  @Override
  public void unbind() {
    CrisisTeacherHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userInSessionPicture = null;
    target.userInSessionName = null;
    target.businessName = null;
    target.userInSessionDocumentId = null;
    target.userInSessionRoleName = null;
    target.connectionStatus = null;
    target.connectionIcon = null;

    // Removing the listeners stops taps after unbind from reaching the released fragment.
    backView.setOnClickListener(null);
    backView = null;
    identifyStudentsView.setOnClickListener(null);
    identifyStudentsView = null;
    identifyContactsView.setOnClickListener(null);
    identifyContactsView = null;
    reunifyStudentsView.setOnClickListener(null);
    reunifyStudentsView = null;
    optionsView.setOnClickListener(null);
    optionsView = null;
    trackStudentView.setOnClickListener(null);
    trackStudentView = null;

    // Parent bindings are cleared last, the reverse of construction.
    super.unbind();
  }
}
