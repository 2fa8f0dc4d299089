/*
 * Maps employee attendance records between EmployeeAttendance objects and the employee_attendance
 * SQLite table for the ReaxiumDAO base class. The base class asks for the table name and
 * projection. It turns each cursor row into an object through getTableObjectFromAResultSet and
 * turns an object into column values through fillADBObject. Values built by fillADBObject always
 * mark the record as not synced.
 */
package braverix.reaxium_access_control.modules.employee_attendance.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.employee_attendance.db.EmployeeAttendanceContract.EmployeeAttendanceTable;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;

public class EmployeeAttendanceDAO extends ReaxiumDAO<EmployeeAttendance> {

    /**
     * Columns fetched for queries. getTableObjectFromAResultSet looks each column up by name, so
     * any column it reads must be listed here or it cannot be found in the cursor.
     */
    private static final String[] projection = {
            EmployeeAttendanceTable._ID,
            EmployeeAttendanceTable.COLUMN_NAME_USER_ID,
            EmployeeAttendanceTable.COLUMN_NAME_DEVICE_ID,
            EmployeeAttendanceTable.COLUMN_NAME_BUSINESS_NAME,
            EmployeeAttendanceTable.COLUMN_NAME_SYNCED,
            EmployeeAttendanceTable.COLUMN_NAME_ACCESS_TYPE_ID,
            EmployeeAttendanceTable.COLUMN_NAME_TRAFFIC_TYPE_ID,
            EmployeeAttendanceTable.COLUMN_NAME_LATITUDE,
            EmployeeAttendanceTable.COLUMN_NAME_LONGITUDE,
            EmployeeAttendanceTable.COLUMN_NAME_DATETIME,
            EmployeeAttendanceTable.COLUMN_NAME_ATTENDANCE_TYPE
    };


    /**
     * The 0 and 1 values of the synced column; fillADBObject only ever writes NOT_SYNCED.
     */
    protected static final int NOT_SYNCED = 0;
    protected static final int SYNCED = 1;


    public EmployeeAttendanceDAO(Context context) {
        super(context);
    }


    @Override
    protected String getTableName() {
        return EmployeeAttendanceTable.TABLE_NAME;
    }


    @Override
    protected String [] getProjection() {
        return projection;
    }


    /**
     * Reads only the cursor's current row; positioning the cursor is left to the caller.
     */
    @Override
    protected EmployeeAttendance getTableObjectFromAResultSet(Cursor resultSet) {

        EmployeeAttendance employeeAttendance = new EmployeeAttendance();
        // Column indices are looked up by name on every call, so the order of the projection array
        // does not matter. Datetime, latitude and longitude are read back as strings.
        employeeAttendance.setUserId(resultSet.getLong(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_USER_ID)));
        employeeAttendance.setLocalID(resultSet.getInt(resultSet.getColumnIndex(EmployeeAttendanceTable._ID)));
        employeeAttendance.setBusinessName(resultSet.getString(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_BUSINESS_NAME)));
        employeeAttendance.setDeviceId(resultSet.getLong(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_DEVICE_ID)));
        employeeAttendance.setAccessTypeId(resultSet.getInt(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_ACCESS_TYPE_ID)));
        employeeAttendance.setTrafficTypeId(resultSet.getInt(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_TRAFFIC_TYPE_ID)));
        employeeAttendance.setDatetime(resultSet.getString(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_DATETIME)));
        employeeAttendance.setLatitude(resultSet.getString(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_LATITUDE)));
        employeeAttendance.setLongitude(resultSet.getString(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_LONGITUDE)));
        employeeAttendance.setSynced(resultSet.getInt(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_SYNCED)));
        employeeAttendance.setAttendanceType(resultSet.getString(resultSet.getColumnIndex(EmployeeAttendanceTable.COLUMN_NAME_ATTENDANCE_TYPE)));

        return employeeAttendance;
    }


    /**
     * No _ID is put, so when these values are inserted SQLite assigns the INTEGER PRIMARY KEY
     * itself. Synced is set to NOT_SYNCED whatever the object holds, so a record written through
     * here reads back with synced 0.
     */
    @Override
    protected ContentValues fillADBObject(EmployeeAttendance employeeAttendance) {
        ContentValues values = new ContentValues();
        values.put(EmployeeAttendanceTable.COLUMN_NAME_USER_ID, employeeAttendance.getUserId());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_DEVICE_ID, employeeAttendance.getDeviceId());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_BUSINESS_NAME, employeeAttendance.getBusinessName());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_SYNCED, NOT_SYNCED);
        values.put(EmployeeAttendanceTable.COLUMN_NAME_ACCESS_TYPE_ID, employeeAttendance.getAccessTypeId());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_TRAFFIC_TYPE_ID, employeeAttendance.getTrafficTypeId());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_DATETIME, employeeAttendance.getDatetime());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_LATITUDE, employeeAttendance.getLatitude());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_LONGITUDE, employeeAttendance.getLongitude());
        values.put(EmployeeAttendanceTable.COLUMN_NAME_ATTENDANCE_TYPE, employeeAttendance.getAttendanceType());
        return values;
    }
}
