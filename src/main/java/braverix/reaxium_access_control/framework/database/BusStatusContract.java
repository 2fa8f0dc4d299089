package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Column names of bus_status, the state of the bus on a route run: the next stop and how many
 * users are aboard. ReaxiumDbHelper creates the table.
 */
public final class BusStatusContract {

    private BusStatusContract() {
    }

    public static abstract class BusStatusTable implements BaseColumns {
        public static final String TABLE_NAME = "bus_status";
        public static final String COLUMN_ROUTE_ID = "route_id";
        /**
         * Order of the next stop following the route.
         */
        public static final String COLUMN_NEXT_STOP = "next_stop";
        /**
         * Order of the next stop by distance to the bus.
         */
        public static final String COLUMN_NEXT_STOP_BY_DISTANCE = "next_stop_by_distance";
        public static final String COLUMN_NEXT_STOP_RADIO_DISTANCE = "next_stop_radio_distance";
        public static final String COLUMN_NEXT_STOP_RADIO_ANGLE = "next_stop_radio_angle";
        public static final String COLUMN_TRACE_ID = "trace_id";
        public static final String COLUMN_NEXT_STOP_RADIO_LONGITUDE = "next_stop_radio_longitude";
        public static final String COLUMN_NEXT_STOP_RADIO_LATITUDE = "next_stop_radio_latitude";
        /**
         * 1 while the bus is close to the next stop.
         */
        public static final String COLUMN_CLOSE_TO_STOP = "close_to_stop";
        public static final String COLUMN_COUNT_USERS_ABOARD = "count_users_aboard";
    }

}
