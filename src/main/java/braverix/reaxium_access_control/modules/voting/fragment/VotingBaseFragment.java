/*
 * Base for the voting fragments; initValues reads the session user from the arguments under
 * "USER_IN_SESSION". The tester and camera fragments call it first.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import braverix.reaxium_access_control.framework.fragment.T4SSMainFragment;
import braverix.reaxium_access_control.model.User;

public abstract class VotingBaseFragment extends T4SSMainFragment {

    private User userInSession;

    @Override
    protected void initValues() {

        // Without arguments, userInSession stays null.
        if(getArguments() != null) {

            userInSession = (User) getArguments().getSerializable("USER_IN_SESSION");
        }
    }

    public User getUserInSession() {
        return userInSession;
    }

}
