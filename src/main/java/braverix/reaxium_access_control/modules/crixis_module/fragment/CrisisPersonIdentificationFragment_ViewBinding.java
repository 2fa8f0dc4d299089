/*
 * Binds the identification fragment's person list, passenger detail views, loader, connection
 * indicators and the pick-up, drop-off and upload containers to fields on the fragment, and routes
 * clicks on those three containers to addPersonAsIdentified, removePersonAsIdentified and
 * uploadCrisisIdentification. The superclass constructor runs first and binds the shared search
 * and keyboard views, then this class binds its own. unbind reverses the work: it clears this
 * class's fields and click listeners and then delegates to the superclass, so a second call throws
 * because target is already null.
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

public class CrisisPersonIdentificationFragment_ViewBinding extends CrisisPersonManagementFragment_ViewBinding {
	/**
	 * Set to null by unbind; a null value marks these bindings as already cleared.
	 */
	private CrisisPersonIdentificationFragment target;

	/**
	 * Kept apart from the typed fragment fields so unbind can still detach the click listeners
	 * after those fields are nulled.
	 */
	private View pickUpContainerView;
	private View dropOffContainerView;
	private View uploadCrisisIdentificationView;

	public CrisisPersonIdentificationFragment_ViewBinding(final CrisisPersonIdentificationFragment target, View source) {
		super(target, source);

		this.target = target;

		// Required lookups throw when the id is absent from source, so every view bound this way
		// must exist in this fragment's layout.
		target.availablePersons = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'availablePersons'", RecyclerView.class);
		target.passengerFullName = Utils.findRequiredViewAsType(source, R.id.passengerFullName, "field 'passengerFullName'", TextView.class);
		target.passengerID = Utils.findRequiredViewAsType(source, R.id.passengerID, "field 'passengerID'", TextView.class);
		target.passengerBusinessName = Utils.findRequiredViewAsType(source, R.id.passengerBusinessName, "field 'passengerBusinessName'", TextView.class);
		target.passengerPhoto = Utils.findRequiredViewAsType(source, R.id.passengerImage, "field 'passengerPhoto'", ImageView.class);
		// The view is looked up once as a plain View, then cast for the field and reused for the
		// listener; the description names both the field and the method so a missing id reports
		// both.
		View view = Utils.findRequiredView(source, R.id.pickUpContainer, "field 'pickUpContainer' and method 'addPersonAsIdentified'");
		target.pickUpContainer = Utils.castView(view, R.id.pickUpContainer, "field 'pickUpContainer'", RelativeLayout.class);
		pickUpContainerView = view;
		// DebouncingOnClickListener drops clicks arriving in quick succession, so rapid repeat
		// taps do not run addPersonAsIdentified twice.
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
		target.identifiedPersonsCount = Utils.findRequiredViewAsType(source, R.id.identified_persons_count, "field 'identifiedPersonsCount'", TextView.class);
		target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
		target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.uploadCrisisIdentification, "field 'uploadCrisisIdentification' and method 'uploadCrisisIdentification'");
		target.uploadCrisisIdentification = Utils.castView(view, R.id.uploadCrisisIdentification, "field 'uploadCrisisIdentification'", RelativeLayout.class);
		uploadCrisisIdentificationView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.uploadCrisisIdentification();
			}
		});
		target.uploadCrisisIdentificationLayer = Utils.findRequiredViewAsType(source, R.id.uploadCrisisIdentificationLayer, "field 'uploadCrisisIdentificationLayer'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		CrisisPersonIdentificationFragment target = this.target;
		// Guards against a repeat call; target is nulled right after, so any second unbind fails
		// here.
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
		target.identifiedPersonsCount = null;
		target.connectionStatus = null;
		target.connectionIcon = null;
		target.uploadCrisisIdentification = null;
		target.uploadCrisisIdentificationLayer = null;

		// Listeners are removed before the references are dropped so these views stop calling into
		// the fragment.
		pickUpContainerView.setOnClickListener(null);
		pickUpContainerView = null;
		dropOffContainerView.setOnClickListener(null);
		dropOffContainerView = null;
		uploadCrisisIdentificationView.setOnClickListener(null);
		uploadCrisisIdentificationView = null;

		// Runs last so the superclass clears the shared fields and its own target after this
		// class's fields.
		super.unbind();
	}
}
