/*
 * Declares the SQLite schema for the reaxium_crisis_status table. The nested CrisisStatus class
 * holds the table and column names, and the two overrides return the CREATE and DROP statements
 * built from them.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class CrisisStatusContract extends ReaxiumDBContract {

    public static abstract class CrisisStatus implements BaseColumns {
        public static final String TABLE_NAME = "reaxium_crisis_status";
        public static final String COLUMN_CRISIS_STATUS_ID = "crisis_status_id";
        public static final String COLUMN_BUSINESS_ID = "business_id";
        public static final String COLUMN_CRISIS_STATUS_NAME = "crisis_status_name";
        public static final String COLUMN_STATUS_DESCRIPTION = "status_description";
    }

    @Override
    protected String createTable() {
        // BaseColumns' _ID is the INTEGER PRIMARY KEY, so crisis_status_id is a plain column with
        // no uniqueness rule. IF NOT EXISTS lets the statement run against an existing table
        // without error.
        return "CREATE TABLE IF NOT EXISTS " + CrisisStatus.TABLE_NAME + " ( "
                + CrisisStatus._ID + " INTEGER PRIMARY KEY,"
                + CrisisStatus.COLUMN_CRISIS_STATUS_ID + " INTEGER,"
                + CrisisStatus.COLUMN_BUSINESS_ID + " TEXT,"
                + CrisisStatus.COLUMN_CRISIS_STATUS_NAME + " TEXT,"
                + CrisisStatus.COLUMN_STATUS_DESCRIPTION + " TEXT"
                +" ) " ;
    }

    @Override
    protected String deleteTable() {
        // IF EXISTS makes dropping a table that is absent a no-op.
        return "DROP TABLE IF EXISTS  " + CrisisStatus.TABLE_NAME;
    }
}
