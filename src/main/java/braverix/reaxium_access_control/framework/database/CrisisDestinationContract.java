/*
 * Defines the SQLite table of crisis locations, each row holding a location id, name and type.
 * createTable and deleteTable return the SQL to build and drop it, and the nested constants supply
 * the names used in that SQL.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class CrisisDestinationContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + Locations.TABLE_NAME + " ( " +
                Locations._ID + " INTEGER PRIMARY KEY," +
                Locations.COLUMN_LOCATION_ID + " INTEGER," +
                Locations.COLUMN_LOCATION_NAME + " TEXT," +
                Locations.COLUMN_LOCATION_TYPE + " TEXT ) ";
    }

    @Override
    protected String deleteTable() {
        return "DROP TABLE IF EXISTS  " + Locations.TABLE_NAME;
    }

    /* Inner class that defines the table contents */
    public static abstract class Locations implements BaseColumns {

        /**
         * These are the table and column names for any code that reads or writes these rows.
         */
        public static final String TABLE_NAME = "crisis_locations";
        public static final String COLUMN_LOCATION_ID = "location_id";
        public static final String COLUMN_LOCATION_NAME = "location_name";
        public static final String COLUMN_LOCATION_TYPE = "location_type";
    }
}
