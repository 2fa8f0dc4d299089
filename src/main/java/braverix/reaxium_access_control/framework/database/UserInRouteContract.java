/*
 * Holds the table and column names and the create and drop statements for a table that links a
 * user id to a route id, with start and end times stored as integers.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class UserInRouteContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";



    /* Inner class that defines the table contents */
    public static abstract class ReaxiumUserAtRoute implements BaseColumns {
        public static final String TABLE_NAME = "reaxium_user_at_route";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_TIME_INIT = "date_init";
        public static final String COLUMN_NAME_TIME_END = "date_end";
        public static final String COLUMN_NAME_ROUTE_ID = "id_route";
    }

    /**
     * A plain CREATE TABLE without IF NOT EXISTS fails when the table already exists, so the drop
     * statement has to run first when the table is rebuilt.
     */
    public static final String SQL_CREATE_USER_AT_ROUTE_TABLE =
            "CREATE TABLE " + ReaxiumUserAtRoute.TABLE_NAME + " (" +
                    ReaxiumUserAtRoute._ID + " INTEGER PRIMARY KEY," +
                    ReaxiumUserAtRoute.COLUMN_NAME_USER_ID + " INTEGER" + COMMA_SEP +
                    ReaxiumUserAtRoute.COLUMN_NAME_TIME_INIT + " INTEGER" + COMMA_SEP +
                    ReaxiumUserAtRoute.COLUMN_NAME_TIME_END + " INTEGER" + COMMA_SEP +
                    ReaxiumUserAtRoute.COLUMN_NAME_ROUTE_ID + " INTEGER" +
                    " )";


    public static final String SQL_DELETE_USER_AT_ROUTE_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumUserAtRoute.TABLE_NAME;

}
