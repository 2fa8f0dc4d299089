/*
 * Looks up the contact-identification fragment's views in the root view and stores each in a field
 * of the fragment. It also routes taps on the create-contact button to the fragment's
 * createNewContact method. The parent binding runs first in the constructor and last in unbind, so
 * it handles the fields it declares and this class handles only its own. unbind clears every field
 * this class set and removes the click listener, and a second call throws.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;

public class CrisisContactIdentificationFragment_ViewBinding extends CrisisPersonManagementFragment_ViewBinding {
  private CrisisContactIdentificationFragment target;

  /**
   * Kept separately so unbind can remove the click listener after the fragment's
   * createContactButton field has already been nulled.
   */
  private View createContactButtonView;

  public CrisisContactIdentificationFragment_ViewBinding(
      final CrisisContactIdentificationFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view has another
    // type. A layout missing any of these ids therefore fails while binding, not on first use.
    target.availablePersons = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'availablePersons'", RecyclerView.class);
    target.contactsList = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'contactsList'", RecyclerView.class);
    target.loaderAnimation = Utils.findRequiredViewAsType(source, R.id.loaderAnimation, "field 'loaderAnimation'", AVLoadingIndicatorView.class);
    target.loaderContainer = Utils.findRequiredViewAsType(source, R.id.loadingContainer, "field 'loaderContainer'", LinearLayout.class);
    target.emptyFieldForSearchList = Utils.findRequiredViewAsType(source, R.id.emptyList, "field 'emptyFieldForSearchList'", TextView.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both for the error message.
    View view = Utils.findRequiredView(source, R.id.create_contact_button, "field 'createContactButton' and method 'createNewContact'");
    target.createContactButton = Utils.castView(view, R.id.create_contact_button, "field 'createContactButton'", RelativeLayout.class);
    createContactButtonView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one burst of taps makes a single
    // createNewContact call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createNewContact();
      }
    });
  }

  @Override
  public void unbind() {
    CrisisContactIdentificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated unbind hits the guard above
    // instead of nulling fields twice.
    this.target = null;

    target.availablePersons = null;
    target.contactsList = null;
    target.loaderAnimation = null;
    target.loaderContainer = null;
    target.emptyFieldForSearchList = null;
    target.connectionStatus = null;
    target.connectionIcon = null;
    target.createContactButton = null;

    createContactButtonView.setOnClickListener(null);
    createContactButtonView = null;

    // The parent's fields are released last, in the reverse of the constructor's order.
    super.unbind();
  }
}
