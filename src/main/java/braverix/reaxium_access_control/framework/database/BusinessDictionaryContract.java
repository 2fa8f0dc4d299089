/*
 * Defines the SQLite table that holds per-business dictionary entries. createTable and deleteTable
 * return the SQL to build and drop it, and the nested constants give the table and column names
 * the DAO uses for its projection, its inserts and its row reading.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class BusinessDictionaryContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {
        // IF NOT EXISTS makes repeated creation harmless. Because _ID is the INTEGER PRIMARY KEY,
        // SQLite gives it a value whenever an insert leaves it out.
        return "CREATE TABLE IF NOT EXISTS " + BusinessDictionaryTable.TABLE_NAME + " ( " +
                BusinessDictionaryTable._ID + " INTEGER PRIMARY KEY," +
                BusinessDictionaryTable.COLUMN_BUSINESS_ID + " INTEGER," +
                BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_ID + " INTEGER," +
                BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_WORD + " TEXT," +
                BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_MEANING + " TEXT ) ";
    }

    @Override
    protected String deleteTable() {
        return "DROP TABLE IF EXISTS  " + BusinessDictionaryTable.TABLE_NAME;
    }

    /* Inner class that defines the table contents */
    public static abstract class BusinessDictionaryTable implements BaseColumns {

        public static final String TABLE_NAME = "business_dictionary_table";
        public static final String COLUMN_BUSINESS_ID = "business_dictionary_id";
        public static final String COLUMN_BUSINESS_DICTIONARY_ID = "dictionary_id";
        public static final String COLUMN_BUSINESS_DICTIONARY_WORD = "word";
        public static final String COLUMN_BUSINESS_DICTIONARY_MEANING = "meaning";
    }
}
