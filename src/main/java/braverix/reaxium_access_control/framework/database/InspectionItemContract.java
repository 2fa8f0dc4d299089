/*
 * Defines the SQLite schema of the inspection_item table. Each row holds an item's description,
 * priority, severity, and the inspection type and shift it belongs to. It provides the column
 * constants plus the CREATE and DROP statements.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class InspectionItemContract {
    public InspectionItemContract() {
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    private static final String COMMA_SEP = ",";

    /* Inner class that defines the table contents */
    public static abstract class ReaxiumInspectionItem implements BaseColumns {
        public static final String TABLE_NAME = "inspection_item";
        /**
         * A separate column from _ID; InspectionItemDAO includes it in its projection.
         */
        public static final String COLUMN_NAME_INSPECTION_ITEM_ID = "inspection_item_id";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_PRIORITY = "priority";
        public static final String COLUMN_NAME_SEVERITY = "severity";
        public static final String COLUMN_NAME_INSPECTION_TYPE = "inspection_type";
        public static final String COLUMN_NAME_SHIFT = "shift";

    }

    /**
     * Builds "CREATE TABLE inspection_item (_id INTEGER,inspection_item_id INTEGER,description
     * TEXT,inspection_type TEXT,shift TEXT,priority INTEGER,severity INTEGER )". Here _id is a
     * plain INTEGER with no PRIMARY KEY, so it does not alias the rowid and stays null unless
     * written. The column order differs from the constants, which is harmless because columns are
     * accessed by name.
     */
    public static final String SQL_CREATE_INSPECTION_ITEM_TABLE =
            "CREATE TABLE " + InspectionItemContract.ReaxiumInspectionItem.TABLE_NAME + " (" +
                    InspectionItemContract.ReaxiumInspectionItem._ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_ITEM_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_TYPE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspectionItem.COLUMN_NAME_SHIFT + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspectionItem.COLUMN_NAME_PRIORITY + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspectionItem.COLUMN_NAME_SEVERITY + INTEGER_TYPE +


            " )";

    /**
     * IF EXISTS lets the drop run when the table does not exist.
     */
    public static final String SQL_DELETE_INSPECTION_ITEM_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumInspectionItem.TABLE_NAME;

}
