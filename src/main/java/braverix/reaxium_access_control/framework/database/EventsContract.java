/*
 * Supplies the ReaxiumDBContract base with the create and drop statements for the events table,
 * which EventsDAO reads and writes. Each row records one event with the device IMEI, event type,
 * user, platform, error message, stack trace, business name, user info, app version and date.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Events Contract
 */
public class EventsContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {
        // IF NOT EXISTS lets this run on an existing database without failing. event_date is TEXT,
        // so sorting on it follows string order, which matches time order only if the stored text
        // sorts chronologically.
        return "CREATE TABLE IF NOT EXISTS "+EventTable.TABLE_NAME+ " ( " +
                EventTable._ID + " INTEGER PRIMARY KEY," +
                EventTable.COLUMN_DEVICE_IMEI + " TEXT," +
                EventTable.COLUMN_EVENT_TYPE_ID + " INTEGER,"  +
                EventTable.COLUMN_USER_ID + " INTEGER," +
                EventTable.COLUMN_PLATFORM_ID + " INTEGER," +
                EventTable.COLUMN_STACK_TRACE + " TEXT," +
                EventTable.COLUMN_ERROR_MESSAGE + " TEXT," +
                EventTable.COLUMN_BUSINESS_NAME + " TEXT," +
                EventTable.COLUMN_USER_INFO + " TEXT," +
                EventTable.COLUMN_APP_VERSION + " TEXT," +
                EventTable.COLUMN_EVENT_DATE + " TEXT " +
                ") ";
    }

    @Override
    protected String deleteTable() {
        // Yields "DROP TABLE IF EXISTS  events"; SQLite ignores the doubled space.
        return "DROP TABLE IF EXISTS "+ " "+EventTable.TABLE_NAME;
    }


    /**
     * Event Table contract field
     */
    public static abstract class EventTable implements BaseColumns {
        public static final String TABLE_NAME              = "events";
        public static final String COLUMN_DEVICE_IMEI      = "device_imei";
        public static final String COLUMN_APP_VERSION      = "app_version";
        public static final String COLUMN_BUSINESS_NAME    = "business_name";
        public static final String COLUMN_STACK_TRACE      = "stacktrace";
        public static final String COLUMN_ERROR_MESSAGE    = "error_message";
        public static final String COLUMN_EVENT_TYPE_ID    = "event_type_id";
        public static final String COLUMN_USER_ID          = "user_id";
        public static final String COLUMN_USER_INFO        = "user_info";
        public static final String COLUMN_PLATFORM_ID      = "platform_id";
        public static final String COLUMN_EVENT_DATE       = "event_date";

    }

}
