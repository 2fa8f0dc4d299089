/*
 * A ButterKnife view binding for StudentContactMatchingFragment. The constructor finds each
 * required view by id under the given root and assigns it to the matching fragment field. It sends
 * release-button clicks to releaseStudentAction. unbind clears those fields and the click
 * listener, so it must be called once and only after binding.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class StudentContactMatchingFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private StudentContactMatchingFragment target;

  /**
   * Kept so unbind can detach the click listener from the button.
   */
  private View releaseButtonView;

  public StudentContactMatchingFragment_ViewBinding(
      final StudentContactMatchingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing from the layout or
    // has another type. The quoted text names the field in that error.
    target.contact_first_name =
        Utils.findRequiredViewAsType(source, R.id.contact_first_name, "field 'contact_first_name'",
            TextView.class);
    target.contact_last_name =
        Utils.findRequiredViewAsType(source, R.id.contact_last_name, "field 'contact_last_name'",
            TextView.class);
    target.phoneNumbers =
        Utils.findRequiredViewAsType(source, R.id.contact_phone_number, "field 'phoneNumbers'",
            TextView.class);
    target.studentSchool =
        Utils.findRequiredViewAsType(source, R.id.student_school, "field 'studentSchool'",
            TextView.class);
    target.contactInformation =
        Utils.findRequiredViewAsType(source, R.id.contact_information, "field 'contactInformation'",
            TextView.class);
    target.contactEmail =
        Utils.findRequiredViewAsType(source, R.id.contact_email, "field 'contactEmail'",
            TextView.class);
    target.studentId =
        Utils.findRequiredViewAsType(source, R.id.student_id, "field 'studentId'", TextView.class);
    target.contactStatus =
        Utils.findRequiredViewAsType(source, R.id.contact_status, "field 'contactStatus'",
            TextView.class);
    target.studentsList =
        Utils.findRequiredViewAsType(source, R.id.student_list, "field 'studentsList'",
            RecyclerView.class);
    // The release button is both a field and a click target, so it is found first and then cast.
    View view = Utils.findRequiredView(source, R.id.release_button,
        "field 'releaseButton' and method 'releaseStudentAction'");
    target.releaseButton = Utils.castView(view, R.id.release_button, "field 'releaseButton'",
        RelativeLayout.class);
    releaseButtonView = view;
    // The debouncing listener drops a click that arrives before the previous click's reset has
    // run, so a fast double tap does not start two releases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.releaseStudentAction();
      }
    });
    target.releaseButtonMessage =
        Utils.findRequiredViewAsType(source, R.id.release_button_message, "field 'releaseButtonMessage'",
            TextView.class);
    target.studentIdContainer = Utils.findRequiredViewAsType(source, R.id.student_id_container,
        "field 'studentIdContainer'", LinearLayout.class);
    target.schoolContainer =
        Utils.findRequiredViewAsType(source, R.id.school_container, "field 'schoolContainer'",
            LinearLayout.class);
    target.phoneNumberContainer =
        Utils.findRequiredViewAsType(source, R.id.phone_number_container, "field 'phoneNumberContainer'",
            LinearLayout.class);
    target.emailContainer =
        Utils.findRequiredViewAsType(source, R.id.email_container, "field 'emailContainer'",
            LinearLayout.class);
  }

  @Override
  public void unbind() {
    StudentContactMatchingFragment target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contact_first_name = null;
    target.contact_last_name = null;
    target.phoneNumbers = null;
    target.studentSchool = null;
    target.contactInformation = null;
    target.contactEmail = null;
    target.studentId = null;
    target.contactStatus = null;
    target.studentsList = null;
    target.releaseButton = null;
    target.releaseButtonMessage = null;
    target.studentIdContainer = null;
    target.schoolContainer = null;
    target.phoneNumberContainer = null;
    target.emailContainer = null;

    // Removing the listener drops the listener's reference to the fragment.
    releaseButtonView.setOnClickListener(null);
    releaseButtonView = null;
  }
}
