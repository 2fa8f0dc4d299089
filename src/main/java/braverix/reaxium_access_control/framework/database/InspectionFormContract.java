/*
 * Defines the SQLite schema of the inspection_form table. Each row holds one answer to a form item
 * and points to its parent inspection through inspection_id. It provides the column constants plus
 * the CREATE and DROP statements.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class InspectionFormContract {
    public InspectionFormContract() {}

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    private static final String COMMA_SEP = ",";


    /* Inner class that defines the table contents */
    public static abstract class ReaxiumInspectionForm implements BaseColumns {
        public static final String TABLE_NAME = "inspection_form";
        /**
         * Holds the parent inspection's _id, the value returned by InspectionDAO.insertInspection;
         * getUnsyncedInspections selects form rows by it.
         */
        public static final String COLUMN_NAME_INSPECTION_ID = "inspection_id";
        public static final String COLUMN_NAME_INSPECTION_ITEM_ID = "inspection_item_id";
        /**
         * Declared TEXT, while both DAOs write and read it as an int.
         */
        public static final String COLUMN_NAME_RESOLUTION = "resolution";
        public static final String COLUMN_NAME_COMMENTS = "comments";
    }

    /**
     * _id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns it when InspectionFormDAO
     * leaves _ID out.
     */
    public static final String SQL_CREATE_INSPECTION_FORM_TABLE =
            "CREATE TABLE " + ReaxiumInspectionForm.TABLE_NAME + " (" +ReaxiumInspectionForm._ID + INTEGER_TYPE +" PRIMARY KEY" + COMMA_SEP +
                    ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION + TEXT_TYPE + COMMA_SEP +
                    ReaxiumInspectionForm.COLUMN_NAME_COMMENTS + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String SQL_DELETE_INSPECTION_FORM_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumInspectionForm.TABLE_NAME;

}
