/*
 * Gives teachers-module fragments the session user, read from their fragment arguments under
 * "USER_IN_SESSION" during initValues.
 */
package braverix.reaxium_access_control.modules.teachers_module.fragment;

import android.os.Bundle;

import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.model.User;

public abstract class TeachersBaseFragment extends BaseMainFragment {
    private User userInSession;

    @Override
    protected void initValues() {
        Bundle args = getArguments();
        // With no arguments, userInSession stays null and getUserInSession returns null;
        // subclasses must handle that.
        if (args != null) {
            userInSession = (User) args.getSerializable("USER_IN_SESSION");
        }
    }

    public User getUserInSession() {
        return userInSession;
    }
}
