/*
 * Wraps the employee attendance DAO with the queries and writes this module needs. Reads go
 * through the parent's getAll and getBySelectedColumns, always ordered by the datetime column.
 * Writes go through insertOne, update and deleteByColumn, and rows are matched by their local _id.
 * Sync state lives in the synced column: the out-of-sync query matches "0" and the synced query
 * matches "1".
 */
package braverix.reaxium_access_control.modules.employee_attendance.repository;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.modules.employee_attendance.dao.EmployeeAttendanceDAO;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeAttendanceRepository extends EmployeeAttendanceDAO {

    public EmployeeAttendanceRepository(Context context) {
        super(context);
    }

    public List<EmployeeAttendance> getAttendance() {
        return this.getAll("datetime");
    }

    /*
     * This method will return a map, where the key is the userId, and the List of EmployeeAttendance should contain all the records
     * for the UserId
     * */
    public Map<Long, List<EmployeeAttendance>> getAttendanceForEachEmployeeToday() {
        // Every record is loaded and filtered in memory, so the cost grows with the whole table.
        // Because the source is sorted by datetime, each per-user list keeps ascending time order.
        // An empty table gives an empty map, and users with no record today get no key.
        List<EmployeeAttendance> attendances = getAttendance();
        Map<Long, List<EmployeeAttendance>> result = new HashMap<>();
        for (EmployeeAttendance employeeAttendance : attendances) {
            if (employeeAttendance.isToday()) {
                List<EmployeeAttendance> list = result.get(employeeAttendance.getUserId());
                if (list == null) {
                    list = new ArrayList<>();
                    list.add(employeeAttendance);
                    result.put(employeeAttendance.getUserId(), list);
                } else {
                    list.add(employeeAttendance);
                }
            }
        }
        return result;
    }

    public List<EmployeeAttendance> getEmployeeAttendanceOutOFSync() {
        return this.getBySelectedColumns(new String[]{"synced"}, new String[]{"0"}, null, null, "datetime");
    }

    public List<EmployeeAttendance> getEmployeeAttendanceSynced() {
        return this.getBySelectedColumns(new String[]{"synced"}, new String[]{"1"}, null, null, "datetime");
    }

    public long saveEmployeeAttendance(EmployeeAttendance employeeAttendance) {
        long result = this.insertOne(employeeAttendance);
        // A non-positive result from insertOne counts as a failure and is reported offline. The
        // raw result is still returned so the caller can check it.
        if (result > 0) {
            Log.v(GGGlobalValues.TRACE_ID, "Employee Attendance Registered");
        } else {
            ReaxiumErrorReporter.reportAnErrorOffLine(this.context, new Exception("Employee Attendance registry is failing"));
        }
        return result;
    }

    public long markEmployeeAttendanceAsSyncedByLocalId(int localId) {
        ContentValues values = new ContentValues();
        values.put("synced", SYNCED);
        // The id is turned into a string because selection values are passed as strings. The
        // return value is whatever the parent's update reports.
        return this.update(values, new String[]{"_id"}, new String[]{localId + ""});
    }

    public int deleteEmployeeAttendanceByLocalID(int localId) {
        return this.deleteByColumn(new String[]{"_id"}, new String[]{localId + ""});
    }

    public EmployeeAttendance getLastAttendanceByUserId(long userId) {
        // Sorting by "datetime desc" puts the newest record first. The method returns null when
        // the user has no records or the query returns null.
        List<EmployeeAttendance> employeeAttendances = this.getBySelectedColumns(
                new String[]{"user_id"},
                new String[]{userId + ""},
                null, null, "datetime desc");
        if (employeeAttendances != null && !employeeAttendances.isEmpty()) {
            return employeeAttendances.get(0);
        }
        return null;
    }
}
