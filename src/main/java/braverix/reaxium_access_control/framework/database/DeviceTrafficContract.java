/*
 * Defines the SQL schema of the device_traffic table, which DeviceTrafficDAO fills with one row
 * per traffic or tracking event. The create and drop statements are built from the column names in
 * the nested DeviceTrafficTable class.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Device Traffic Table Contract
 */
public class DeviceTrafficContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Every column except the last, stop_id, is followed by COMMA_SEP. A column added at the end
     * therefore needs a separator inserted before it. The statement has no IF NOT EXISTS, so it
     * errors when the table already exists.
     */
    public static final String SQL_CREATE_DEVICE_TRAFFIC_TABLE =
            "CREATE TABLE " + DeviceTrafficTable.TABLE_NAME + " ("
                    + DeviceTrafficTable._ID + " INTEGER PRIMARY KEY," +
                    DeviceTrafficTable.COLUMN_NAME_ROUTE_ID       + INTEGER_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_TRACE_ID        + TEXT_TYPE    + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_TRAFFIC_TYPE_ID + INTEGER_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_TRAFFIC_DATE_TIME + INTEGER_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_BUS_INFO + TEXT_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_LATITUDE + TEXT_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_LONGITUDE + TEXT_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_USER_DRIVER_ID + INTEGER_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_TRAFFIC_KIND + INTEGER_TYPE + COMMA_SEP +
                    DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD + INTEGER_TYPE + COMMA_SEP  +
                    DeviceTrafficTable.COLUMN_NAME_TRAFFIC_SITUATION + INTEGER_TYPE + COMMA_SEP  +
                    DeviceTrafficTable.COLUMN_NAME_STOP_ID + INTEGER_TYPE+
                    " )";

    public static final String SQL_DELETE_DEVICE_TRAFFIC_TABLE =
            "DROP TABLE IF EXISTS " + DeviceTrafficTable.TABLE_NAME;

    /**
     * DeviceTraffic table's columns names
     */
    public static abstract class DeviceTrafficTable implements BaseColumns {
        public static final String TABLE_NAME = "device_traffic";
        public static final String COLUMN_NAME_ROUTE_ID = "route_id";
        public static final String COLUMN_NAME_STOP_ID = "stop_id";
        public static final String COLUMN_NAME_TRACE_ID = "trace_id";
        /**
         * The column is named traffic_date and is declared INTEGER; DeviceTrafficDAO stores
         * Date.getTime() epoch milliseconds in it.
         */
        public static final String COLUMN_NAME_TRAFFIC_DATE_TIME = "traffic_date";
        public static final String COLUMN_NAME_TRAFFIC_TYPE_ID = "traffic_type_id";
        public static final String COLUMN_NAME_USER_DRIVER_ID = "user_driver_id";
        public static final String COLUMN_NAME_BUS_INFO = "bus_info";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        /**
         * Holds a KindOfTrafficEnum traffic kind; DeviceTrafficDAO filters on it to find alarm
         * rows.
         */
        public static final String COLUMN_NAME_TRAFFIC_KIND  = "kind_of_traffic";
        /**
         * Holds 0 for rows not yet sent and 1 once DeviceTrafficDAO marks them registered.
         */
        public static final String COLUMN_NAME_REGISTERED_IN_CLOUD  = "registered_in_cloud";
        public static final String COLUMN_NAME_TRAFFIC_SITUATION  = "traffic_situation";
    }
}
