/*
 * Defines the local inspection_form table, which holds one row per answered checklist item, linked
 * to its inspection row through inspection_id.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.provider.BaseColumns;

public final class InspectionFormContract {

    public InspectionFormContract() {}

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Produces "CREATE TABLE inspection_form (_id INTEGER PRIMARY KEY,inspection_id
     * INTEGER,inspection_item_id INTEGER,resolution TEXT,comments TEXT )". Resolution is TEXT
     * here, but both DAOs read it with getInt.
     */
    public static final String SQL_CREATE_INSPECTION_FORM_TABLE = "CREATE TABLE " +
            ReaxiumInspectionForm.TABLE_NAME + " (" +
            ReaxiumInspectionForm._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
            ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID + INTEGER_TYPE + COMMA_SEP +
            ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION + TEXT_TYPE + COMMA_SEP +
            ReaxiumInspectionForm.COLUMN_NAME_COMMENTS + TEXT_TYPE +
            " )";

    public static final String SQL_DELETE_INSPECTION_FORM_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumInspectionForm.TABLE_NAME;

    public static abstract class ReaxiumInspectionForm implements BaseColumns {
        public static final String TABLE_NAME = "inspection_form";
        /**
         * Holds the _id of the parent inspection row; InspectionDAO loads and deletes form rows by
         * this value.
         */
        public static final String COLUMN_NAME_INSPECTION_ID = "inspection_id";
        public static final String COLUMN_NAME_INSPECTION_ITEM_ID = "inspection_item_id";
        public static final String COLUMN_NAME_RESOLUTION = "resolution";
        public static final String COLUMN_NAME_COMMENTS = "comments";
    }
}
