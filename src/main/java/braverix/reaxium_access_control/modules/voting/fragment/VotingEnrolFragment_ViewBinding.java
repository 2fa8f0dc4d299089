/*
 * Connects the enrolment fragment to its inflated layout and disconnects it again. The constructor
 * looks up each required view by ID, stores it in the fragment's public fields, and attaches a
 * DebouncingOnClickListener to the photo, back, scan-left, scan-right and save views that calls
 * the matching fragment method. The clicked views are also kept in this object's own fields so
 * unbind can detach their listeners. unbind clears the fragment's fields and these references, and
 * a second call throws.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;

public class VotingEnrolFragment_ViewBinding implements Unbinder{
    private VotingEnrolFragment target;

    /**
     * Views that received click listeners here, kept only so unbind can remove the listeners and
     * drop the references.
     */
    private View view7f09025d;
    private View view7f090193;
    private View view7f0902ab;
    private View view7f0902ac;
    private View view7f0902a3;

    public VotingEnrolFragment_ViewBinding(final VotingEnrolFragment target, View source){
        this.target = target;

        // photo_view is both a bound field and a click target, so it is looked up once and used
        // for both.
        View view = Utils.
                findRequiredView(source, R.id.photo_view, "field \'photoView\' and method \'showImagePicker\'");
        target.photoView = Utils.castView(view, R.id.photo_view, "field \'photoView\'", CircleImageView.class);
        view7f09025d = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.showImagePicker();
            }
        });
        // Plain field bindings with no listener. A missing view or a view of the wrong type makes
        // the Utils lookup fail while the constructor is still running.
        target.idNumber = Utils.findRequiredViewAsType(source, R.id.idNumber, "field \'idNumber\'", EditText.class);
        target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field \'firstName\'", EditText.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field \'lastName\'", EditText.class);
        target.votingCenter = Utils
                .findRequiredViewAsType(source, R.id.votingCenter, "field \'votingCenter\'", EditText.class);
        target.leftFingerPrint = Utils.
                findRequiredViewAsType(source, R.id.leftFingerprintImage, "field \'leftFingerPrint\'", ImageView.class);
        target.rightFingerPrint = Utils.
                findRequiredViewAsType(source, R.id.rightFingerprintImage, "field \'rightFingerPrint\'", ImageView.class);
        target.votingUsers = Utils
                .findRequiredViewAsType(source, R.id.voting_users, "field \'votingUsers\'", AutoCompleteTextView.class);
        // Views that only trigger a method are bound by listener alone and are not stored in the
        // fragment.
        view = Utils.findRequiredView(source, R.id.goBack, "method \'goBack\'");
        view7f090193 = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.scan_left_finger, "method \'scanLeftFingerPrint\'");
        view7f0902ab = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.scanLeftFingerPrint();
            }
        });
        view = Utils.findRequiredView(source, R.id.scan_right_finger, "method \'scanRightFingerPrint\'");
        view7f0902ac = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.scanRightFingerPrint();
            }
        });
        view = Utils.findRequiredView(source, R.id.saveUserButton, "method \'saveUserButton\'");
        view7f0902a3 = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0){
                target.saveUserButton();
            }
        });
    }

    @Override
    public void unbind(){
        VotingEnrolFragment target = this.target;
        // Clearing target first means a repeated unbind fails with IllegalStateException instead
        // of running again.
        if(target==null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.idNumber = null;
        target.firstName = null;
        target.lastName = null;
        target.votingCenter = null;
        target.leftFingerPrint = null;
        target.rightFingerPrint = null;
        target.votingUsers = null;

        // Each listener is removed before its reference is dropped, so these views no longer hold
        // callbacks into the fragment.
        view7f09025d.setOnClickListener(null);
        view7f09025d = null;
        view7f090193.setOnClickListener(null);
        view7f090193 = null;
        view7f0902ab.setOnClickListener(null);
        view7f0902ab = null;
        view7f0902ac.setOnClickListener(null);
        view7f0902ac = null;
        view7f0902a3.setOnClickListener(null);
        view7f0902a3 = null;
    }
}
