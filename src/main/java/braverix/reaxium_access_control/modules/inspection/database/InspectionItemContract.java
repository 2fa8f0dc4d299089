/*
 * Defines the local inspection_item table, a catalogue of checklist items with description, type,
 * shift, priority and severity. InspectionDAO joins it to inspection_form to show item
 * descriptions.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.provider.BaseColumns;

public final class InspectionItemContract {

    public InspectionItemContract() {}

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Unlike the other two tables, _id here is not declared PRIMARY KEY; rows are matched through
     * inspection_item_id instead.
     */
    public static final String SQL_CREATE_INSPECTION_ITEM_TABLE = "CREATE TABLE " +
            ReaxiumInspectionItem.TABLE_NAME + " (" +
            ReaxiumInspectionItem._ID + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_ITEM_ID + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_TYPE + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspectionItem.COLUMN_NAME_SHIFT + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspectionItem.COLUMN_NAME_PRIORITY + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspectionItem.COLUMN_NAME_SEVERITY + INTEGER_TYPE +
            " )";

    public static final String SQL_DELETE_INSPECTION_ITEM_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumInspectionItem.TABLE_NAME;

    public static abstract class ReaxiumInspectionItem implements BaseColumns {
        public static final String TABLE_NAME = "inspection_item";
        /**
         * Join key: inspection_form.inspection_item_id is compared with this column, not with _id,
         * so the values must agree across both tables.
         */
        public static final String COLUMN_NAME_INSPECTION_ITEM_ID = "inspection_item_id";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_INSPECTION_TYPE = "inspection_type";
        public static final String COLUMN_NAME_SHIFT = "shift";
        public static final String COLUMN_NAME_PRIORITY = "priority";
        public static final String COLUMN_NAME_SEVERITY = "severity";
    }
}
