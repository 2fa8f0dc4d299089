package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will be the responsible to have all methods to access to the some
 * database.
 *
 * @param <BEAN> the type of object stored in the table
 */
public abstract class ReaxiumDAO<BEAN> {

    // def attributes
    public static final String TAG = GGGlobalValues.TRACE_ID;
    private static ReaxiumDAO DAO;

    // class attributes
    protected ReaxiumDbHelper dbHelper;
    protected SQLiteDatabase database;
    protected Context context;

    /**
     * Every DAO uses the shared helper from ReaxiumDbHelper.getInstance. Each public method
     * reassigns database from that helper before use, so the field only holds the handle taken by
     * the last call.
     */
    protected ReaxiumDAO(Context context) {
        dbHelper = ReaxiumDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Reliable to close the resultSet.
     *
     * @param resultSet The ResultSet that want to be closed
     */
    protected void closeTheResultSet(Cursor resultSet) {
        // Accepts null and already-closed cursors, so finally blocks can call it even when the
        // query threw before a cursor was assigned.
        if (resultSet != null) {
            if (!resultSet.isClosed()) {
                resultSet.close();
            }
        }
    }

    /**
     * This method will fill a CONTENT_VALUES object with the information that
     * the user needs to be stored in the table.
     */
    protected abstract ContentValues fillADBObject(BEAN bean);

    /**
     * This method generate the values from a resultset.
     */
    protected abstract BEAN getTableObjectFromAResultSet(Cursor resultSet);

    /**
     * This method retrieves the projection for the classes.
     */
    protected abstract String[] getProjection();

    /**
     * This method retrieves the table name for the classes.
     */
    protected abstract String getTableName();

    /**
     * This method will delete all values from a table.
     */
    public int deleteAllValues() {
        database = dbHelper.getWritableDatabase();
        // A null where clause removes every row, and the result is the number of rows deleted.
        // Exceptions are not caught here, unlike in the read methods.
        return database.delete(getTableName(), null, null);
    }

    /**
     * This method will delete the rows matching the given columns and arguments.
     */
    public int deleteByColumn(String[] columns, String[] arguments) {
        // A null columns array throws NullPointerException out of this method, since nothing here
        // catches it. arguments must give one value per column, in the same order.
        String stringSelection = loadQuerySelection(columns);
        database = dbHelper.getWritableDatabase();
        return database.delete(getTableName(), stringSelection, arguments);
    }

    /**
     * This method retrieve all database objects from a table.
     */
    public List<BEAN> getAll(String sortOrder) {
        List<BEAN> returnValue = new ArrayList<BEAN>();
        Cursor resultSet = null;

        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = getProjection();
            // A null sortOrder leaves the row order to SQLite.
            resultSet = database.query(getTableName(), projection, null, null, null, null, sortOrder);

            if (resultSet.moveToFirst()) {
                do {
                    // getTableObjectFromAResultSet must read only the current row and leave the
                    // cursor where it is, because the loop advances it with moveToNext.
                    BEAN forValue = getTableObjectFromAResultSet(resultSet);
                    returnValue.add(forValue);
                } while (resultSet.moveToNext());
            }
        } catch (Exception e) {
            // On failure the rows already read are still returned, so a short or empty list does
            // not prove the table holds no more rows.
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return returnValue;
    }

    /**
     * This method retrieves the first database object from a table in the given order.
     */
    public List<BEAN> getLast(String sortOrder) {
        List<BEAN> returnValue = new ArrayList<BEAN>();
        Cursor resultSet = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = getProjection();
            // With limit "1" the list holds at most one element: the first row in sortOrder. For
            // example, "id DESC" gives the highest id.
            resultSet = database.query(getTableName(), projection, null, null, null, null, sortOrder, "1");
            if (resultSet.moveToFirst()) {
                do {
                    BEAN forValue = getTableObjectFromAResultSet(resultSet);
                    returnValue.add(forValue);
                } while (resultSet.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return returnValue;
    }

    /**
     * This method will insert a list of object in the table.
     */
    public int insertMany(List<BEAN> listOfObjects) {
        int numberOfAffectedRecords = 0;

        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            for (BEAN bean : listOfObjects) {
                ContentValues values = fillADBObject(bean);
                database.insert(getTableName(), null, values);
                numberOfAffectedRecords++;
            }
            // This is reached only when every insert ran without throwing. Otherwise
            // endTransaction rolls back the whole batch.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            numberOfAffectedRecords = 0;
            Log.e(TAG, "", e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was called first.
            database.endTransaction();
        }
        return numberOfAffectedRecords;
    }

    /**
     * This method will insert a list of object in the table using the given
     * conflict algorithm.
     */
    public int insertManyWithConflict(List<BEAN> listOfObjects, int conflictAlgorithm) {
        int numberOfAffectedRecords = 0;

        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            for (BEAN bean : listOfObjects) {
                ContentValues values = fillADBObject(bean);
                // conflictAlgorithm is one of the SQLiteDatabase.CONFLICT_* constants and is
                // applied to each row on its own.
                database.insertWithOnConflict(getTableName(), null, values, conflictAlgorithm);
                numberOfAffectedRecords++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            numberOfAffectedRecords = 0;
            Log.e(TAG, "", e);
        } finally {
            database.endTransaction();
        }
        return numberOfAffectedRecords;
    }

    /**
     * This method will clean the entire Table and insert the new data provided.
     */
    public int cleanAndStoreAll(List<BEAN> listOfObjects) {
        int numberOfAffectedRecords = 0;

        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // The delete and the inserts share one transaction. If any insert throws, the old rows
            // are restored and the table is never left half replaced.
            database.delete(getTableName(), null, null);

            for (BEAN bean : listOfObjects) {
                ContentValues values = fillADBObject(bean);
                database.insert(getTableName(), null, values);
                numberOfAffectedRecords++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            numberOfAffectedRecords = 0;
            Log.e(TAG, "", e);
        } finally {
            database.endTransaction();
        }
        return numberOfAffectedRecords;
    }

    /**
     * This method will insert one object in the table.
     *
     * @return the id if insert works, -1 if insert fails
     */
    public long insertOne(BEAN object) {

        long insertedId = -1L;

        try {
            database = dbHelper.getWritableDatabase();
            ContentValues values = fillADBObject(object);
            // insert itself returns -1 when SQLite rejects the row, so -1 covers both that case
            // and a thrown exception.
            insertedId = database.insert(getTableName(), null, values);

        } catch (Exception e) {
            Log.e(TAG, "Error inserting data", e);
        }
        return insertedId;
    }

    /**
     * This method will insert one object in the table using the given
     * conflict algorithm.
     *
     * @return the id if insert works, -1 if insert fails
     */
    public long insertOneWithConflict(BEAN object, String nullColumnHack, int conflictAlgorithm) {

        long insertedId = -1L;

        try {
            database = dbHelper.getWritableDatabase();
            ContentValues values = fillADBObject(object);
            // nullColumnHack names a column to set to NULL when values is empty, because SQLite
            // cannot insert a row with no columns.
            insertedId = database.insertWithOnConflict(getTableName(), nullColumnHack, values, conflictAlgorithm);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedId;
    }

    /**
     * This method updates the rows matching the given columns and arguments.
     *
     * @param insertValues  The Content values where the new data is store.
     * @param columns       The columns used to select the rows to update.
     * @param whereArgument The arguments for each of the columns.
     * @return The number of Rows affected, -1 if the update fails.
     */
    public long update(ContentValues insertValues, String[] columns, String[] whereArgument) {

        long returnValue = -1;

        try {
            database = dbHelper.getWritableDatabase();
            String stringSelection = loadQuerySelection(columns);
            // -1 means the update threw. A successful update that matches no rows returns 0.
            returnValue = database.update(getTableName(), insertValues, stringSelection, whereArgument);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return returnValue;
    }

    /**
     * This method will return the information from the table based on the
     * columns the user selects and the arguments for each column.
     *
     * @param columns       A string array containing the column names.
     * @param arguments     A string array containing the arguments belonging to the column
     *                      names.
     * @param groupBy       The column to group the results by.
     * @param having        A filter declare which row groups to include in the cursor, if
     *                      row grouping is being used, formatted as an SQL HAVING clause
     *                      (excluding the HAVING itself). Passing null will cause all
     *                      row groups to be included, and is required when row grouping is
     *                      not being used.
     * @param sortOrder     DB column
     */
    public List<BEAN> getBySelectedColumns(String[] columns, String[] arguments, String groupBy, String having, String sortOrder) {
        List<BEAN> forReturn = new ArrayList<BEAN>();

        Cursor resultSet = null;

        try {
            database = dbHelper.getReadableDatabase();

            SQLiteQueryBuilder.buildQueryString(false, getTableName(), getProjection(), loadQueryWithArguments(columns, arguments), groupBy, having, sortOrder, null);

            // The placeholders from loadQuerySelection are bound from arguments in order, so
            // arguments must hold one value per column.
            resultSet = database.query(getTableName(), getProjection(), loadQuerySelection(columns), arguments, groupBy, having, sortOrder);

            if (resultSet.moveToFirst()) {
                do {
                    BEAN object = getTableObjectFromAResultSet(resultSet);
                    forReturn.add(object);
                } while (resultSet.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return forReturn;
    }

    /**
     * This method will return the last inserted element by the field specified
     * by the parameter.
     */
    public BEAN getLastInsertedByFieldOrder(String sortOrder) {
        BEAN returnValue = null;

        Cursor resultSet = null;

        try {
            database = dbHelper.getReadableDatabase();
            resultSet = database.query(getTableName(), getProjection(), null, null, null, null, sortOrder, "1");

            // The result stays null when the table is empty or the query fails.
            if (resultSet.moveToFirst()) {
                returnValue = getTableObjectFromAResultSet(resultSet);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return returnValue;
    }

    /**
     * This method will return the information from the table based on the
     * columns the user selects and the arguments for each column, limited to
     * the given number of rows.
     */
    public List<BEAN> getBySelectedColumns(String[] columns, String[] arguments, String groupBy, String having, String sortOrder, String limitNumber) {
        List<BEAN> forReturn = new ArrayList<BEAN>();

        Cursor resultSet = null;

        try {
            database = dbHelper.getReadableDatabase();
            // limitNumber is passed as the SQL LIMIT text, for example "10". A null value means no
            // limit.
            resultSet = database.query(getTableName(), getProjection(), loadQuerySelection(columns), arguments, groupBy, having, sortOrder, limitNumber);

            if (resultSet.moveToFirst()) {
                do {
                    BEAN object = getTableObjectFromAResultSet(resultSet);
                    forReturn.add(object);
                } while (resultSet.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return forReturn;
    }


    /**
     * Convenience method for executing the built SQL.
     *
     * @param columns       The where clause fragments, concatenated in order
     * @param arguments     The arguments to use on the sql statement
     * @return The list of objects retrieved back from the DB
     */
    public List<BEAN> executeQueryRaw(String[] columns, String[] arguments) {

        List<BEAN> forReturn = new ArrayList<BEAN>();

        Cursor resultSet = null;

        try {

            StringBuilder builder = new StringBuilder();
            // The fragments are joined with no separator, so each one must carry its own operator,
            // "?" and " and ". {"name=?", " and age>?"} gives "select * from T where name=? and
            // age>?". An empty array leaves "where " with nothing after it, which fails and
            // returns an empty list.
            for(String column: columns) {
                builder.append(column);
            }

            String sql = "select * from " + getTableName() + " where " + builder.toString();

            database = dbHelper.getReadableDatabase();
            resultSet = database.rawQuery(sql, arguments);

            if (resultSet.moveToFirst()) {
                do {
                    BEAN object = getTableObjectFromAResultSet(resultSet);
                    forReturn.add(object);
                } while (resultSet.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return forReturn;
    }

    /**
     * Convenience method for executing the built SQL.
     *
     * @param sql SQL with arguments formatted
     * @param arguments The arguments to use on the sql statement
     * @return The list of objects retrieved back from the DB
     */
    public List<BEAN> executeQueryRaw(String sql, String[] arguments) {

        List<BEAN> forReturn = new ArrayList<BEAN>();

        Cursor resultSet = null;

        try {
            database = dbHelper.getReadableDatabase();
            // sql is used exactly as given, and arguments bind to its "?" marks in order.
            resultSet = database.rawQuery(sql, arguments);

            if (resultSet.moveToFirst()) {
                do {
                    BEAN object = getTableObjectFromAResultSet(resultSet);
                    forReturn.add(object);
                } while (resultSet.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return forReturn;
    }

    /**
     * This method will bring the count records for a Table.
     */
    public int getCount() {
        int forReturn = 0;

        Cursor resultSet = null;

        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = getProjection();
            // The count comes from running the full query. 0 is returned both for an empty table
            // and for a failed query.
            resultSet = database.query(getTableName(), projection, null, null, null, null, null);
            forReturn = resultSet.getCount();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            closeTheResultSet(resultSet);
        }

        return forReturn;
    }

    /**
     * This method will load the query to be add into the method.
     */
    private String loadQuerySelection(String[] columns) {
        StringBuilder forReturn = new StringBuilder();

        for (int i = 0; i < columns.length; i++) {
            forReturn.append(columns[i]);
            // A column containing > or < must carry its own operator, for example "age >=", and
            // gets " ?" appended. Any other column gets "=?". {"name", "age >"} yields "name=? and
            // age > ?", and an empty array yields "".
            if (columns[i].contains(">") || columns[i].contains("<")) {
                forReturn.append(" ?");
            } else {
                forReturn.append("=?");
            }
            if ((i + 1) < columns.length) {
                forReturn.append(" and ");
            }
        }

        return forReturn.toString();
    }

    /**
     * This method will load the query with the arguments in order to see the
     * query that the system generated.
     */
    private String loadQueryWithArguments(String[] columns, String[] arguments) {
        StringBuilder forReturn = new StringBuilder();

        // Same rules as loadQuerySelection, but the values are inlined unquoted. {"name", "age >"}
        // with {"x", "3"} gives "name=x and age > 3". arguments needs at least as many entries as
        // columns, or ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < columns.length; i++) {
            forReturn.append(columns[i]);
            if (columns[i].contains(">") || columns[i].contains("<")) {
                forReturn.append(" ");
                forReturn.append(arguments[i]);
            } else {
                forReturn.append("=");
                forReturn.append(arguments[i]);
            }
            if ((i + 1) < columns.length) {
                forReturn.append(" and ");
            }
        }

        return forReturn.toString();
    }

    /**
     * Executes a simple query and returns back a Cursor
     *
     * @param query The statement to be executed. Multiple statements separated
     *              by semicolons are not supported.
     * @param arguments    You may include ?s in where clause in the query, which
     *                      be replaced by the values from selectionArgs. The values
     *                      will be bound as Strings.
     * @return the Cursor produced by the query, or null if it fails
     */
    public Cursor executeSimpleQuery(String query, String[] arguments) {

        Cursor returnValue = null;

        try {
            database = dbHelper.getReadableDatabase();

            // The caller owns the returned cursor and must close it. null means the query threw.
            returnValue = database.rawQuery(query, arguments);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return returnValue;
    }
}
