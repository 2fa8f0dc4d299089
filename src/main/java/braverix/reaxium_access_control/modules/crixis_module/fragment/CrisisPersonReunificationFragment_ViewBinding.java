/*
 * Binds the reunification fragment's person and contact lists, release button, status message,
 * empty-list label and connection indicators, and sends release button clicks to releasePersons.
 * The superclass binding runs first for the shared search and keyboard views, and unbind clears
 * this class's fields and listener before delegating upward.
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

import braverix.reaxium_access_control.R;

public class CrisisPersonReunificationFragment_ViewBinding extends CrisisPersonManagementFragment_ViewBinding {
	private CrisisPersonReunificationFragment target;

	private View releaseButtonView;

	public CrisisPersonReunificationFragment_ViewBinding(final CrisisPersonReunificationFragment target, View source) {
		super(target, source);

		this.target = target;

		target.availablePersons = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'availablePersons'", RecyclerView.class);
		// passengerInformationContainer is also set by the superclass binding from the same id, so
		// this assignment resolves to the same view.
		target.passengerInformationContainer = Utils.findRequiredViewAsType(source, R.id.passengerInformationContainer, "field 'passengerInformationContainer'", LinearLayout.class);
		target.contactsList = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'contactsList'", RecyclerView.class);
		// Looked up once as a View so the same reference serves the typed field, the click
		// listener and the later unbind.
		View view = Utils.findRequiredView(source, R.id.release_button, "field 'releaseButton' and method 'releasePersons'");
		target.releaseButton = Utils.castView(view, R.id.release_button, "field 'releaseButton'", RelativeLayout.class);
		releaseButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.releasePersons();
			}
		});
		target.releaseButtonMessage = Utils.findRequiredViewAsType(source, R.id.release_button_message, "field 'releaseButtonMessage'", TextView.class);
		target.emptyFieldForSearchList = Utils.findRequiredViewAsType(source, R.id.emptyList, "field 'emptyFieldForSearchList'", TextView.class);
		target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
		target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		CrisisPersonReunificationFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.availablePersons = null;
		target.passengerInformationContainer = null;
		target.contactsList = null;
		target.releaseButton = null;
		target.releaseButtonMessage = null;
		target.emptyFieldForSearchList = null;
		target.connectionStatus = null;
		target.connectionIcon = null;

		// The listener is removed before the reference is dropped so the button no longer calls
		// releasePersons after unbind.
		releaseButtonView.setOnClickListener(null);
		releaseButtonView = null;

		// Runs last so the shared fields are cleared after this class's own.
		super.unbind();
	}
}
