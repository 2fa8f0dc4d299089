/*
 * Defines the SQLite schema of the activities table: a local _ID key, an activity_id column and a
 * name column. The nested ActivitiesTable holds the names that ActivitiesDAO also uses in its
 * queries and mappings.
 */
package braverix.reaxium_access_control.modules.attendance.database.activities.contract;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class ActivitiesContract extends ReaxiumDBContract {

    /**
     * Separator on which ActivitiesDAO.getActivityUsers splits a stored list of user ids.
     */
    public static final String USER_DIGEST_CHARACTER = ";";


    @Override
    protected String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + ActivitiesTable.TABLE_NAME + " ( "
                + ActivitiesTable._ID                     + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
                + ActivitiesTable.COLUMN_ID_SYSTEM        + INTEGER_TYPE               + COMMA_SEP
                + ActivitiesTable.COLUMN_NAME             + TEXT_TYPE                + " ) ";
    }

    @Override
    protected String deleteTable() {
        return "DROP TABLE IF EXISTS  " + ActivitiesTable.TABLE_NAME;
    }

    /**
     * Abstract and holds only constants; BaseColumns supplies _ID.
     */
    public abstract static class ActivitiesTable implements BaseColumns {
        public static final String TABLE_NAME             = "activities";
        public static final String COLUMN_ID_SYSTEM       = "activity_id";
        public static final String COLUMN_NAME            = "activity_name";
    }
}
