/*
 * Opens the teachers module by putting the given user into a Bundle under "USER_IN_SESSION" and
 * navigating to TeachersModuleSelectionActivity. The key must match the one TeachersBaseFragment
 * reads back.
 */
package braverix.reaxium_access_control.modules.teachers_module.controller;

import android.content.Context;
import android.os.Bundle;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.teachers_module.activity.TeachersModuleSelectionActivity;

public class TeachersModuleRunnerController {
    private static final String TAG = GGGlobalValues.TRACE_ID;
    private Context context;

    /**
     * Stored context is used as the navigation source for every launch.
     */
    public TeachersModuleRunnerController(Context context) {
        this.context = context;
    }

    public void startTeachersModule(User user){
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", user);
        GGUtil.goToScreen(context, bundle, TeachersModuleSelectionActivity.class);
    }
}
