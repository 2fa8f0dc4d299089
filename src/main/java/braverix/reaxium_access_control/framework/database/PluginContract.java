/*
 * Holds the names and DDL for the plugin table, whose rows pair a service description text with an
 * integer business id. PluginDAO builds its queries from these constants.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class PluginContract {

    /* Inner class that defines the table contents */
    public static abstract class ReaxiumPlugin implements BaseColumns {
        public static final String TABLE_NAME = "plugin";
        public static final String COLUMN_NAME_SERVICE_DESCRIPTION = "service_description";
        public static final String COLUMN_NAME_BUSINESS_ID = "business_id";
    }

    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * There is no IF NOT EXISTS, so running this when the table already exists raises an SQLite
     * error. When rebuilding, run SQL_DELETE_PLUGIN_TABLE first.
     */
    public static final String SQL_CREATE_PLUGIN_TABLE =
            "CREATE TABLE " + ReaxiumPlugin.TABLE_NAME + " (" +
                    ReaxiumPlugin._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ReaxiumPlugin.COLUMN_NAME_SERVICE_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    ReaxiumPlugin.COLUMN_NAME_BUSINESS_ID + INTEGER_TYPE +
                    " )" ;

    public static final String SQL_DELETE_PLUGIN_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumPlugin.TABLE_NAME;

}
