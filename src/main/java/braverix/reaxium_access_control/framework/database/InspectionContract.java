/*
 * Defines the SQLite schema of the inspection table. Column-name constants sit in a nested
 * BaseColumns class, and the CREATE and DROP statements are built from them. InspectionDAO uses
 * these constants for its projections, inserts, updates and queries.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class InspectionContract {
    public InspectionContract() {}

    /**
     * Each type suffix starts with a space so it can be appended straight after a column name,
     * e.g. "bus_id" + INTEGER_TYPE gives "bus_id INTEGER".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    private static final String COMMA_SEP = ",";


    /* Inner class that defines the table contents */
    public static abstract class ReaxiumInspection implements BaseColumns {
        /**
         * _ID is inherited from BaseColumns and names the "_id" column that the DAO uses as the
         * inspection's id.
         */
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
         * Stored as INTEGER. InspectionDAO writes 0 on insert, sets it to 1 in
         * markAsRegisteredInCloud, and selects rows where it is 0.
         */
        public static final String COLUMN_NAME_SYNC = "sync";
    }

    /**
     * Builds "CREATE TABLE inspection (_id INTEGER PRIMARY KEY,bus_id INTEGER,...,sync INTEGER )".
     * Because _id is INTEGER PRIMARY KEY, SQLite makes it the rowid, so the id returned by insert
     * equals _id.
     */
    public static final String SQL_CREATE_INSPECTION_TABLE =
            "CREATE TABLE " + ReaxiumInspection.TABLE_NAME + " (" +
                    ReaxiumInspection._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_BUS_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_DEVICE_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_USER_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_ODOMETER + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_SHIFT + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspection.COLUMN_NAME_SYNC + INTEGER_TYPE +
                    " )";

    /**
     * IF EXISTS lets the drop run without error when the table was never created.
     */
    public static final String SQL_DELETE_INSPECTION_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumInspection.TABLE_NAME;

}
