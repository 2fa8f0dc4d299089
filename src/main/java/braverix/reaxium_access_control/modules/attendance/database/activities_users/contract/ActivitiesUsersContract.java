/*
 * Defines the SQLite schema for the activities_users table, where each row ties an activity id and
 * a place id to a list of user ids stored as one comma-joined text column, and supplies the
 * matching create and drop statements.
 */
package braverix.reaxium_access_control.modules.attendance.database.activities_users.contract;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class ActivitiesUsersContract extends ReaxiumDBContract {

    /**
     * The users column is joined with this separator on write and split on it on read, so both
     * sides must use this one value.
     */
    public static final String USER_DIGEST_CHARACTER = ",";

    @Override
    protected String createTable() {

        // _ID is INTEGER PRIMARY KEY, so SQLite fills it when an insert leaves it out.
        return "CREATE TABLE IF NOT EXISTS " +
                ActivitiesUsersContract.ActivitiesUsersTable.TABLE_NAME + " ( " +
                ActivitiesUsersContract.ActivitiesUsersTable._ID + " INTEGER PRIMARY KEY," +
                ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_ID_SYSTEM + " INTEGER," +
                ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_PLACE_ID + " TEXT," +
                ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_USERS + " TEXT" +
                " ) ";
    }

    @Override
    protected String deleteTable() {

        return "DROP TABLE IF EXISTS  " + ActivitiesUsersContract.ActivitiesUsersTable.TABLE_NAME;
    }

    public static abstract class ActivitiesUsersTable implements BaseColumns {
        public static final String TABLE_NAME = "activities_users";
        public static final String COLUMN_ID_SYSTEM = "activity_id";
        public static final String COLUMN_PLACE_ID = "place_id";
        public static final String COLUMN_USERS = "activity_users";
    }
}
