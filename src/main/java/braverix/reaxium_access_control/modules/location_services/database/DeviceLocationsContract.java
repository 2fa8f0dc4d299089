/*
 * Defines the SQLite schema for stored device locations: a create statement, a drop statement and
 * the column-name constants. The DAO in this package uses these same constants to build
 * projections, row mappings and selections, so a column renamed here is renamed everywhere at
 * once.
 */
package braverix.reaxium_access_control.modules.location_services.database;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class DeviceLocationsContract extends ReaxiumDBContract {


    @Override
    public String createTable()
    {
        // Coordinates, accuracy, speed and similar readings are stored as TEXT, while lag time,
        // timestamp and the two flags are INTEGER. IF NOT EXISTS lets this statement run again on
        // an existing database without error.
        return "CREATE TABLE IF NOT EXISTS "+ DeviceLocations.TABLE_NAME + " ( " +
                DeviceLocations._ID + " INTEGER PRIMARY KEY," +
                DeviceLocations.COLUMN_LOCATION_LATITUDE + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_LONGITUDE + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_ACCURACY + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_BEARING + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_DATE + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_SPEED + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_DISTANCE + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_ALTITUDE + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_PROVIDER + " TEXT," +
                DeviceLocations.COLUMN_LOCATION_LAG_TIME + " INTEGER," +
                DeviceLocations.COLUMN_LOCATION_DATE_TIMESTAMP + " INTEGER," +
                DeviceLocations.COLUMN_LOCATION_SYNCED + " INTEGER," +
                DeviceLocations.COLUMN_LOCATION_IS_SIMULATED + " INTEGER" +
                " ) ";
    }

    @Override
    public String deleteTable()
    {
        // IF EXISTS keeps the drop from failing when the table was never created.
        return "DROP TABLE IF EXISTS  " +  DeviceLocations.TABLE_NAME;
    }

    /**
     * BaseColumns supplies the _ID column, which createTable makes the INTEGER PRIMARY KEY.
     */
    public static abstract class DeviceLocations implements BaseColumns
    {
        public static final String TABLE_NAME = "device_locations";
        public static final String COLUMN_LOCATION_ACCURACY = "location_accuracy";
        public static final String COLUMN_LOCATION_ALTITUDE = "location_altitude";
        public static final String COLUMN_LOCATION_BEARING = "location_bearing";
        public static final String COLUMN_LOCATION_DATE = "location_date";
        public static final String COLUMN_LOCATION_DATE_TIMESTAMP = "location_date_timestamp";
        public static final String COLUMN_LOCATION_DISTANCE = "location_distance";
        public static final String COLUMN_LOCATION_LATITUDE = "location_latitude";
        public static final String COLUMN_LOCATION_LONGITUDE = "location_longitude";
        public static final String COLUMN_LOCATION_PROVIDER = "location_provider";
        public static final String COLUMN_LOCATION_SPEED = "location_speed";
        public static final String COLUMN_LOCATION_LAG_TIME = "location_lag_time";
        /**
         * The stored name is "location_simulated", without "is", so raw SQL must use this value,
         * not the constant's name.
         */
        public static final String COLUMN_LOCATION_IS_SIMULATED = "location_simulated";
        /**
         * Holds 0 for rows not yet uploaded and 1 once the DAO marks them synced.
         */
        public static final String COLUMN_LOCATION_SYNCED = "location_synced";
    }

}
