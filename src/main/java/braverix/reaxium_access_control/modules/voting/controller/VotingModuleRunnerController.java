/*
 * Opens the voting screen for the user who is logged in. The user travels to VotingActivity as a
 * serializable extra under the key USER_IN_SESSION. The stored context is used to start the
 * screen.
 */
package braverix.reaxium_access_control.modules.voting.controller;

import android.content.Context;
import android.os.Bundle;

import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;

public class VotingModuleRunnerController {

    private Context context;

    //***************************************************************************************

    public VotingModuleRunnerController(Context context) {
        this.context = context;
    }

    //***************************************************************************************

    public void startVotingModule(User userInSession) {
        Bundle extras = new Bundle();
        // The key must match the one the voting screens read to get the session user.
        extras.putSerializable("USER_IN_SESSION", userInSession);
        GGUtil.goToScreen(context, extras, VotingActivity.class);
    }

    //***************************************************************************************

}
