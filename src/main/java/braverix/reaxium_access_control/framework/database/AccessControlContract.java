package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Column names of access_control, the accesses (IN / OUT) of the users in a bus. ReaxiumDbHelper
 * creates the table.
 */
public final class AccessControlContract {

    private AccessControlContract() {
    }

    public static abstract class AccessControlTable implements BaseColumns {
        public static final String TABLE_NAME = "access_control";
        public static final String COLUMN_USER_ID = "user_id";
        /**
         * Name of the credential used (AccessType name).
         */
        public static final String COLUMN_USER_ACCESS_TYPE = "user_access_type";
        /**
         * Timestamp in milliseconds.
         */
        public static final String COLUMN_ACCESS_DATE = "access_date";
        public static final String COLUMN_ROUTE_ID = "route_id";
        public static final String COLUMN_STOP_ID = "stop_id";
        public static final String COLUMN_STOP_ID_BY_DISTANCE = "stop_id_by_distance";
        public static final String COLUMN_TRACE_ID = "trace_id";
        public static final String COLUMN_BUS_INFO = "bus_info";
        /**
         * 1 once the server has the access, 0 until then.
         */
        public static final String COLUMN_REGISTERED_IN_CLOUD = "registered_in_cloud";
        public static final String COLUMN_ACCESS_SITUATION_ID = "access_situation_id";
        public static final String COLUMN_LAST_ACCESS = "last_access";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_DEVICE_ID = "device_id";
        /**
         * Traffic type name: "IN" or "OUT".
         */
        public static final String COLUMN_ACCESS_TYPE = "access_type";
    }

}
