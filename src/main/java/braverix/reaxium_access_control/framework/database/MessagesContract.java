/*
 * Supplies the SQL that creates and drops the local messages table through the createTable and
 * deleteTable hooks of ReaxiumDBContract. The nested MessagesTable holds the table and column
 * names shared with MessagesDAO, with the _ID key taken from BaseColumns.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class MessagesContract extends ReaxiumDBContract{

    @Override
    protected String createTable() {
        return SQL_CREATE_MESSAGE_TABLE;
    }

    @Override
    protected String deleteTable() {
        return SQL_DELETE_MESSAGE_TABLE;
    }

    /**
     * Each type fragment begins with a space so it can be appended straight after a column name.
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * IF NOT EXISTS makes running this again harmless. Topic is declared INTEGER but MessagesDAO
     * reads it with getString, and message_viewed is declared TEXT but is written as 0 or 1.
     */
    private static final String SQL_CREATE_MESSAGE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + MessagesTable.TABLE_NAME + " ( " +
                    MessagesTable._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    MessagesTable.COLUMN_NAME_MESSAGE_VALUE + TEXT_TYPE + COMMA_SEP +
                    MessagesTable.COLUMN_NAME_MESSAGE_TITLE + TEXT_TYPE + COMMA_SEP +
                    MessagesTable.COLUMN_NAME_MESSAGE_TOPIC + INTEGER_TYPE + COMMA_SEP +
                    MessagesTable.COLUMN_NAME_MESSAGE_VIEWED + TEXT_TYPE + COMMA_SEP +
                    MessagesTable.COLUMN_NAME_MESSAGE_DATE + TEXT_TYPE +
                    " ) " ;

    /**
     * Dropping removes every stored message, and IF EXISTS avoids an error when the table is
     * absent.
     */
    private static final String SQL_DELETE_MESSAGE_TABLE =
            "DROP TABLE IF EXISTS  " +  MessagesTable.TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class MessagesTable implements BaseColumns {
        public static final String TABLE_NAME = "messages";
        public static final String COLUMN_NAME_MESSAGE_VALUE = "value";
        public static final String COLUMN_NAME_MESSAGE_TOPIC = "topic";
        public static final String COLUMN_NAME_MESSAGE_VIEWED = "message_viewed";
        public static final String COLUMN_NAME_MESSAGE_TITLE = "title";
        public static final String COLUMN_NAME_MESSAGE_DATE = "message_date";
    }
}
