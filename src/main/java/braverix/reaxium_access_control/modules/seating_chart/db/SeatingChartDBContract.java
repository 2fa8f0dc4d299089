/*
 * Defines the SQLite schema for seating chart rows. It holds the create and drop statements used
 * by the database framework, and the column-name constants that the DAO uses for projections,
 * where clauses and values.
 */
package braverix.reaxium_access_control.modules.seating_chart.db;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class SeatingChartDBContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {
        // Builds the create statement. No column has a unique or not-null constraint, so the same
        // route id and seat number can be inserted more than once, and any column may hold NULL.
        // Both date columns are TEXT and compare as strings.
        return "CREATE TABLE IF NOT EXISTS " + SeatingChartTable.TABLE_NAME + " (" +
                " _id INTEGER PRIMARY KEY," +
                SeatingChartTable.COLUMN_ROUTE_ID + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_NUMBER + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_STATUS + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_COLUMN + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_SIDE + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_ROW + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_NAME + " TEXT," +
                SeatingChartTable.COLUMN_SEAT_ASSIGNED_TO_ID + " INTEGER," +
                SeatingChartTable.COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME + " TEXT," +
                SeatingChartTable.COLUMN_SEAT_ASSIGNED_TO_LAST_NAME + " TEXT," +
                SeatingChartTable.COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID + " TEXT," +
                SeatingChartTable.COLUMN_LAST_UPDATE + " TEXT," +
                SeatingChartTable.COLUMN_SEAT_ASSIGNED_DATE + " TEXT " +
                ") ";
    }
    @Override
    protected String deleteTable() {
        // Drops the table and every stored seat with it. IF EXISTS makes this succeed when the
        // table was never created.
        return "DROP TABLE IF EXISTS  "+ SeatingChartTable.TABLE_NAME;
    }

    /**
     * Model for the seating_chart_table table.
     */
    public static abstract class SeatingChartTable implements BaseColumns {
        public static final String TABLE_NAME = "seating_chart_table";
        public static final String COLUMN_SEAT_NUMBER = "seat_number";
        public static final String COLUMN_SEAT_ROW = "seat_row";
        public static final String COLUMN_SEAT_COLUMN = "seat_column";
        public static final String COLUMN_ROUTE_ID = "route_id";
        public static final String COLUMN_SEAT_SIDE = "seat_side";
        public static final String COLUMN_SEAT_NAME = "seat_name";
        public static final String COLUMN_SEAT_STATUS = "seat_status";
        public static final String COLUMN_LAST_UPDATE = "last_update";

        /**
         * Assignment columns keep copies of the passenger's id, document id and names. The DAO
         * rebuilds the User from these copies alone.
         */
        public static final String COLUMN_SEAT_ASSIGNED_TO_ID = "assigned_to_id";
        public static final String COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID = "assigned_to_document_id";
        public static final String COLUMN_SEAT_ASSIGNED_DATE = "assigned_date";


        public static final String COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME = "assigned_to_first_name";
        public static final String COLUMN_SEAT_ASSIGNED_TO_LAST_NAME = "assigned_to_last_name";


    }
}
