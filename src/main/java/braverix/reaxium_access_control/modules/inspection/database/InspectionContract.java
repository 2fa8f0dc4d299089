/*
 * Defines the schema of the local inspection table, one row per inspection header, as column-name
 * constants and ready-made CREATE and DROP statements that the DAOs use in their queries.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.provider.BaseColumns;

public final class InspectionContract {

    public InspectionContract() {}

    /**
     * Each type string starts with a space so that name plus type concatenates to, for example,
     * "bus_id INTEGER".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Yields "CREATE TABLE inspection (_id INTEGER PRIMARY KEY,bus_id INTEGER,device_id
     * INTEGER,…,sync INTEGER )". Odometer is TEXT here although the DAO reads it as a long, which
     * SQLite converts on read.
     */
    public static final String SQL_CREATE_INSPECTION_TABLE = "CREATE TABLE " +
            ReaxiumInspection.TABLE_NAME + " (" +
            ReaxiumInspection._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_BUS_ID + INTEGER_TYPE + COMMA_SEP +
            InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID + INTEGER_TYPE + COMMA_SEP +
            InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_ODOMETER + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_SHIFT + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspection.COLUMN_NAME_SYNC + INTEGER_TYPE +
            " )";

    public static final String SQL_DELETE_INSPECTION_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumInspection.TABLE_NAME;

    public static abstract class ReaxiumInspection implements BaseColumns {
        public static final String TABLE_NAME = "inspection";
        public static final String COLUMN_NAME_BUS_ID = "bus_id";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_ID_ROUTE_GROUP = "id_route_group";
        public static final String COLUMN_NAME_ODOMETER = "odometer";
        public static final String COLUMN_NAME_INSPECTION_TYPE = "inspection_type";
        public static final String COLUMN_NAME_SHIFT = "shift";
        public static final String COLUMN_NAME_INSPECTION_DATE = "inspection_date";
        /**
         * The DAO treats 0 as not yet sent to the server and sets 1 after a successful upload;
         * only synced rows can be pruned.
         */
        public static final String COLUMN_NAME_SYNC = "sync";
    }
}
