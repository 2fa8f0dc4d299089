/*
 * Shows the voting home screen for the user in session and routes its buttons. Enrolment,
 * fingerprint verification and barcode reading each open a new fragment in the hosting
 * VotingActivity, passing the session user in a Bundle under the key USER_IN_SESSION. Going back
 * finishes the activity. Each launcher casts the lifecycle activity to VotingActivity, so this
 * fragment only works inside that activity.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;

public class VotingHomeFragment extends VotingBaseFragment {

    @BindView(R.id.documentId)
    public TextView userInSessionDocumentId;

    @BindView(R.id.user_photo)
    public CircleImageView userInSessionPicture;

    @BindView(R.id.votingAgentName)
    public TextView userInSessionName;

    @BindView(R.id.businessName)
    public TextView businessName;

    @BindView(R.id.userRole)
    public TextView userInSessionRoleName;

    @Override
    public String getMyTag() {
        return VotingHomeFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    protected void initValues() {
        super.initValues();
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.voting_home_screen;
    }

    @OnClick(R.id.goBack)
    public void goBack() {
        onBackPressed();
    }

    /**
     * Back from this screen ends the whole activity rather than returning to an earlier fragment,
     * and the go-back button shares this path. It returns false, unlike the identification screen,
     * which returns true after navigating home.
     */
    @Override
    public Boolean onBackPressed() {
        requireActivity().finish();
        return false;
    }

    /**
     * The reset button only shows a short toast; no voting data is touched.
     */
    @OnClick(R.id.reset_database)
    public void resetVotingProcess() {
        GGUtil.showAShortToast(getContext(), "Functionality under development");
    }

    @OnClick(R.id.startEnrolProcess)
    public void startEnrolProcess() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingEnrolFragment(), bundle);
    }

    @OnClick(R.id.start_verification)
    public void startVerification() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingIdentificationFragment(), bundle);
    }

    @OnClick(R.id.start_barcode_reader)
    public void startBarcodeValidator() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingCameraFragment(), bundle);
    }

    @Override
    public void clearAllViewComponents() {

    }

    /**
     * Returns false for every key, so no key press is handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
