/*
 * Describes the SQLite table of anonymous access events: the nested class names the table and its
 * columns, and two SQL strings built from those names create and drop it. Every column name
 * appears once in the create statement, so the two stay in step.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class AnonymousStudentAccessControlContract {

    public AnonymousStudentAccessControlContract() {}

    /**
     * Type suffixes begin with a space so they can follow a column name directly, e.g. "route_id"
     * + " INTEGER" gives "route_id INTEGER".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Expands to "CREATE TABLE anonymous_access_control (_id INTEGER PRIMARY KEY,access_date
     * INTEGER,...,device_id INTEGER )"; the last column has no COMMA_SEP because a trailing comma
     * is a syntax error.
     */
    public static final String SQL_CREATE_ANONYMOUS_ACCESS_CONTROL_TABLE =
            "CREATE TABLE " + AnonymousStudentAccessControlTable.TABLE_NAME + " (" +
            AnonymousStudentAccessControlTable._ID + INTEGER_TYPE + " PRIMARY KEY,"+
            AnonymousStudentAccessControlTable.COLUMN_NAME_ACCESS_DATE + INTEGER_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_ROUTE_ID + INTEGER_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_STOP_ID + INTEGER_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_ACCESS_TYPE + INTEGER_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_TRACE_ID + TEXT_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_BUS_INFO + TEXT_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_LATITUDE + TEXT_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_LONGITUDE + TEXT_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_RFID_NUMBER + TEXT_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_REGISTERED_IN_CLOUD + INTEGER_TYPE + COMMA_SEP +
            AnonymousStudentAccessControlTable.COLUMN_NAME_DEVICE_ID + INTEGER_TYPE +
            " )";

    /**
     * IF EXISTS lets this run without error when the table was never created.
     */
    public static final String SQL_DELETE_ANONYMOUS_ACCESS_CONTROL_TABLE =
            "DROP TABLE IF EXISTS " + AnonymousStudentAccessControlTable.TABLE_NAME;

    /**
     * BaseColumns supplies _ID ("_id"), used as the primary key; abstract stops instantiation of
     * this names-only holder.
     */
    public static abstract class AnonymousStudentAccessControlTable implements BaseColumns {
        public static final String TABLE_NAME = "anonymous_access_control";
        /**
         * Renaming a constant changes the SQL built from it, while a table already created keeps
         * the old column name.
         */
        public static final String COLUMN_NAME_ACCESS_DATE = "access_date";
        public static final String COLUMN_NAME_ROUTE_ID = "route_id";
        public static final String COLUMN_NAME_STOP_ID = "stop_id";
        public static final String COLUMN_NAME_ACCESS_TYPE = "access_type";
        public static final String COLUMN_NAME_TRACE_ID = "trace_id";
        public static final String COLUMN_NAME_BUS_INFO = "bus_info";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_RFID_NUMBER = "rfid_number";
        public static final String COLUMN_NAME_REGISTERED_IN_CLOUD = "registered_in_cloud";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
    }
}
