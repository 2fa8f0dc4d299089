/*
 * Holds the SQL text that creates and drops the reaxium_dataset name/value table, with the column
 * names kept in the nested ReaxiumDataSet class.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * DataSet database contract
 *
 */
public class DataSetContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * Expands to "CREATE TABLE reaxium_dataset (_id INTEGER PRIMARY KEY,name TEXT,value TEXT )";
     * it has no IF NOT EXISTS, so it fails when the table already exists.
     */
    public static final String SQL_CREATE_DATASET_TABLE =
        "CREATE TABLE " + ReaxiumDataSet.TABLE_NAME + " ("
        + ReaxiumDataSet._ID + " INTEGER PRIMARY KEY," +
        ReaxiumDataSet.COLUMN_NAME_DATASET_NAME + TEXT_TYPE + COMMA_SEP +
        ReaxiumDataSet.COLUMN_NAME_DATASET_VALUE + TEXT_TYPE  +
        " )";

    public static final String SQL_DELETE_DATASET_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumDataSet.TABLE_NAME;

    /**
     * Dataset table's columns names
     */
    public static abstract class ReaxiumDataSet implements BaseColumns {
        public static final String TABLE_NAME = "reaxium_dataset";
        public static final String COLUMN_NAME_DATASET_NAME = "name";
        public static final String COLUMN_NAME_DATASET_VALUE = "value";
    }
}
