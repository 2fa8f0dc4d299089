/*
 * Supplies the DDL that creates and drops the reaxium_crisis table, which holds one row per crisis
 * with its business, name, description, status and creation time, plus the column-name constants
 * for it.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class CrisisMainContract extends ReaxiumDBContract{


    @Override
    protected String createTable() {
        // _id is an INTEGER PRIMARY KEY that SQLite assigns. crisis_id is a plain column with no
        // unique constraint, so the same crisis id can appear in more than one row. The status id
        // is stored as TEXT.
        return "CREATE TABLE IF NOT EXISTS "
                + CrisisMain.TABLE_NAME
                + " ( "
                + CrisisMain._ID + " INTEGER PRIMARY KEY,"
                + CrisisMain.COLUMN_CRISIS_ID + " INTEGER,"
                + CrisisMain.COLUMN_BUSINESS_ID + " TEXT,"
                + CrisisMain.COLUMN_CRISIS_NAME + " TEXT,"
                + CrisisMain.COLUMN_CRISIS_DESCRIPTION + " TEXT,"
                + CrisisMain.COLUMN_CRISIS_STATUS_ID + " TEXT,"
                + CrisisMain.COLUMN_CRISIS_CREATED_AT + " TEXT"
                + " ) ";
    }

    @Override
    protected String deleteTable() {
        // Drops the table together with all of its rows.
        return "DROP TABLE IF EXISTS  " + CrisisMain.TABLE_NAME;
    }

    public static abstract class CrisisMain implements BaseColumns{

        public static final String TABLE_NAME = "reaxium_crisis";
        public static final String COLUMN_CRISIS_ID = "crisis_id";
        public static final String COLUMN_BUSINESS_ID = "business_id";
        public static final String COLUMN_CRISIS_NAME = "crisis_name";
        public static final String COLUMN_CRISIS_DESCRIPTION = "crisis_description";
        public static final String COLUMN_CRISIS_STATUS_ID = "crisis_status_id";
        public static final String COLUMN_CRISIS_CREATED_AT = "created_at";
    }

}
