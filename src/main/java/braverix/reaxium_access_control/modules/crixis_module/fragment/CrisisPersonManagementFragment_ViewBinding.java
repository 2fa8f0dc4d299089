/*
 * Binds the views shared by the crisis person screens (search bar, keyboard and pin pad
 * containers, passenger information container) plus the optional destination and grade fields onto
 * CrisisPersonManagementFragment, and clears them again in unbind. Subclass bindings call this
 * constructor first and this unbind last.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class CrisisPersonManagementFragment_ViewBinding extends CrisisForTeachersBaseFragment_ViewBinding {
	private CrisisPersonManagementFragment target;

	public CrisisPersonManagementFragment_ViewBinding(CrisisPersonManagementFragment target, View source) {
		super(target, source);

		this.target = target;

		target.searchBar = Utils.findRequiredViewAsType(source, R.id.passenger_name_or_id, "field 'searchBar'", EditText.class);
		// destination and personGrade use optional lookups, so they are null when a layout lacks
		// these ids; the fragment checks destination for null before wiring it.
		target.destination = Utils.findOptionalViewAsType(source, R.id.destination, "field 'destination'", AutoCompleteTextView.class);
		target.pinOrKeyboardContainer = Utils.findRequiredViewAsType(source, R.id.pin_or_keyboard_container, "field 'pinOrKeyboardContainer'", LinearLayout.class);
		target.keyboardContainer = Utils.findRequiredViewAsType(source, R.id.keyBoardContainer, "field 'keyboardContainer'", LinearLayout.class);
		target.pinPadContainer = Utils.findRequiredViewAsType(source, R.id.pinPadContainer, "field 'pinPadContainer'", LinearLayout.class);
		target.passengerInformationContainer = Utils.findRequiredViewAsType(source, R.id.passengerInformationContainer, "field 'passengerInformationContainer'", LinearLayout.class);
		target.personGrade = Utils.findOptionalViewAsType(source, R.id.person_grade, "field 'personGrade'", TextView.class);
	}

	@Override
	public void unbind() {
		CrisisPersonManagementFragment target = this.target;
		// A repeat unbind throws because the first call nulled target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.searchBar = null;
		target.destination = null;
		target.pinOrKeyboardContainer = null;
		target.keyboardContainer = null;
		target.pinPadContainer = null;
		target.passengerInformationContainer = null;
		target.personGrade = null;

		super.unbind();
	}
}
