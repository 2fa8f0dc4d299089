/*
 * Passes attendance work straight to one EmployeeAttendanceLogic built from the given context. It
 * covers syncing with a response callback, recording attendance on login and clock-out on logout,
 * checking for unsynced records and purging synced ones.
 */
package braverix.reaxium_access_control.modules.employee_attendance.controller;

import android.content.Context;

import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.logic.EmployeeAttendanceLogic;
import braverix.reaxium_access_control.modules.employee_attendance.responsehandler.OnResponse;

public class EmployeeAttendanceController {


    private final EmployeeAttendanceLogic employeeAttendanceLogic;
    private Context context;

    public EmployeeAttendanceController(Context context) {
        this.context = context;
        employeeAttendanceLogic = new EmployeeAttendanceLogic(this.context);
    }

    public void syncEmployeeAttendance(OnResponse onResponse){
        employeeAttendanceLogic.syncEmployeeAttendance(onResponse);
    }

    public void saveEmployeeAttendanceForLogin(User loggedUser) {
        employeeAttendanceLogic.registerAttendanceForALogin(loggedUser);
    }

    public void saveEmployeeAttendanceForLogout(User userInSession) {
        employeeAttendanceLogic.registerAttendanceForClockOut(userInSession);
    }

    /**
     * True when getAttendanceOutOfSync returns at least one record.
     */
    public boolean isEmployeeAttendanceOutOfSync() {
        return !employeeAttendanceLogic.getAttendanceOutOfSync().isEmpty();
    }

    /**
     * Any exception from the delete reaches the caller unchanged.
     */
    public void removeAlreadySyncedData() throws Exception {
        employeeAttendanceLogic.deleteEmployeeAttendanceSyncedWithAttendanceOlderThan3Days();
    }
}
