/*
 * Opens the teachers' crisis module selection screen, handing over the logged-in user in a Bundle
 * under the CrisisConstants.USER_IN_SESSION key so the next screen can read the same key back.
 */
package braverix.reaxium_access_control.modules.crixis_module.controller;

import android.content.Context;
import android.os.Bundle;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;

public class CrisisForTeachersRunnerController {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    private Context context;

    public CrisisForTeachersRunnerController(Context context) {
        this.context = context;
    }

    /**
     *
     * @param userInSession User in session
     */
    public void startCrisisManagement(final User userInSession) {

        Bundle args = new Bundle();
        // putSerializable requires User to be Serializable. A null user is stored as null rather
        // than rejected here.
        args.putSerializable(CrisisConstants.USER_IN_SESSION, userInSession);

        // The Bundle is handed to GGUtil along with the target activity class, which performs the
        // navigation using the stored context.
        GGUtil.goToScreenT4SS(context, args, CrisisTeachersModuleSelectionActivity.class);
    }

}
