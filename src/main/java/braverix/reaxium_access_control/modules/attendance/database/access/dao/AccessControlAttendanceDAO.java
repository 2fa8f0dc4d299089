/*
 * Reads and writes attendance access records in the access_control_attendance table. It builds on
 * ReaxiumDAO for generic insert, query and update, and supplies the table name, the projection and
 * the row-to-object and object-to-row mappings. Each new access goes through insertUserAccess,
 * which first clears the last_access flag on the user's earlier rows for the same trace and then
 * inserts the new row with last_access set to 1. Lookups filtered on last_access = 1 therefore see
 * only the newest access per user and trace. New rows start with registered_in_cloud 0, and
 * markAsRegisteredInCloud sets it to 1 by row id.
 */
package braverix.reaxium_access_control.modules.attendance.database.access.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.attendance.database.access.contract.AccessControlAttendanceContract;
import braverix.reaxium_access_control.modules.attendance.model.AccessControlAttendance;

import java.util.List;

public class AccessControlAttendanceDAO extends ReaxiumDAO<AccessControlAttendance> {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AccessControlAttendanceDAO DAO;

    protected AccessControlAttendanceDAO(Context context){
        super(context);
    }

    /**
     * Returns the shared DAO. The context passed on the first call is the one the instance keeps,
     * and contexts passed on later calls are ignored.
     */
    public static AccessControlAttendanceDAO getInstance(Context context) {
        if(DAO == null){
            DAO = new AccessControlAttendanceDAO(context);
        }
        return DAO;
    }

    /**
     * Columns fetched by every query that uses getProjection. getTableObjectFromAResultSet looks
     * each column up by name in the cursor, so every column it reads must stay in this list.
     */
    private final String[] projection = {AccessControlAttendanceContract.AccessControlAttendanceTable._ID,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ID,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_TYPE,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACTIVITY_ID,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_PLACE_ID,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACCESS_TYPE,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_REGISTERED_IN_CLOUD,
            AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_LAST_ACCESS};

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected String getTableName() {
        return AccessControlAttendanceContract.AccessControlAttendanceTable.TABLE_NAME;
    }

    @Override
    protected AccessControlAttendance getTableObjectFromAResultSet(Cursor resultSet) {
        AccessControlAttendance accessControlAttendance = new AccessControlAttendance();

        // Each column index is resolved by name, so the cursor's column order does not matter.
        accessControlAttendance.set_ID(resultSet.getLong(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable._ID)));
        accessControlAttendance.setUserId(resultSet.getLong(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ID)));
        accessControlAttendance.setUserAccessType(resultSet.getString(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_TYPE)));
        accessControlAttendance.setAccessDate(resultSet.getLong(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE)));
        accessControlAttendance.setTraceId(resultSet.getString(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID)));
        accessControlAttendance.setActivityId(resultSet.getLong(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACTIVITY_ID)));
        // Stored as an integer; any non-zero value maps to true.
        accessControlAttendance.setOnTheCloud(resultSet.getInt(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_REGISTERED_IN_CLOUD)) != 0);
        accessControlAttendance.setAccessType(resultSet.getString(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACCESS_TYPE)));
        accessControlAttendance.setPlaceId(resultSet.getInt(resultSet.getColumnIndex(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_PLACE_ID)));

        return accessControlAttendance;
    }

    @Override
    protected ContentValues fillADBObject(AccessControlAttendance accessControlAttendance) {

        // _ID is not put, so the row id is never taken from the object. The two flags are fixed
        // rather than copied: every row written through this mapping starts as not registered in
        // the cloud (0) and as the latest access (1), whatever the object's own onTheCloud value
        // is.
        ContentValues values = new ContentValues();
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ID, accessControlAttendance.getUserId());
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_TYPE, accessControlAttendance.getUserAccessType());
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE, accessControlAttendance.getAccessDate());
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID, accessControlAttendance.getTraceId());
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACTIVITY_ID, accessControlAttendance.getActivityId());
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACCESS_TYPE, accessControlAttendance.getAccessType());
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_REGISTERED_IN_CLOUD, 0); // false
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_LAST_ACCESS, 1); // true
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_PLACE_ID, accessControlAttendance.getPlaceId());

        return values;
    }

    /**
     * Returns the new row id from insertOne, or 0 when the access is null and nothing is written.
     */
    public Long insertUserAccess(final AccessControlAttendance accessControlAttendance){

        Long rowId = 0L;

        if (accessControlAttendance != null){
            // The clear must run before the insert. The update matches every row for this user and
            // trace, so running it afterwards would also reset the new row's last_access to 0, and
            // getLastAccess would then find nothing.
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            clearTheLastRecord(db, accessControlAttendance.getUserId(), accessControlAttendance.getTraceId());
            rowId = insertOne(accessControlAttendance);
            Log.d(TAG, "Access created: " + accessControlAttendance.getAccessType() + " " + rowId);
        }else{
            Log.e(TAG, "Access en null no se puede registrar en sistema");
        }
        
        return rowId;
    }

    /**
     * Permite actualizar el valor de last_access a cero (0) para que en la siguiente iteración el registro
     * sea considerado como el último
     */
    public Integer clearTheLastRecord(SQLiteDatabase db, long userId, String traceId){

        // Stays null when the update throws, because the exception is caught and logged here
        // instead of being passed on; callers then get null rather than a row count.
        Integer rowsAffected = null;

        try{
            ContentValues values = new ContentValues();
            values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_LAST_ACCESS, 0);

            // Rows of this user and trace
            String selection = AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ID + "=?" +
                    " and " + AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID + "=?";

            // selectionArgs only takes strings, so the long userId is converted to text before
            // binding to the ? placeholders.
            String[] selectionArgs = { "" + userId, traceId };

            // The filter does not look at last_access. For example, if user 5 has three rows on
            // trace T and only the newest is flagged, all three are set to 0 and rowsAffected is
            // 3.
            rowsAffected = db.update(
                    AccessControlAttendanceContract.AccessControlAttendanceTable.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);

            Log.d(TAG, "user access updated successfully,  number of rows affected: " + rowsAffected);

        }catch (Exception e){
            Log.e(TAG, "Error inserting the access action of a user", e);
        }

        return rowsAffected;
    }

    /**
     * Retorna el último acceso del usuario para un trace específico
     */
    public AccessControlAttendance getLastAccess(final String userId, final String traceId){

        AccessControlAttendance response = null;

        // Each column is paired with the value at the same index in whereValues, selecting this
        // user's rows on the trace that are still flagged as the latest access. Sorting by
        // access_date descending means the most recent flagged row is returned if more than one
        // exists; with no match the result stays null.
        String[] where = { AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ID,
                AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID,
                AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_LAST_ACCESS};

        String[] whereValues = { userId, traceId, "1"};

        // How you want the results sorted in the resulting cursor
        String sortOrder = AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE + " desc";

        List<AccessControlAttendance> accessControlAttendances =  getBySelectedColumns(where, whereValues, null, null, sortOrder);

        if (!accessControlAttendances.isEmpty()){
            response = accessControlAttendances.get(0);
        }

        return response;
    }

    public List<AccessControlAttendance> getAllAccessInByTraceId(final String traceId){
        // Combines the trace with access_type "IN" and last_access 1. Only each user's latest row
        // on a trace is flagged, so the result lists users whose most recent access on this trace
        // has type IN, newest first.
        String[] where = { AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID,
                AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_ACCESS_TYPE,
                AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_LAST_ACCESS};

        String[] whereValues = { traceId, "IN", "1"};

        // How you want the results sorted in the resulting cursor
        String sortOrder = AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE + " desc";

        return getBySelectedColumns(where, whereValues, null, null, sortOrder);
    }

    public List<AccessControlAttendance> getAllAccessByTraceId(final String traceId){
        // No flag or type filter is applied here. Every stored access for the trace is returned,
        // including rows superseded by later ones, with the newest access_date first.
        String[] where = { AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_TRACE_ID};

        String[] whereValues = { traceId};

        // How you want the results sorted in the resulting cursor
        String sortOrder = AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_NAME_USER_ACCESS_DATE + " desc";

        return getBySelectedColumns(where, whereValues, null, null, sortOrder);
    }

    public Long markAsRegisteredInCloud(final String _id){

        // Only registered_in_cloud changes; last_access and the other columns are left as they
        // are. Matching on _ID, the primary key, targets at most one row.
        ContentValues values = new ContentValues();
        values.put(AccessControlAttendanceContract.AccessControlAttendanceTable.COLUMN_REGISTERED_IN_CLOUD, 1);

        // Which row to update, based on the ID
        String[] where = { AccessControlAttendanceContract.AccessControlAttendanceTable._ID};
        String[] whereValues = {_id};

        Long rowsAffected = update(values, where, whereValues);
        Log.v(TAG, "user access inserted successfully,  number of rows affected: " + rowsAffected);

        return rowsAffected;
    }

}
