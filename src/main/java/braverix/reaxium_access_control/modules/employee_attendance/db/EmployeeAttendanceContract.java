/*
 * Supplies the SQL that creates and drops the employee_attendance table. EmployeeAttendanceTable
 * holds the table and column names that the DAO reuses, so the schema and the DAO's reads and
 * writes name the same columns.
 */
package braverix.reaxium_access_control.modules.employee_attendance.db;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

/**
 * EmployeeAttendance DB manager
 */

public final class EmployeeAttendanceContract extends ReaxiumDBContract {


    @Override
    protected String createTable() {
        // IF NOT EXISTS makes running this against an existing database a no-op. Declaring _ID as
        // INTEGER PRIMARY KEY lets SQLite number rows when no id is supplied. A renamed or added
        // column here also has to be handled in the DAO's projection, reader and writer.
        return "CREATE TABLE IF NOT EXISTS " + EmployeeAttendanceTable.TABLE_NAME + " ( " +
                EmployeeAttendanceTable._ID + " INTEGER PRIMARY KEY," +
                EmployeeAttendanceTable.COLUMN_NAME_DEVICE_ID  + " INTEGER," +
                EmployeeAttendanceTable.COLUMN_NAME_USER_ID  + " INTEGER," +
                EmployeeAttendanceTable.COLUMN_NAME_BUSINESS_NAME  + " TEXT," +
                EmployeeAttendanceTable.COLUMN_NAME_ACCESS_TYPE_ID  + " INTEGER," +
                EmployeeAttendanceTable.COLUMN_NAME_TRAFFIC_TYPE_ID  + " INTEGER," +
                EmployeeAttendanceTable.COLUMN_NAME_LATITUDE  + " TEXT," +
                EmployeeAttendanceTable.COLUMN_NAME_LONGITUDE  + " TEXT," +
                EmployeeAttendanceTable.COLUMN_NAME_SYNCED  + " INTEGER," +
                EmployeeAttendanceTable.COLUMN_NAME_ATTENDANCE_TYPE  + " TEXT," +
                EmployeeAttendanceTable.COLUMN_NAME_DATETIME  + " INTEGER ) ";
    }


    @Override
    protected String deleteTable() {
        // IF EXISTS keeps the drop from failing when the table was never created.
        return "DROP TABLE IF EXISTS  " +  EmployeeAttendanceTable.TABLE_NAME;
    }


    /* Inner class that defines the table contents */
    public static abstract class EmployeeAttendanceTable implements BaseColumns {
        /**
         * _ID comes from BaseColumns. These strings are the literal SQL identifiers, and CREATE
         * TABLE IF NOT EXISTS leaves an existing table untouched, so changing one only affects
         * databases where the table is created fresh.
         */
        public static final String TABLE_NAME = "employee_attendance";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
        public static final String COLUMN_NAME_BUSINESS_NAME = "business_name";
        public static final String COLUMN_NAME_ACCESS_TYPE_ID = "access_type_id";
        public static final String COLUMN_NAME_TRAFFIC_TYPE_ID = "traffic_type_id";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_SYNCED = "synced";
        public static final String COLUMN_NAME_ATTENDANCE_TYPE = "attendance_type";
    }

} // end EmployeeAttendanceContract class
