/*
 * Defines the SQLite schema for the table that keeps one synchronization progress record per sync
 * process: the page reached, the last page, the last sync date and the execution type.
 * SyncStatusDAO takes its column names from the nested table class, and the two overrides give the
 * statements that drop and create the table.
 */
package braverix.reaxium_access_control.modules.synchronize.database;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class SyncStatusContract extends ReaxiumDBContract {

    public static abstract class SyncStatusTable implements BaseColumns {

        public static final String TABLE_NAME = "sync_status_table";
        public static final String SYNC_PROCESS_ID = "sync_process_id";
        public static final String PAGE = "page";
        public static final String LAST_PAGE = "last_page";
        public static final String LAST_SYNC_DATE = "last_sync_date";
        public static final String EXECUTION_TYPE = "execution_type";
    }

    @Override
    public String deleteTable() {
        return "DROP TABLE IF EXISTS  " + SyncStatusTable.TABLE_NAME;
    }

    @Override
    public String createTable() {

        return "CREATE TABLE IF NOT EXISTS "
                + SyncStatusTable.TABLE_NAME  + " ( "
                + SyncStatusTable._ID + " INTEGER PRIMARY KEY,"
                + SyncStatusTable.SYNC_PROCESS_ID + " INTEGER,"
                + SyncStatusTable.PAGE + " INTEGER,"
                + SyncStatusTable.LAST_PAGE + " INTEGER,"
                + SyncStatusTable.LAST_SYNC_DATE + " TEXT,"
                + SyncStatusTable.EXECUTION_TYPE + " TEXT"+ " "
                + ") ";
    }


}
