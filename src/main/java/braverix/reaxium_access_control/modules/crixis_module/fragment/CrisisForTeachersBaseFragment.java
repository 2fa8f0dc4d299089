package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.dialog.CrisisOptionsDialog;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;

/**
 * Base of the crisis screens. It reads the user and the crisis in session from the fragment
 * arguments, and offers the navigation every crisis screen shares.
 */
public abstract class CrisisForTeachersBaseFragment extends BaseMainFragment {

    private User userInSession;                                                                         //User logged in
    private Crisis crisisInSession;                                                                     //Crisis on which activities are being performed

    /**
     * Reads "USER_IN_SESSION" and "CRISIS_IN_SESSION" from the arguments. Without arguments, or
     * without a key, the value stays null.
     */
    @Override
    protected void initValues() {
        Bundle args = getArguments();
        if (args != null) {
            this.userInSession = (User) args.getSerializable("USER_IN_SESSION");
            this.crisisInSession = (Crisis) args.getSerializable("CRISIS_IN_SESSION");
        }
    }

    //**********************************************************************************************

    /**
     * Opens the contact identification screen with the user and the crisis in session.
     */
    public void goToIdentifyContacts() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        bundle.putSerializable("CRISIS_IN_SESSION", getCrisisInSession());

        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisContactIdentificationFragment(), bundle);
    }

    //**********************************************************************************************

    /**
     * Shows the options panel; its negative button closes it.
     */
    public void goToOptions() {
        new CrisisOptionsDialog(getActivity(), (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }).show();
    }

    //**********************************************************************************************

    public User getUserInSession() {
        return userInSession;
    }

    public Crisis getCrisisInSession() {
        return crisisInSession;
    }
}
