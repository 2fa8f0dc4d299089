/*
 * Connects VotingHomeFragment to its inflated layout. The constructor finds each required view by
 * id, assigns the five display fields on the target, and attaches click listeners that call the
 * matching fragment method. unbind reverses all of this later. The view12 fields keep the
 * clickable views so that unbind can detach their listeners. The constructor runs before unbind,
 * and unbind may succeed only once.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;

public class VotingHomeFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null afterwards marks the binding as released.
     */
    private VotingHomeFragment target;

    private View view12a0;
    private View view12aa;
    private View view12ac;
    private View view12ab;
    private View view12ad;

    public VotingHomeFragment_ViewBinding(final VotingHomeFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception naming the field if the id is absent from the layout
        // or the view is not of the requested type, so a layout mismatch surfaces at bind time
        // rather than as a null field later.
        target.userInSessionPicture = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userInSessionPicture'", CircleImageView.class);
        target.userInSessionName = Utils.findRequiredViewAsType(source, R.id.votingAgentName, "field 'userInSessionName'", TextView.class);
        target.businessName = Utils.findRequiredViewAsType(source, R.id.businessName, "field 'businessName'", TextView.class);
        target.userInSessionDocumentId = Utils.findRequiredViewAsType(source, R.id.documentId, "field 'userInSessionDocumentId'", TextView.class);
        target.userInSessionRoleName = Utils.findRequiredViewAsType(source, R.id.userRole, "field 'userInSessionRoleName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
        view12ac = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a double tap
        // calls the fragment method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.startEnrolProcess, "method 'startEnrolProcess'");
        view12a0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startEnrolProcess();
            }
        });
        view = Utils.findRequiredView(source, R.id.start_verification, "method 'startVerification'");
        view12aa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startVerification();
            }
        });
        view = Utils.findRequiredView(source, R.id.start_barcode_reader, "method 'startBarcodeValidator'");
        view12ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startBarcodeValidator();
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_database, "method 'resetVotingProcess'");
        view12ad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetVotingProcess();
            }
        });

    }

    @Override
    public void unbind() {
        VotingHomeFragment target = this.target;
        // A second unbind throws here, because the first one already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else makes any later call hit the check above.
        this.target = null;

        target.userInSessionPicture = null;
        target.userInSessionName = null;
        target.businessName = null;
        target.userInSessionDocumentId = null;
        target.userInSessionRoleName = null;

        // Removing each listener drops the anonymous class's reference to the fragment, so views
        // that outlive the binding no longer keep the fragment reachable.
        view12ac.setOnClickListener(null);
        view12ac = null;
        view12a0.setOnClickListener(null);
        view12a0 = null;
        view12aa.setOnClickListener(null);
        view12aa = null;
        view12ab.setOnClickListener(null);
        view12ab = null;
        view12ad.setOnClickListener(null);
        view12ad = null;


    }
}
