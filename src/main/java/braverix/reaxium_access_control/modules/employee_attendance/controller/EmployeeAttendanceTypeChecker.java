/*
 * Decides whether to show the attendance type chooser for the user in session, and shows it. The
 * automatic path shows it only right after login, when no last screen is recorded, or when the
 * last screen name contains "SeatingChartMainFragment", and it always hides the clock-out option.
 * Both paths then need the EMPLOYEE_ATTENDANCE plugin feature for the session's business and a
 * user in session. The selection is saved through EmployeeAttendanceLogic.
 */
package braverix.reaxium_access_control.modules.employee_attendance.controller;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import braverix.reaxium_access_control.framework.controller.NavigationEventsController;
import braverix.reaxium_access_control.framework.database.PluginDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceTypeChooser;
import braverix.reaxium_access_control.modules.employee_attendance.logic.EmployeeAttendanceLogic;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;

public class EmployeeAttendanceTypeChecker {

    /**
     * The drawer menu also uses this as the plugin feature name, so renaming it changes both
     * checks.
     */
    public static final String EMPLOYEE_ATTENDANCE = "EMPLOYEE_ATTENDANCE_TYPE_CHECKER";

    private Context context;

    private EmployeeAttendanceLogic employeeAttendanceLogic;

    private NavigationEventsController navigationEventsController;

    private PluginDAO pluginDAO;

    public EmployeeAttendanceTypeChecker(Context context) {
        this.context = context;
        this.employeeAttendanceLogic = new EmployeeAttendanceLogic(context);
        this.navigationEventsController = new NavigationEventsController(context);
        this.pluginDAO = PluginDAO.getInstance(context);
    }

    private boolean checkIfAttendanceTypeCheckerIsEnabled() {
        return this.pluginDAO.getFeatureByName(
                EMPLOYEE_ATTENDANCE,
                String.valueOf(SessionService.getBusinessIdInSession(context)));
    }

    private boolean checkIfTheScreenShouldShowAttendanceTypeSelection() {
        // The null test comes first, so a missing last screen short-circuits before contains could
        // be called on null.
        return firstAttendanceAfterLogin() || navigationEventsController.getLastScreenFragment().contains("SeatingChartMainFragment");
    }

    public void showAutomaticTypeSelectionForUserInSession() {
        if (!checkIfTheScreenShouldShowAttendanceTypeSelection()) {
            return;
        }

        showAttendanceTypeSelectionForUserInSession(true);
    }

    /**
     * Passing false keeps the clock-out option, and with no session user nothing is shown. Unlike
     * the access controller, the callback here only saves the selection, with no listener call or
     * broadcast.
     */
    public void showAttendanceTypeSelectionForUserInSession(boolean hideClockOutOption) {
        if (!checkIfAttendanceTypeCheckerIsEnabled()) {
            Log.i(GGGlobalValues.TRACE_ID, "Attendance type checker is disabled");
            return;
        }

        User userInSession = SessionService.getUserInSession(context);
        if (userInSession != null) {
            EmployeeAttendance lastAttendance =
                    this.employeeAttendanceLogic.getLastAttendanceFromUser(userInSession);
            EmployeeAttendanceTypeChooser currentAttendanceStatusDialog =
                    new EmployeeAttendanceTypeChooser(
                            lastAttendance,
                            attendanceSelected ->
                                    employeeAttendanceLogic.handleAttendanceTypeSelection(
                                            userInSession, lastAttendance, attendanceSelected));

            currentAttendanceStatusDialog.setHideClockOutOption(hideClockOutOption);
            // The context must be a FragmentActivity for this cast.
            currentAttendanceStatusDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                    EmployeeAttendanceTypeChooser.TAG);
        }
    }

    private boolean firstAttendanceAfterLogin() {
        return this.navigationEventsController.getLastScreenFragment() == null;
    }
}
