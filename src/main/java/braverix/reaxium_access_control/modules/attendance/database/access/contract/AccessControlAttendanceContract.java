/*
 * Defines the SQLite schema for attendance access records. createTable and deleteTable return the
 * CREATE and DROP statements for the access_control_attendance table. The nested
 * AccessControlAttendanceTable holds the table and column names that these statements and the
 * attendance DAO share, while column types and separators come from the inherited
 * ReaxiumDBContract constants.
 */
package braverix.reaxium_access_control.modules.attendance.database.access.contract;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class AccessControlAttendanceContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {
        // IF NOT EXISTS makes the statement do nothing when the table already exists, so running
        // it again keeps existing rows. Column order here need not match the DAO projection,
        // because the DAO reads columns by name. registered_in_cloud and last_access are INTEGER
        // columns that the DAO uses as 0/1 flags.
        return "CREATE TABLE IF NOT EXISTS " + AccessControlAttendanceTable.TABLE_NAME + " ( "
                + AccessControlAttendanceTable._ID                     + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_USER_ID     + INTEGER_TYPE               + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_TYPE + TEXT_TYPE        + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE + INTEGER_TYPE     + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID   + TEXT_TYPE         + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_ACTIVITY_ID    + INTEGER_TYPE               + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_PLACE_ID    + INTEGER_TYPE               + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_ACCESS_TYPE + TEXT_TYPE               + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_REGISTERED_IN_CLOUD + INTEGER_TYPE               + COMMA_SEP
                + AccessControlAttendanceTable.COLUMN_NAME_LAST_ACCESS + INTEGER_TYPE          + " ) ";
    }

    @Override
    protected String deleteTable() {
        // IF EXISTS lets the drop run even when the table was never created.
        return "DROP TABLE IF EXISTS  " + AccessControlAttendanceTable.TABLE_NAME;
    }

    /**
     * Extends BaseColumns only to inherit the _ID column name; it is abstract and holds only
     * constants, so it is never instantiated.
     */
    public static abstract class AccessControlAttendanceTable implements BaseColumns {
        public static final String TABLE_NAME  = "access_control_attendance";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_USER_ACCESS_TYPE = "user_access_type";
        public static final String COLUMN_NAME_USER_ACCESS_DATE = "access_date";
        public static final String COLUMN_NAME_TRACE_ID     = "trace_id";
        public static final String COLUMN_NAME_ACTIVITY_ID      = "activity_id";
        public static final String COLUMN_NAME_ACCESS_TYPE = "access_type";
        public static final String COLUMN_NAME_PLACE_ID    = "place_id";
        public static final String COLUMN_REGISTERED_IN_CLOUD  = "registered_in_cloud";
        public static final String COLUMN_NAME_LAST_ACCESS = "last_access";

    }
}
