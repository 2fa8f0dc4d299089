/*
 * Reads the distinct value entries stored in the reaxium_dataset table under two fixed names,
 * BUSTAG and ROUTEGROUPTAG, and can empty that table. One lazily created instance is held in a
 * static field and reached through getInstance. Each method fetches the database from the shared
 * helper on every call and keeps it in the database field. Both readers filter on name, collect
 * values in a HashSet so duplicates collapse, and return a list whose order follows the set rather
 * than the table.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data access for the reaxium_dataset table.
 */
public class ReaxiumDataSetDAO {
    // def attributes
    public static final String TAG = GGGlobalValues.TRACE_ID;

    private static ReaxiumDataSetDAO reaxiumDataSetDAO;

    // class attributes
    private ReaxiumDbHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;


    private ReaxiumDataSetDAO(Context context) {
        dbHelper = ReaxiumDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * The first call creates the instance; later calls return it and their context argument is
     * unused.
     */
    public static ReaxiumDataSetDAO getInstance(Context context) {
        if (reaxiumDataSetDAO == null) {
            reaxiumDataSetDAO = new ReaxiumDataSetDAO(context);
        }
        return reaxiumDataSetDAO;
    }


    /**
     * This method will delete all values from a DB table
     */
    public void deleteAllValuesFromReaxiumDataSetTable() {

        database = dbHelper.getWritableDatabase();
        database.delete("reaxium_dataset", null, null);
    }

    /**
     * This method retrieves the projection for the classes.
     */
    private String[] getDataSetProjection() {
        // The readers only read the value column; name is used just for filtering.
        return new String[]{"name", "value"};
    }


    public List<String> getBusDatasetValues() {

        Set<String> returnValueSet = new HashSet<String>();

        database = dbHelper.getReadableDatabase();
        String[] projection = getDataSetProjection();

        String whereClause = "name = ?";
        // BUSTAG is bound to the single ? in the where clause, so only rows whose name equals it
        // match.
        String[] whereArguments = {"BUSTAG"};
        Cursor resultSet = database.query(
                "reaxium_dataset",
                projection,
                whereClause,
                whereArguments,
                null,
                null,
                null
        );

        // moveToFirst returns false when nothing matches, so an empty table yields an empty list.
        if (resultSet.moveToFirst()) {
            do {
                String dataSet = resultSet.getString(resultSet.getColumnIndex("value"));
                returnValueSet.add(dataSet);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        database.close();

        // Copying the set gives one entry per distinct value, e.g. rows A, B, A return a
        // two-element list.
        return new ArrayList<String>(returnValueSet);
    }

    public List<String> getRouteDatasetValues() {

        Set<String> returnValueSet = new HashSet<String>();

        database = dbHelper.getReadableDatabase();
        String[] projection = getDataSetProjection();

        String whereClause = "name = ?";
        // Same steps as the bus reader, but selecting rows named ROUTEGROUPTAG.
        String[] whereArguments = {"ROUTEGROUPTAG"};
        Cursor resultSet = database.query(
                "reaxium_dataset",
                projection,
                whereClause,
                whereArguments,
                null,
                null,
                null
        );

        if (resultSet.moveToFirst()) {
            do {
                String dataSet = resultSet.getString(resultSet.getColumnIndex("value"));
                returnValueSet.add(dataSet);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        database.close();

        return new ArrayList<String>(returnValueSet);
    }
}
