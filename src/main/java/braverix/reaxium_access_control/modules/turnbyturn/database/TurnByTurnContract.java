/*
 * Defines the SQLite table that holds turn-by-turn records, one row per record, keyed by route id,
 * with the provider, data payload and creation date kept as text. It supplies the create and drop
 * statements that the database framework runs.
 */
package braverix.reaxium_access_control.modules.turnbyturn.database;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

/**
 * Database definition of the turn by turn table.
 */
public class TurnByTurnContract extends ReaxiumDBContract {

    public static abstract class TurnByTurnTable implements BaseColumns {
        public static final String TABLE_NAME  = "turn_by_turn";
        public static final String COLUMN_ROUTE_ID    = "route_id";
        public static final String COLUMN_PROVIDER    = "provider";
        public static final String COLUMN_DATA        = "data";
        public static final String COLUMN_CREATED_DATE= "created_date";
    }

    @Override
    public String createTable() {

        // The _id column is INTEGER PRIMARY KEY, so SQLite fills it in on insert when no value is
        // given; IF NOT EXISTS makes repeat calls harmless.
        return "CREATE TABLE IF NOT EXISTS " + TurnByTurnTable.TABLE_NAME + " ( "

               + TurnByTurnTable._ID + " INTEGER PRIMARY KEY," 
               + TurnByTurnTable.COLUMN_ROUTE_ID + " INTEGER," 
               + TurnByTurnTable.COLUMN_PROVIDER + " TEXT," 
               + TurnByTurnTable.COLUMN_DATA + " TEXT,"
               + TurnByTurnTable.COLUMN_CREATED_DATE + " TEXT "
               + ") ";

    }

    @Override
    public String deleteTable() {

        return "DROP TABLE IF EXISTS  " + TurnByTurnTable.TABLE_NAME;

    }

}
