/*
 * Defines the route notification table: the nested class holds its table and column names, and the
 * two overrides return the SQL that ReaxiumDbHelper runs in onCreate and onUpgrade.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class RouteNotificationsContract extends ReaxiumDBContract {

    /**
     * Abstract and implementing BaseColumns, so it only carries constants, with _ID inherited as
     * "_id" for the primary key column.
     */
    public abstract static class RouteNotificationsTable implements BaseColumns {

        public static final String TABLE_NAME               = "route_notification_table";
        // Table columns
        public static final String COLUMN_TRACE_ID          = "trace_id";
        public static final String COLUMN_ROUTE_ID          = "route_id";
        public static final String COLUMN_STOP_ID           = "stop_id";
        public static final String COLUMN_NOTIFICATION_NAME = "notification_name";
        public static final String COLUMN_NOTIFICATION_TYPE = "notification_type";
        public static final String COLUMN_DATETIME          = "datetime";

    }

    @Override
    protected String createTable() {

        // IF NOT EXISTS lets this statement run against a file that already has the table without
        // raising an error.
        return "CREATE TABLE IF NOT EXISTS "
                + RouteNotificationsTable.TABLE_NAME + " ( "
                + RouteNotificationsTable._ID + " INTEGER PRIMARY KEY,"
                + RouteNotificationsTable.COLUMN_TRACE_ID + " INTEGER,"
                + RouteNotificationsTable.COLUMN_ROUTE_ID + " INTEGER,"
                + RouteNotificationsTable.COLUMN_STOP_ID + " INTEGER,"
                + RouteNotificationsTable.COLUMN_NOTIFICATION_NAME + " TEXT,"
                + RouteNotificationsTable.COLUMN_NOTIFICATION_TYPE + " TEXT,"
                + RouteNotificationsTable.COLUMN_DATETIME + " INTEGER"
                + " ) ";
    }

    @Override
    protected String deleteTable() {
        // Run by onUpgrade before onCreate recreates the table; IF EXISTS keeps it from failing
        // when the table is absent.
        return "DROP TABLE IF EXISTS  " + RouteNotificationsTable.TABLE_NAME;
    }


}
