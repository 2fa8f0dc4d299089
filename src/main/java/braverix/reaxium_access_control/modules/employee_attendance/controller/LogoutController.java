/*
 * Ends the signed-in user's session in a fixed order: the card scanner thread is stopped, a logout
 * attendance record is saved for the user still held in the session, the session is cleared, and
 * the app restarts at the login screen. The attendance step must come before the session is
 * cleared, because getUserInSession reads the very session that removeUserFromSession empties.
 */
package braverix.reaxium_access_control.modules.employee_attendance.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.threads.AutomaticCardValidationThread;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;

public class LogoutController {

    private Context context;

    public LogoutController(Context context){
        this.context = context;
    }

    public void logout(){
        stopScanners();
        saveEmployeeAttendanceForLogout(GGUtil.getUserInSession(context));
        removeUserFromSession();
        navigateToLoginScreen();
    }


    private void navigateToLoginScreen() {
        Intent i = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task with every earlier
        // activity removed, so Back cannot return to the logged-out screens. NEW_TASK is also what
        // allows starting from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        finishActivity();
    }

    private void finishActivity() {
        try {
            ((Activity) context).finish();
        }catch (Throwable t){
            // finishing is best-effort; the context may not be a running Activity
        }
    }


    private void removeUserFromSession() {
        SessionService.removeUserFromSession(context);
    }


    private void stopScanners() {
        AutomaticCardValidationThread.stopScanner();
    }


    private void saveEmployeeAttendanceForLogout(User userInSession) {
        EmployeeAttendanceController employeeAttendanceController = new EmployeeAttendanceController(context);
        employeeAttendanceController.saveEmployeeAttendanceForLogout(userInSession);
    }
}
