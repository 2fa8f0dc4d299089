/*
 * Wires a VotingIdentificationFragment to its layout. The constructor looks up eight views by
 * resource id and stores them in the fragment's fields. It then attaches debounced click listeners
 * to three more views, which call goBack, clearDataInIdentification and scanAFinger on the
 * fragment. Those three views are kept in fields so unbind can detach their listeners later.
 * unbind nulls every view reference and can succeed only once per binding.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;

public class VotingIdentificationFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind; a null value means the binding was already
     * released.
     */
    private VotingIdentificationFragment target;

    /**
     * Kept, like the next two fields, only so unbind can remove the click listener it set.
     */
    private View view7f090193;

    private View view7f0900f3;

    private View view7f0902a9;

    public VotingIdentificationFragment_ViewBinding(final VotingIdentificationFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent from source or the view has another
        // type; the quoted text names the field in that error.
        target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", CircleImageView.class);
        target.idNumber = Utils.findRequiredViewAsType(source, R.id.idNumber, "field 'idNumber'", TextView.class);
        target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", TextView.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", TextView.class);
        target.votingCenter = Utils.findRequiredViewAsType(source, R.id.votingCenter, "field 'votingCenter'", TextView.class);
        target.creationTimeStamp = Utils.findRequiredViewAsType(source, R.id.creationTimeStamp, "field 'creationTimeStamp'", TextView.class);
        target.informativePanel = Utils.findRequiredViewAsType(source, R.id.informativePanelText, "field 'informativePanel'", TextView.class);
        target.votingUsers = Utils.findRequiredViewAsType(source, R.id.voting_users, "field 'votingUsers'", AutoCompleteTextView.class);
        view7f090193 = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
        // DebouncingOnClickListener suppresses clicks that come too soon after an accepted one, so
        // rapid taps run goBack once.
        view7f090193.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        view7f0900f3 = Utils.findRequiredView(source, R.id.clearButton, "method 'clearDataInIdentification'");
        view7f0900f3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearDataInIdentification();
            }
        });
        view7f0902a9 = Utils.findRequiredView(source, R.id.scan, "method 'scanAFinger'");
        view7f0902a9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanAFinger();
            }
        });
    }

    @Override
    public void unbind() {
        VotingIdentificationFragment target = this.target;
        // A second call throws instead of passing silently, because the first call already nulled
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.idNumber = null;
        target.firstName = null;
        target.lastName = null;
        target.votingCenter = null;
        target.creationTimeStamp = null;
        target.informativePanel = null;
        target.votingUsers = null;

        // Listeners are removed before the references are dropped, so the views stop holding the
        // anonymous listeners that capture target.
        view7f090193.setOnClickListener(null);
        view7f090193 = null;
        view7f0900f3.setOnClickListener(null);
        view7f0900f3 = null;
        view7f0902a9.setOnClickListener(null);
        view7f0902a9 = null;
    }
}
