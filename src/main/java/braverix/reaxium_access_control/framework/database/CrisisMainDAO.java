/*
 * Maps rows of the reaxium_crisis table to Crisis objects and back, through the hooks that
 * ReaxiumDAO calls: the projection, the table name, a cursor-to-object reader and an
 * object-to-ContentValues writer. getInstance hands out one shared instance. getCrisisByBusinessId
 * uses the inherited database helper to fetch the first crisis stored for a business.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;

public class CrisisMainDAO extends ReaxiumDAO<Crisis> {


    /**
     * Lazily created shared instance; it keeps the Context passed on the first getInstance call.
     */
    private static CrisisMainDAO DAO = null;

    /**
     * Column names read back by getTableObjectFromAResultSet; each must be in the cursor, or
     * getColumnIndex yields -1 and the read fails.
     */
    private final String[] projection = {
            "_id",
            "crisis_id",
            "business_id",
            "crisis_name",
            "crisis_description",
            "crisis_status_id",
            "created_at"
    };

    protected CrisisMainDAO(Context context) {
        super(context);
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Crisis getTableObjectFromAResultSet(Cursor resultSet) {
        Crisis crisis = new Crisis();

        // Columns are found by name, not by position, so the projection order can change without
        // touching this mapping.
        crisis.set_id(resultSet.getInt(resultSet.getColumnIndex("_id")));
        crisis.setCrisisId(resultSet.getInt(resultSet.getColumnIndex("crisis_id")));
        crisis.setBusinessId(resultSet.getLong(resultSet.getColumnIndex("business_id")));
        crisis.setCrisisName(resultSet.getString(resultSet.getColumnIndex("crisis_name")));
        crisis.setCrisisDescription(resultSet.getString(resultSet.getColumnIndex("crisis_description")));
        crisis.setCrisisStatusId(resultSet.getInt(resultSet.getColumnIndex("crisis_status_id")));
        crisis.setCreatedAt(resultSet.getString(resultSet.getColumnIndex("created_at")));

        return crisis;
    }

    @Override
    protected ContentValues fillADBObject(Crisis object) {

        ContentValues values = new ContentValues();

        // The _id column is not put, so these values never set the local row id.
        values.put("crisis_id", object.getCrisisId());
        values.put("business_id", object.getBusinessId());
        values.put("crisis_name", object.getCrisisName());
        values.put("crisis_description", object.getCrisisDescription());
        values.put("crisis_status_id", object.getCrisisStatusId());
        values.put("created_at", object.getCreatedAt());
        return values;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static CrisisMainDAO getInstance(Context context) {
        if (DAO == null) {
            DAO =  new CrisisMainDAO(context);
        }
        return DAO;
    }

    @Override
    protected String getTableName() {
        return "reaxium_crisis";
    }

    public Crisis getCrisisByBusinessId(long businessId){
        Crisis crisis = null;
        Cursor cursor = null;

        try {
            // Gets the data repository in read mode
            database = dbHelper.getReadableDatabase();

            // gets projection
            String[] lcProjection = getProjection();

            // Which where clause are we going to use
            String where = "business_id=?";

            //Specify the value used to filter
            String[] selectionArgs = {"" + businessId};

            // The business id is bound through the ? placeholder rather than written into the SQL
            // text, and it is passed as a decimal string such as "42".
            cursor = database.query(
                    "reaxium_crisis",                 // The table to query
                    lcProjection,                     // The columns to return
                    where,                            // The columns for the WHERE clause
                    selectionArgs,                    // The values for the WHERE clause
                    null,                             // don't group the rows
                    null,                             // don't filter by row groups
                    null                              // The sort order
            );

            // Only the first matching row is used; with no rows, or on any exception caught below,
            // the method returns null.
            if (cursor.moveToFirst()) // valid data
                crisis = getTableObjectFromAResultSet(cursor);
        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving user information from the device db", ex);
        } finally {
            // Closing in finally releases the cursor on both the success path and the failure
            // path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return crisis;

    }
}
