/*
 * Connects the fragment's annotated fields and click handlers to views found in the inflated
 * layout. The constructor first lets the parent binding fill the inherited fields, then looks up
 * each required view by id and assigns it. It attaches debounced listeners to the pick-up,
 * drop-off and upload views, each calling the matching fragment method. unbind reverses this: it
 * clears the fields, detaches the listeners and then lets the parent unbind.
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

public class CrisisPersonEvacuationFragment_ViewBinding extends CrisisPersonManagementFragment_ViewBinding {
  /**
   * Cleared in unbind; a null value means the bindings were already released.
   */
  private CrisisPersonEvacuationFragment target;

  /**
   * Click-bound views are kept so their listeners can be removed in unbind.
   */
  private View pickUpContainerView;

  private View dropOffContainerView;

  private View uploadCrisisIdentificationView;

  public CrisisPersonEvacuationFragment_ViewBinding(final CrisisPersonEvacuationFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the id is missing or the view
    // has the wrong type.
    target.availablePersons = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'availablePersons'", RecyclerView.class);
    target.passengerFullName = Utils.findRequiredViewAsType(source, R.id.passengerFullName, "field 'passengerFullName'", TextView.class);
    target.passengerID = Utils.findRequiredViewAsType(source, R.id.passengerID, "field 'passengerID'", TextView.class);
    target.passengerBusinessName = Utils.findRequiredViewAsType(source, R.id.passengerBusinessName, "field 'passengerBusinessName'", TextView.class);
    target.passengerPhoto = Utils.findRequiredViewAsType(source, R.id.passengerImage, "field 'passengerPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.pickUpContainer, "field 'pickUpContainer' and method 'addPersonAsIdentified'");
    target.pickUpContainer = Utils.castView(view, R.id.pickUpContainer, "field 'pickUpContainer'", RelativeLayout.class);
    pickUpContainerView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPersonAsIdentified();
      }
    });
    view = Utils.findRequiredView(source, R.id.dropOffCOntainer, "field 'dropOffContainer' and method 'removePersonAsIdentified'");
    target.dropOffContainer = Utils.castView(view, R.id.dropOffCOntainer, "field 'dropOffContainer'", RelativeLayout.class);
    dropOffContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removePersonAsIdentified();
      }
    });
    target.loaderAnimation = Utils.findRequiredViewAsType(source, R.id.loaderAnimation, "field 'loaderAnimation'", AVLoadingIndicatorView.class);
    target.loaderContainer = Utils.findRequiredViewAsType(source, R.id.loadingContainer, "field 'loaderContainer'", LinearLayout.class);
    target.emptyFieldForSearchList = Utils.findRequiredViewAsType(source, R.id.emptyList, "field 'emptyFieldForSearchList'", TextView.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.uploadCrisisIdentification, "field 'uploadCrisisIdentification' and method 'uploadCrisisIdentification'");
    target.uploadCrisisIdentification = Utils.castView(view, R.id.uploadCrisisIdentification, "field 'uploadCrisisIdentification'", RelativeLayout.class);
    uploadCrisisIdentificationView = view;
    // Debounced the same way, so a quick double tap on upload calls uploadCrisisIdentification
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadCrisisIdentification();
      }
    });
  }

  @Override
  public void unbind() {
    CrisisPersonEvacuationFragment target = this.target;
    // A second call to unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availablePersons = null;
    target.passengerFullName = null;
    target.passengerID = null;
    target.passengerBusinessName = null;
    target.passengerPhoto = null;
    target.pickUpContainer = null;
    target.dropOffContainer = null;
    target.loaderAnimation = null;
    target.loaderContainer = null;
    target.emptyFieldForSearchList = null;
    target.connectionStatus = null;
    target.connectionIcon = null;
    target.uploadCrisisIdentification = null;

    // Listeners are removed so the views stop referencing the fragment after unbinding.
    pickUpContainerView.setOnClickListener(null);
    pickUpContainerView = null;
    dropOffContainerView.setOnClickListener(null);
    dropOffContainerView = null;
    uploadCrisisIdentificationView.setOnClickListener(null);
    uploadCrisisIdentificationView = null;

    // The parent unbind runs last, after this class has released its own fields.
    super.unbind();
  }
}
