/*
 * Connects the layout's views to ContactInformationReadOnlyFragment's fields and sends clicks on
 * the release button to checkingContactAction. The constructor looks up each view by id under the
 * given root view. It fails when a view is missing or has the wrong type. unbind clears every
 * field and the click listener, so the fragment keeps no views once its own view is gone. unbind
 * may run only once per binding; a second call throws.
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

public class ContactInformationReadOnlyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as already cleared.
   */
  private ContactInformationReadOnlyFragment target;

  /**
   * Kept so unbind can remove the click listener from the release button.
   */
  private View view7f09034b;

  public ContactInformationReadOnlyFragment_ViewBinding(
      final ContactInformationReadOnlyFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type, naming the field from the description string.
    target.contact_first_name = Utils.findRequiredViewAsType(source, R.id.contact_first_name, "field 'contact_first_name'", TextView.class);
    target.contact_last_name = Utils.findRequiredViewAsType(source, R.id.contact_last_name, "field 'contact_last_name'", TextView.class);
    target.phoneNumbers = Utils.findRequiredViewAsType(source, R.id.contact_phone_number, "field 'phoneNumbers'", TextView.class);
    target.contactInformation = Utils.findRequiredViewAsType(source, R.id.contact_information, "field 'contactInformation'", TextView.class);
    target.contactEmail = Utils.findRequiredViewAsType(source, R.id.contact_email, "field 'contactEmail'", TextView.class);
    target.contactStatus = Utils.findRequiredViewAsType(source, R.id.contact_status, "field 'contactStatus'", TextView.class);
    target.studentsList = Utils.findRequiredViewAsType(source, R.id.student_list, "field 'studentsList'", RecyclerView.class);
    // Looked up once as a plain View so the same reference serves the field cast, the listener and
    // the later cleanup.
    view = Utils.findRequiredView(source, R.id.release_button, "field 'releaseButton' and method 'checkingContactAction'");
    target.releaseButton = Utils.castView(view, R.id.release_button, "field 'releaseButton'", RelativeLayout.class);
    view7f09034b = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap starts
    // a single check-in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkingContactAction();
      }
    });
    target.releaseButtonLbl = Utils.findRequiredViewAsType(source, R.id.release_button_lbl, "field 'releaseButtonLbl'", TextView.class);
    target.releaseButtonMessage = Utils.findRequiredViewAsType(source, R.id.release_button_message, "field 'releaseButtonMessage'", TextView.class);
    target.studentIdContainer = Utils.findRequiredViewAsType(source, R.id.student_id_container, "field 'studentIdContainer'", LinearLayout.class);
    target.schoolContainer = Utils.findRequiredViewAsType(source, R.id.school_container, "field 'schoolContainer'", LinearLayout.class);
    target.phoneNumberContainer = Utils.findRequiredViewAsType(source, R.id.phone_number_container, "field 'phoneNumberContainer'", LinearLayout.class);
    target.emailContainer = Utils.findRequiredViewAsType(source, R.id.email_container, "field 'emailContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ContactInformationReadOnlyFragment target = this.target;
    // A second unbind fails here instead of clearing a fragment that may have been bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding reads as cleared even before the fields are nulled.
    this.target = null;

    target.contact_first_name = null;
    target.contact_last_name = null;
    target.phoneNumbers = null;
    target.contactInformation = null;
    target.contactEmail = null;
    target.contactStatus = null;
    target.studentsList = null;
    target.releaseButton = null;
    target.releaseButtonLbl = null;
    target.releaseButtonMessage = null;
    target.studentIdContainer = null;
    target.schoolContainer = null;
    target.phoneNumberContainer = null;
    target.emailContainer = null;

    // Detaching the listener drops the anonymous class's reference to the fragment.
    view7f09034b.setOnClickListener(null);
    view7f09034b = null;
  }
}
