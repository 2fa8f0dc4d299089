/*
 * Supplies the SQL that creates and drops the route tracker table, and the column name constants
 * the DAO uses to read and write it. createTable and deleteTable override hooks of the base
 * contract. RouteTrackerTable holds the names, so the statement and the queries share one
 * spelling.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class RouteTrackerContract extends ReaxiumDBContract {


    public RouteTrackerContract() { }

    /**
     * @return el String con las sentencias de creacion
     */
    @Override
    protected  String createTable(){
        // IF NOT EXISTS keeps the statement harmless when the table is already there. Coordinates,
        // the device distance and datetime are TEXT because the DAO writes doubles and a
        // millisecond timestamp and parses them back from strings; processed holds 0 or 1 as an
        // INTEGER.
        return
                "CREATE TABLE IF NOT EXISTS " + RouteTrackerTable.TABLE_NAME + " ( " +
                        RouteTrackerTable._ID + " INTEGER PRIMARY KEY," +
                        RouteTrackerTable.COLUMN_TRACE_ID  + " INTEGER," +
                        RouteTrackerTable.COLUMN_ROUTE_ID + " INTEGER," +
                        RouteTrackerTable.COLUMN_STOP_ID + " INTEGER," +
                        RouteTrackerTable.COLUMN_USER_ID + " INTEGER," +
                        RouteTrackerTable.COLUMN_STOP_ORDER + " INTEGER," +
                        RouteTrackerTable.COLUMN_DISTANCE_FROM_DEVICE  + " TEXT," +
                        RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP + " INTEGER," +
                        RouteTrackerTable.COLUMN_FAKE_PERIMETER + " INTEGER," +
                        RouteTrackerTable.COLUMN_ANGLE_TO_THE_STOP + " INTEGER," +
                        RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED + " INTEGER," +
                        RouteTrackerTable.COLUMN_PERIMETER_LATITUDE + " TEXT," +
                        RouteTrackerTable.COLUMN_PERIMETER_LONGITUDE + " TEXT," +
                        RouteTrackerTable.COLUMN_DEVICE_LATITUDE + " TEXT," +
                        RouteTrackerTable.COLUMN_DEVICE_LONGITUDE + " TEXT," +
                        RouteTrackerTable.COLUMN_BUS_NUMBER + " TEXT," +
                        RouteTrackerTable.COLUMN_DATETIME + " TEXT" +
                        " ) ";
    }

    /**
     * Este metodo es para delete la tabla
     * @return el String con el delete.
     */

    @Override
    protected  String deleteTable(){
        return   "DROP TABLE IF EXISTS  " + RouteTrackerTable.TABLE_NAME;
    }


    /**
     * Implementing BaseColumns supplies _ID as the integer primary key; every name here must match
     * the statement above and the DAO projection, since the DAO looks columns up by these strings.
     */
    public abstract static class RouteTrackerTable implements BaseColumns {
        public static final String TABLE_NAME = "route_tracker_table";
        public static final String COLUMN_TRACE_ID = "trace_id" ;
        public static final String COLUMN_ROUTE_ID = "route_id";
        public static final String COLUMN_STOP_ID = "stop_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_STOP_ORDER = "stop_order";
        public static final String COLUMN_RADIUS_TO_THE_STOP = "perimeter_radius_to_the_stop";
        public static final String COLUMN_DISTANCE_FROM_DEVICE = "perimeter_distance_from_device";
        public static final String COLUMN_FAKE_PERIMETER = "fake_perimeter";
        public static final String COLUMN_ANGLE_TO_THE_STOP = "perimeter_angle_to_the_stop";
        /**
         * Holds 0 when a perimeter point is inserted and 1 once markTrackerPointAsProcessed
         * updates the row.
         */
        public static final String COLUMN_STOP_MARKED_AS_PROCESSED = "processed";
        public static final String COLUMN_PERIMETER_LATITUDE = "perimeter_latitude";
        public static final String COLUMN_PERIMETER_LONGITUDE = "perimeter_longitude";
        public static final String COLUMN_DEVICE_LATITUDE = "device_latitude";
        public static final String COLUMN_DEVICE_LONGITUDE = "device_longitude";
        public static final String COLUMN_BUS_NUMBER = "bus_number";
        public static final String COLUMN_DATETIME = "datetime";
    }

}
