/*
 * Connects a CrisisPersonTrackStudentFragment to its inflated layout. The constructor first lets
 * the parent binder attach the inherited views, then looks up each view by id, stores it in the
 * fragment's fields, and hooks the refresh button to the history download. unbind undoes this: it
 * nulls the fragment's view fields and detaches the click listener before the parent clears its
 * part. The constructor needs a view tree holding every listed id, and unbind may run only once
 * per binder.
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

public class CrisisPersonTrackStudentFragment_ViewBinding extends CrisisPersonManagementFragment_ViewBinding {
  /**
   * Set until the first unbind; a null value marks the bindings as cleared and makes a second
   * unbind throw.
   */
  private CrisisPersonTrackStudentFragment target;

  /**
   * Kept so unbind can remove the click listener, because the fragment's own field is nulled
   * before that step.
   */
  private View refreshDataButtonView;

  public CrisisPersonTrackStudentFragment_ViewBinding(final CrisisPersonTrackStudentFragment target,
      View source) {
    // Runs first so the parent's views are bound before this binder fills the subclass fields.
    super(target, source);
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, when the id is absent or the view has
    // another type. A layout missing one of these ids therefore fails here rather than later.
    target.availablePersons = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'availablePersons'", RecyclerView.class);
    target.emptyFieldForSearchList = Utils.findRequiredViewAsType(source, R.id.emptyList, "field 'emptyFieldForSearchList'", TextView.class);
    target.availableCrisisEvents = Utils.findRequiredViewAsType(source, R.id.crisis_events_list, "field 'availableCrisisEvents'", RecyclerView.class);
    target.crisisHistoryEmptyList = Utils.findRequiredViewAsType(source, R.id.crisisHistoryEmptyList, "field 'crisisHistoryEmptyList'", TextView.class);
    target.refreshCrisisStudentReleaseData = Utils.findRequiredViewAsType(source, R.id.refresh_crisis_student_release_data, "field 'refreshCrisisStudentReleaseData'", LinearLayout.class);
    // One lookup serves both the field and the click handler, and the description names both, so a
    // missing view reports each use.
    view = Utils.findRequiredView(source, R.id.refresh_data_button, "field 'refreshDataButton' and method 'downloadStudentCrisisEventsHistory'");
    target.refreshDataButton = Utils.castView(view, R.id.refresh_data_button, "field 'refreshDataButton'", RelativeLayout.class);
    refreshDataButtonView = view;
    // The debouncing listener drops rapid repeat taps, so a fast double tap does not start
    // repeated history downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadStudentCrisisEventsHistory();
      }
    });
    target.loaderAnimation = Utils.findRequiredViewAsType(source, R.id.loaderAnimation, "field 'loaderAnimation'", AVLoadingIndicatorView.class);
    target.loaderContainer = Utils.findRequiredViewAsType(source, R.id.loadingContainer, "field 'loaderContainer'", LinearLayout.class);
    target.pinOrKeyboardContainer = Utils.findRequiredViewAsType(source, R.id.pin_or_keyboard_container, "field 'pinOrKeyboardContainer'", LinearLayout.class);
    target.keyboardContainer = Utils.findRequiredViewAsType(source, R.id.keyBoardContainer, "field 'keyboardContainer'", LinearLayout.class);
    target.pinPadContainer = Utils.findRequiredViewAsType(source, R.id.pinPadContainer, "field 'pinPadContainer'", LinearLayout.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    CrisisPersonTrackStudentFragment target = this.target;
    // Stops a second unbind once the target reference has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availablePersons = null;
    target.emptyFieldForSearchList = null;
    target.availableCrisisEvents = null;
    target.crisisHistoryEmptyList = null;
    target.refreshCrisisStudentReleaseData = null;
    target.refreshDataButton = null;
    target.loaderAnimation = null;
    target.loaderContainer = null;
    target.pinOrKeyboardContainer = null;
    target.keyboardContainer = null;
    target.pinPadContainer = null;
    target.connectionStatus = null;
    target.connectionIcon = null;

    // Detaching the listener stops a later tap from calling into a fragment whose view fields are
    // now null.
    refreshDataButtonView.setOnClickListener(null);
    refreshDataButtonView = null;

    // The parent clears its own bindings last, the reverse of the constructor's order.
    super.unbind();
  }
}
