/*
 * Maps turn-by-turn beans to and from the table defined in TurnByTurnContract through the generic
 * ReaxiumDAO base. fillADBObject turns a bean into column values for an insert, and
 * getTableObjectFromAResultSet rebuilds a bean from a cursor row. The projection and table name
 * tell the base class which columns and table to query. Callers get one shared instance from
 * getInstance, then read rows by route or all at once, or insert single records.
 */
package braverix.reaxium_access_control.modules.turnbyturn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurn;

import java.util.List;

/**
 * Implements the TurnByTurn DAO Object.
 * This is on how the data is stored into SQLite database and the data is retrieved.
 */
public class TurnByTurnDAO extends ReaxiumDAO<TurnByTurn> {

    /**
     * Shared instance created lazily by getInstance; once it is set, later calls return it
     * whatever context they pass.
     */
    private static TurnByTurnDAO DAO;

    private final String[] projection = {
        TurnByTurnContract.TurnByTurnTable._ID,
        TurnByTurnContract.TurnByTurnTable.COLUMN_ROUTE_ID,
        TurnByTurnContract.TurnByTurnTable.COLUMN_PROVIDER,
        TurnByTurnContract.TurnByTurnTable.COLUMN_DATA,
        TurnByTurnContract.TurnByTurnTable.COLUMN_CREATED_DATE
    };

    protected TurnByTurnDAO(Context context) {

        super(context);

    }

    public static TurnByTurnDAO getInstance(Context context) {

        if (DAO == null) {

            DAO = new TurnByTurnDAO(context);

        }

        return DAO;

    }

    @Override
    protected String[] getProjection() {

        return projection;

    }

    @Override
    protected ContentValues fillADBObject(TurnByTurn turnByTurn) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(TurnByTurnContract.TurnByTurnTable.COLUMN_ROUTE_ID, turnByTurn.getRouteId());
        contentValues.put(TurnByTurnContract.TurnByTurnTable.COLUMN_PROVIDER, turnByTurn.getProvider());
        contentValues.put(TurnByTurnContract.TurnByTurnTable.COLUMN_DATA, turnByTurn.getData());
        contentValues.put(TurnByTurnContract.TurnByTurnTable.COLUMN_CREATED_DATE, turnByTurn.getCreatedDate());
     
        return contentValues;

    }

    @Override
    protected TurnByTurn getTableObjectFromAResultSet(Cursor resultSet) {

        // Each column is looked up by name, so the cursor must come from a query that includes all
        // five projection columns.
        TurnByTurn turnByTurn = new TurnByTurn();

        turnByTurn.set_id(resultSet.getLong(resultSet.getColumnIndex(TurnByTurnContract.TurnByTurnTable._ID)));
        turnByTurn.setRouteId(resultSet.getLong(resultSet.getColumnIndex(TurnByTurnContract.TurnByTurnTable.COLUMN_ROUTE_ID)));
        turnByTurn.setData(resultSet.getString(resultSet.getColumnIndex(TurnByTurnContract.TurnByTurnTable.COLUMN_DATA)));
        turnByTurn.setProvider(resultSet.getString(resultSet.getColumnIndex(TurnByTurnContract.TurnByTurnTable.COLUMN_PROVIDER)));
        turnByTurn.setCreatedDate(resultSet.getString(resultSet.getColumnIndex(TurnByTurnContract.TurnByTurnTable.COLUMN_CREATED_DATE)));
       

        return turnByTurn;

    }

    /**
     * Passes the route id as a string selection value for the route_id column, with null for the
     * remaining three base-class arguments.
     */
    public List<TurnByTurn> getTurnByTurnByRouteId(long routeId) {

        return getBySelectedColumns(
            new String[]{TurnByTurnContract.TurnByTurnTable.COLUMN_ROUTE_ID},
            new String[]{String.valueOf(routeId)},
            null, null, null
        );

    }

    @Override
    protected String getTableName() {

        return TurnByTurnContract.TurnByTurnTable.TABLE_NAME;
    }

    public List<TurnByTurn> getAll() {

        return getAll(TurnByTurnContract.TurnByTurnTable._ID);

    }

    public void insert(TurnByTurn turnByTurn) {

        try {
            ContentValues contentValues = fillADBObject(turnByTurn);
            database = dbHelper.getWritableDatabase();
            // The insert runs in its own transaction, which is committed only if
            // setTransactionSuccessful is reached before endTransaction.
            database.beginTransaction();
            database.insert(getTableName(), null, contentValues);
            database.setTransactionSuccessful();
            database.endTransaction();

        } catch (Exception e) {

            // On failure the open transaction is ended without being marked successful, so SQLite
            // rolls it back; the error is reported offline rather than thrown, so callers get no
            // signal that the row was not saved.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            ReaxiumErrorReporter.reportAnErrorOffLine(
                context,
                new Exception("Error saving the TurnByTurn", e)
            );

        }

    }

}
