/*
 * Binds a crisis status-update fragment's view fields and two click actions to views found under a
 * given root view, and later undoes that binding. The constructor first lets the parent binding
 * handle its own fields. It then looks up each required view by id and stores it in the fragment.
 * It also keeps the two clickable views so their listeners can be removed later. unbind may run
 * only once; it clears fields and listeners, then calls the parent's unbind.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;

public class CrisisPersonStatusUpdateFragment_ViewBinding extends CrisisPersonManagementFragment_ViewBinding {
  /**
   * Holds the fragment until unbind; unbind sets it to null, which is how a second unbind call is
   * detected and rejected.
   */
  private CrisisPersonStatusUpdateFragment target;

  /**
   * Kept only so unbind can remove the click listener; the fragment's own field for this view is
   * cleared separately.
   */
  private View updateStatusButtonView;

  private View syncPersonsView;

  public CrisisPersonStatusUpdateFragment_ViewBinding(final CrisisPersonStatusUpdateFragment target, View source) {
    // The parent binding runs first against the same root view, so its fields are set before this
    // subclass's lookups.
    super(target, source);

    this.target = target;

    // Each required lookup throws if the id is missing or the view has the wrong type; the quoted
    // text names the field in that error.
    target.availablePersons = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'availablePersons'", RecyclerView.class);
    target.passengerInformationContainer = Utils.findRequiredViewAsType(source, R.id.passengerInformationContainer, "field 'passengerInformationContainer'", LinearLayout.class);
    target.passengerFullName = Utils.findRequiredViewAsType(source, R.id.passengerFullName, "field 'passengerFullName'", TextView.class);
    target.passengerID = Utils.findRequiredViewAsType(source, R.id.passengerID, "field 'passengerID'", TextView.class);
    target.passengerBusinessName = Utils.findRequiredViewAsType(source, R.id.passengerBusinessName, "field 'passengerBusinessName'", TextView.class);
    target.passengerPhoto = Utils.findRequiredViewAsType(source, R.id.passengerImage, "field 'passengerPhoto'", ImageView.class);
    // One view serves both a field and a click method, so it is fetched untyped and then cast.
    View view = Utils.findRequiredView(source, R.id.updateStatusButton, "field 'updateStatusButton' and method 'updatePersonStatus'");
    target.updateStatusButton = Utils.castView(view, R.id.updateStatusButton, "field 'updateStatusButton'", RelativeLayout.class);
    updateStatusButtonView = view;
    // The debouncing listener filters out clicks that arrive in quick succession, so a burst of
    // taps does not fire updatePersonStatus repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updatePersonStatus();
      }
    });
    target.loaderAnimation = Utils.findRequiredViewAsType(source, R.id.loaderAnimation, "field 'loaderAnimation'", AVLoadingIndicatorView.class);
    target.loaderContainer = Utils.findRequiredViewAsType(source, R.id.loadingContainer, "field 'loaderContainer'", LinearLayout.class);
    target.emptyFieldForSearchList = Utils.findRequiredViewAsType(source, R.id.emptyList, "field 'emptyFieldForSearchList'", TextView.class);
    target.identificationStatus = Utils.findRequiredViewAsType(source, R.id.identification_status, "field 'identificationStatus'", AutoCompleteTextView.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    target.personStatus = Utils.findRequiredViewAsType(source, R.id.person_status, "field 'personStatus'", TextView.class);
    target.personEvacuation = Utils.findRequiredViewAsType(source, R.id.person_evacuation, "field 'personEvacuation'", TextView.class);
    // This view feeds no fragment field and is bound only for its click action; the local variable
    // from the earlier lookup is reused.
    view = Utils.findRequiredView(source, R.id.syncPersonsForReunification, "method 'fetchPersonsForReunification'");
    syncPersonsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fetchPersonsForReunification();
      }
    });
  }

  @Override
  public void unbind() {
    CrisisPersonStatusUpdateFragment target = this.target;
    // A second unbind call ends here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availablePersons = null;
    target.passengerInformationContainer = null;
    target.passengerFullName = null;
    target.passengerID = null;
    target.passengerBusinessName = null;
    target.passengerPhoto = null;
    target.updateStatusButton = null;
    target.loaderAnimation = null;
    target.loaderContainer = null;
    target.emptyFieldForSearchList = null;
    target.identificationStatus = null;
    target.connectionStatus = null;
    target.connectionIcon = null;
    target.personStatus = null;
    target.personEvacuation = null;

    // Removing the listeners drops the anonymous handlers, which capture the fragment, from the
    // views.
    updateStatusButtonView.setOnClickListener(null);
    updateStatusButtonView = null;
    syncPersonsView.setOnClickListener(null);
    syncPersonsView = null;

    // The parent is cleared last, the reverse of the construction order.
    super.unbind();
  }
}
