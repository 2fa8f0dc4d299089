/*
 * Connects CrisisCreateEventFragment to its layout. The constructor looks up each view by id in
 * the source view, assigns it to the matching public field, and wires the save and cancel buttons
 * to saveNewCrisis and cancelNewCrisis. unbind undoes this: it clears the target, nulls every
 * field and removes both click listeners, then lets the superclass clear its own bindings.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class CrisisCreateEventFragment_ViewBinding extends CrisisForTeachersBaseFragment_ViewBinding {
  private CrisisCreateEventFragment target;

  /**
   * Save button, kept so unbind can detach its click listener.
   */
  private View view7f090378;

  /**
   * Cancel button, kept for the same reason.
   */
  private View view7f090103;

  public CrisisCreateEventFragment_ViewBinding(final CrisisCreateEventFragment target, View source) {
    // The superclass binds the base fragment's views before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // error names the field involved.
    target.businessList = Utils.findRequiredViewAsType(source, R.id.business_list, "field 'businessList'", RecyclerView.class);
    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    target.crisisName = Utils.findRequiredViewAsType(source, R.id.crisis_name, "field 'crisisName'", EditText.class);
    target.crisisDescription = Utils.findRequiredViewAsType(source, R.id.crisis_description, "field 'crisisDescription'", EditText.class);
    target.crisisSchool = Utils.findRequiredViewAsType(source, R.id.crisis_school, "field 'crisisSchool'", EditText.class);
    target.crisisNameContainer = Utils.findRequiredViewAsType(source, R.id.crisis_name_container, "field 'crisisNameContainer'", LinearLayout.class);
    target.crisisDescriptionContainer = Utils.findRequiredViewAsType(source, R.id.crisis_description_container, "field 'crisisDescriptionContainer'", LinearLayout.class);
    target.crisisSchoolContainer = Utils.findRequiredViewAsType(source, R.id.crisis_school_container, "field 'crisisSchoolContainer'", RelativeLayout.class);
    target.pinOrKeyboardContainer = Utils.findRequiredViewAsType(source, R.id.pin_or_keyboard_container, "field 'pinOrKeyboardContainer'", LinearLayout.class);
    target.keyboardContainer = Utils.findRequiredViewAsType(source, R.id.keyBoardContainer, "field 'keyboardContainer'", LinearLayout.class);
    target.pinPadContainer = Utils.findRequiredViewAsType(source, R.id.pinPadContainer, "field 'pinPadContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_new_crisis, "method 'saveNewCrisis'");
    view7f090378 = view;
    // The debouncing listener drops repeat clicks that come in quick succession, so a fast double
    // tap does not send two save requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.saveNewCrisis();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_new_crisis, "method 'cancelNewCrisis'");
    view7f090103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.cancelNewCrisis();
      }
    });
  }

  @Override
  public void unbind() {
    CrisisCreateEventFragment target = this.target;
    // A second unbind call fails here instead of working on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means any later unbind call reaches the check above.
    this.target = null;

    target.businessList = null;
    target.connectionStatus = null;
    target.connectionIcon = null;
    target.crisisName = null;
    target.crisisDescription = null;
    target.crisisSchool = null;
    target.crisisNameContainer = null;
    target.crisisDescriptionContainer = null;
    target.crisisSchoolContainer = null;
    target.pinOrKeyboardContainer = null;
    target.keyboardContainer = null;
    target.pinPadContainer = null;

    // Removing the listeners releases the lambdas that hold the fragment before the button
    // references are dropped.
    view7f090378.setOnClickListener(null);
    view7f090378 = null;
    view7f090103.setOnClickListener(null);
    view7f090103 = null;

    // The superclass cleanup runs last, after this class's fields are cleared.
    super.unbind();
  }
}
