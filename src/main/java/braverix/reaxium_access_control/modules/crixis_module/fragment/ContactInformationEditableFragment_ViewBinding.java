/*
 * Binds the four EditText fields and the release button of ContactInformationEditableFragment as
 * soon as this object is constructed, and undoes all of it in unbind. Each view is looked up by id
 * in source and must exist, or the lookup throws.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class ContactInformationEditableFragment_ViewBinding implements Unbinder {
  private ContactInformationEditableFragment target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View releaseButton;

  public ContactInformationEditableFragment_ViewBinding(
      final ContactInformationEditableFragment target, View source) {
    this.target = target;

    target.contact_first_name =
        Utils.findRequiredViewAsType(source, R.id.contact_first_name, "field 'contact_first_name'",
            EditText.class);
    target.contact_last_name =
        Utils.findRequiredViewAsType(source, R.id.contact_last_name, "field 'contact_last_name'",
            EditText.class);
    target.phone_numbers =
        Utils.findRequiredViewAsType(source, R.id.contact_phone_number, "field 'phone_numbers'",
            EditText.class);
    target.contact_email =
        Utils.findRequiredViewAsType(source, R.id.contact_email, "field 'contact_email'",
            EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.release_button, "method 'releaseButtonAction'");
    releaseButton = view;
    // DebouncingOnClickListener drops clicks that arrive too soon after an accepted one, so a
    // double tap triggers releaseButtonAction only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.releaseButtonAction();
      }
    });
  }

  @Override
  public void unbind() {
    ContactInformationEditableFragment target = this.target;
    // A second unbind fails here, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contact_first_name = null;
    target.contact_last_name = null;
    target.phone_numbers = null;
    target.contact_email = null;

    releaseButton.setOnClickListener(null);
    releaseButton = null;
  }
}
