/*
 * Keeps the bus's local log of boarding and alighting events and tracks whether each one has
 * reached the server. Rows come in through insertUserAccessInABus (mapped by fillADBObject) or
 * insertPassengerAccess, and both write registered_in_cloud as 0. getAllAccessOutOfSync then
 * returns the unsynced rows in row-id order. After an upload, markAsRegisteredInCloudAsBulk,
 * updatePassengersAccessAsSynced or markAsRegisteredInCloud set the flag to 1. The other queries
 * derive who is aboard, each user's last access, per-stop counts and flagged users, mostly scoped
 * by route and trace id, through one static instance and the inherited database field.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.AccessControlContract.AccessControlTable;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.PassengerAccess;
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to access_control, the accesses (IN / OUT) of the users in the bus. A row is kept
 * unsynced (registered_in_cloud 0) until the server has it.
 */
public class AccessControlDAO extends ReaxiumDAO<AccessControl> {

    /**
     * Created lazily by getInstance and reused afterwards, so only the context of the first call
     * is kept.
     */
    private static AccessControlDAO DAO;

    /**
     * Situations of the accesses recorded far from any access spot of the route.
     */
    private static final String FAR_SITUATIONS = AccessSituation.FAR_FROM_ANY_ACCESS_SPOT.getSituationId() + ","
            + AccessSituation.FAR_WRONG_ROUTE.getSituationId() + ","
            + AccessSituation.FAR_WRONG_STOP.getSituationId() + ","
            + AccessSituation.FAR_MANUAL_ACCESS.getSituationId() + ","
            + AccessSituation.FAR_MANUAL_ACCESS_WRONG_ROUTE.getSituationId() + ","
            + AccessSituation.FAR_MANUAL_ACCESS_WRONG_STOP.getSituationId() + ","
            + AccessSituation.FAR_BARCODE_ACCESS.getSituationId() + ","
            + AccessSituation.FAR_BARCODE_ACCESS_WRONG_ROUTE.getSituationId() + ","
            + AccessSituation.FAR_BARCODE_ACCESS_WRONG_STOP.getSituationId();

    /**
     * Columns returned by getProjection for the inherited queries. last_access is not among them,
     * and getTableObjectFromAResultSet reads only columns that appear in this list.
     */
    private final String[] projection = {
            AccessControlTable._ID,
            AccessControlTable.COLUMN_USER_ID,
            AccessControlTable.COLUMN_USER_ACCESS_TYPE,
            AccessControlTable.COLUMN_ACCESS_DATE,
            AccessControlTable.COLUMN_ROUTE_ID,
            AccessControlTable.COLUMN_STOP_ID,
            AccessControlTable.COLUMN_STOP_ID_BY_DISTANCE,
            AccessControlTable.COLUMN_TRACE_ID,
            AccessControlTable.COLUMN_BUS_INFO,
            AccessControlTable.COLUMN_REGISTERED_IN_CLOUD,
            AccessControlTable.COLUMN_ACCESS_SITUATION_ID,
            AccessControlTable.COLUMN_LATITUDE,
            AccessControlTable.COLUMN_LONGITUDE,
            AccessControlTable.COLUMN_DEVICE_ID,
            AccessControlTable.COLUMN_ACCESS_TYPE
    };

    /**
     * Protected so that callers go through getInstance instead of building their own instance.
     */
    protected AccessControlDAO(Context context) {
        super(context);
    }

    //***************************************************************************************

    public static AccessControlDAO getInstance(Context context) {
        // Only the first call builds the DAO; any later call returns that same object and ignores
        // the context it is given.
        if (DAO == null) {
            DAO = new AccessControlDAO(context);
        }
        return DAO;
    }

    //***************************************************************************************

    @Override
    protected String[] getProjection() {
        return projection;
    }

    //***************************************************************************************

    @Override
    protected String getTableName() {
        return AccessControlTable.TABLE_NAME;
    }

    //***************************************************************************************

    @Override
    protected AccessControl getTableObjectFromAResultSet(Cursor resultSet) {
        // Builds an AccessControl from the cursor's current row by looking each column up by name,
        // so it works with the SELECT * queries below. The row id, registered_in_cloud and
        // last_access are not copied into the object.
        AccessControl accessControl = new AccessControl();
        // Nullable ids go through getLongOrNull so that a SQL NULL stays null instead of becoming
        // whatever getLong returns for NULL.
        accessControl.setUserId(getLongOrNull(resultSet, AccessControlTable.COLUMN_USER_ID));
        accessControl.setUserAccessType(resultSet.getString(resultSet.getColumnIndex(AccessControlTable.COLUMN_USER_ACCESS_TYPE)));
        accessControl.setAccessDate(resultSet.getLong(resultSet.getColumnIndex(AccessControlTable.COLUMN_ACCESS_DATE)));
        accessControl.setRouteId(resultSet.getLong(resultSet.getColumnIndex(AccessControlTable.COLUMN_ROUTE_ID)));
        accessControl.setStopId(getLongOrNull(resultSet, AccessControlTable.COLUMN_STOP_ID));
        accessControl.setStopIdByDistance(getLongOrNull(resultSet, AccessControlTable.COLUMN_STOP_ID_BY_DISTANCE));
        accessControl.setTraceId(resultSet.getString(resultSet.getColumnIndex(AccessControlTable.COLUMN_TRACE_ID)));
        accessControl.setBusInfo(resultSet.getString(resultSet.getColumnIndex(AccessControlTable.COLUMN_BUS_INFO)));
        accessControl.setAccessSituationId(resultSet.getInt(resultSet.getColumnIndex(AccessControlTable.COLUMN_ACCESS_SITUATION_ID)));
        // Coordinates are written as text by the insert methods, e.g. "10.4806", and read back as
        // doubles through the cursor's conversion.
        accessControl.setLatitude(resultSet.getDouble(resultSet.getColumnIndex(AccessControlTable.COLUMN_LATITUDE)));
        accessControl.setLongitude(resultSet.getDouble(resultSet.getColumnIndex(AccessControlTable.COLUMN_LONGITUDE)));
        accessControl.setDeviceId(getLongOrNull(resultSet, AccessControlTable.COLUMN_DEVICE_ID));
        accessControl.setAccessType(resultSet.getString(resultSet.getColumnIndex(AccessControlTable.COLUMN_ACCESS_TYPE)));
        return accessControl;
    }

    //***************************************************************************************

    @Override
    protected ContentValues fillADBObject(AccessControl accessControl) {
        // Maps an AccessControl to column values for an insert. _ID is left out so the database
        // assigns it, and last_access is never written.
        ContentValues values = new ContentValues();
        values.put(AccessControlTable.COLUMN_USER_ID, accessControl.getUserId());
        values.put(AccessControlTable.COLUMN_USER_ACCESS_TYPE, accessControl.getUserAccessType());
        values.put(AccessControlTable.COLUMN_ACCESS_DATE, accessControl.getAccessDate());
        values.put(AccessControlTable.COLUMN_ROUTE_ID, accessControl.getRouteId());
        values.put(AccessControlTable.COLUMN_STOP_ID, accessControl.getStopId());
        values.put(AccessControlTable.COLUMN_STOP_ID_BY_DISTANCE, accessControl.getStopIdByDistance());
        values.put(AccessControlTable.COLUMN_TRACE_ID, accessControl.getTraceId());
        values.put(AccessControlTable.COLUMN_BUS_INFO, accessControl.getBusInfo());
        // Forced to 0 whatever the object holds, so getAllAccessOutOfSync picks the row up until
        // one of the mark methods sets it to 1.
        values.put(AccessControlTable.COLUMN_REGISTERED_IN_CLOUD, 0);
        values.put(AccessControlTable.COLUMN_ACCESS_SITUATION_ID, accessControl.getAccessSituationId());
        // String.valueOf turns a latitude of 10.4806 into "10.4806" for storage.
        values.put(AccessControlTable.COLUMN_LATITUDE, String.valueOf(accessControl.getLatitude()));
        values.put(AccessControlTable.COLUMN_LONGITUDE, String.valueOf(accessControl.getLongitude()));
        values.put(AccessControlTable.COLUMN_DEVICE_ID, accessControl.getDeviceId());
        values.put(AccessControlTable.COLUMN_ACCESS_TYPE, accessControl.getAccessType());
        return values;
    }

    //***************************************************************************************

    /**
     * Stores an access of a user in the bus, not yet registered in the cloud.
     *
     * @return the row id, -1 if the insert fails
     */
    public long insertUserAccessInABus(AccessControl accessControl) {
        return insertOne(accessControl);
    }

    //***************************************************************************************

    /**
     * Stores a passenger access (drop off all), not yet registered in the cloud. The traffic type
     * 1 / 2 is stored as IN / OUT.
     *
     * @return the row id, -1 if the insert fails
     */
    public long insertPassengerAccess(PassengerAccess passengerAccess) {
        // Stays -1 when an exception is thrown before or during the insert; SQLiteDatabase.insert
        // also returns -1 on its own when the insert fails.
        long insertedId = -1L;
        try {
            // Values are built here rather than through fillADBObject because the source is a
            // PassengerAccess: the credential comes from getAccessTypeName and the traffic
            // direction is a numeric id.
            ContentValues values = new ContentValues();
            values.put(AccessControlTable.COLUMN_USER_ID, passengerAccess.getUserId());
            values.put(AccessControlTable.COLUMN_USER_ACCESS_TYPE, passengerAccess.getAccessTypeName());
            values.put(AccessControlTable.COLUMN_ACCESS_DATE, passengerAccess.getAccessDate());
            values.put(AccessControlTable.COLUMN_ROUTE_ID, passengerAccess.getRouteId());
            values.put(AccessControlTable.COLUMN_STOP_ID, passengerAccess.getStopId());
            values.put(AccessControlTable.COLUMN_STOP_ID_BY_DISTANCE, passengerAccess.getStopIdByDistance());
            values.put(AccessControlTable.COLUMN_TRACE_ID, passengerAccess.getTraceId());
            values.put(AccessControlTable.COLUMN_BUS_INFO, passengerAccess.getBusInfo());
            values.put(AccessControlTable.COLUMN_REGISTERED_IN_CLOUD, 0);
            values.put(AccessControlTable.COLUMN_ACCESS_SITUATION_ID, passengerAccess.getAccessSituationId());
            values.put(AccessControlTable.COLUMN_LATITUDE, String.valueOf(passengerAccess.getLatitude()));
            values.put(AccessControlTable.COLUMN_LONGITUDE, String.valueOf(passengerAccess.getLongitude()));
            values.put(AccessControlTable.COLUMN_DEVICE_ID, passengerAccess.getDeviceId());
            // The numeric traffic type becomes its name through trafficTypeName, so a null or
            // unknown id is stored as OUT.
            values.put(AccessControlTable.COLUMN_ACCESS_TYPE, trafficTypeName(passengerAccess.getTrafficType()));
            // Assigns the inherited database field, which the other methods of this DAO also use.
            database = dbHelper.getWritableDatabase();
            insertedId = database.insert(getTableName(), null, values);
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller can only tell something failed
            // from the -1 return.
            Log.e(TAG, "Error inserting the passenger access", e);
        }
        return insertedId;
    }

    //***************************************************************************************

    /**
     * Marks the passenger accesses (by their local row id) as registered in the cloud.
     */
    public void updatePassengersAccessAsSynced(List<PassengerAccess> passengerAccessList) {
        // A null list does nothing, and an empty list simply skips the loop.
        if (passengerAccessList == null) {
            return;
        }
        for (PassengerAccess passengerAccess : passengerAccessList) {
            // Entries without a local row id are skipped, since markAsRegisteredInCloud matches on
            // _ID only.
            if (passengerAccess.getIdInLocalDataBase() != null) {
                // One separate update per entry, with no shared transaction, unlike
                // markAsRegisteredInCloudAsBulk.
                markAsRegisteredInCloud(passengerAccess.getIdInLocalDataBase());
            }
        }
    }

    //***************************************************************************************

    /**
     * Marks the access with the row id as registered in the cloud.
     */
    public void markAsRegisteredInCloud(long id) {
        ContentValues values = new ContentValues();
        values.put(AccessControlTable.COLUMN_REGISTERED_IN_CLOUD, 1);
        // Matches on _ID alone, so an id that does not exist updates no row and raises no error.
        update(values, new String[]{AccessControlTable._ID}, new String[]{String.valueOf(id)});
    }

    //***************************************************************************************

    /**
     * Marks the accesses of the list (returned by getAllAccessOutOfSync) as registered in the
     * cloud. An access is identified by its user, trace and access date.
     */
    public void markAsRegisteredInCloudAsBulk(List<AccessControl> outOfSyncList) {
        // Returns before opening the database or starting a transaction when there is nothing to
        // mark.
        if (outOfSyncList == null || outOfSyncList.isEmpty()) {
            return;
        }
        try {
            database = dbHelper.getWritableDatabase();
            // All the updates run in one transaction: if any of them throws,
            // setTransactionSuccessful is never reached and endTransaction rolls every change
            // back.
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(AccessControlTable.COLUMN_REGISTERED_IN_CLOUD, 1);
            // A row is matched by user, trace and access date because the objects from
            // getAllAccessOutOfSync carry no row id. Every row that shares all three values is
            // marked.
            String where = AccessControlTable.COLUMN_USER_ID + "=? AND " + AccessControlTable.COLUMN_TRACE_ID + "=? AND "
                    + AccessControlTable.COLUMN_ACCESS_DATE + "=?";
            // A separate condition is needed because "user_id=?" never matches a NULL user in SQL;
            // only IS NULL finds those rows.
            String whereNullUser = AccessControlTable.COLUMN_USER_ID + " IS NULL AND " + AccessControlTable.COLUMN_TRACE_ID + "=? AND "
                    + AccessControlTable.COLUMN_ACCESS_DATE + "=?";
            for (AccessControl accessControl : outOfSyncList) {
                if (accessControl.getUserId() == null) {
                    database.update(getTableName(), values, whereNullUser,
                            new String[]{accessControl.getTraceId(), String.valueOf(accessControl.getAccessDate())});
                } else {
                    database.update(getTableName(), values, where,
                            new String[]{String.valueOf(accessControl.getUserId()), accessControl.getTraceId(), String.valueOf(accessControl.getAccessDate())});
                }
            }
            // Commits the flags; without this call, endTransaction in the finally block would
            // discard them.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error marking the accesses as registered in cloud", e);
        } finally {
            // Ends the transaction only if one is open on this thread, which covers the case where
            // the failure came before beginTransaction.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    //***************************************************************************************

    /**
     * The accesses not yet registered in the cloud, oldest first.
     */
    public List<AccessControl> getAllAccessOutOfSync() {
        // Reads every column of each unsynced row. _ID follows insertion order, so the upload sees
        // accesses in the order they were recorded; the empty argument array matches a query with
        // no placeholders.
        return executeQueryRaw("SELECT * FROM " + getTableName() + " WHERE " + AccessControlTable.COLUMN_REGISTERED_IN_CLOUD + " = 0 ORDER BY "
                + AccessControlTable._ID, new String[]{});
    }

    //***************************************************************************************

    public void deleteAllValuesFromAccessControlTable() {
        // Removes every access, synced or not.
        deleteAllValues();
    }

    //***************************************************************************************

    /**
     * The last access of the user on the route in the run, or null.
     */
    public AccessControl getLastAccess(String userId, long routeId, String traceId) {
        // Takes the newest matching row by _ID, so among several accesses of user 7 on the same
        // route and run, the most recently inserted one is returned.
        List<AccessControl> accesses = executeQueryRaw("SELECT * FROM " + getTableName() + " WHERE "
                        + AccessControlTable.COLUMN_USER_ID + "=? AND " + AccessControlTable.COLUMN_ROUTE_ID + "=? AND "
                        + AccessControlTable.COLUMN_TRACE_ID + "=? ORDER BY " + AccessControlTable._ID + " DESC LIMIT 1",
                new String[]{userId, String.valueOf(routeId), traceId});
        // No matching access yields null rather than an empty object.
        return accesses.isEmpty() ? null : accesses.get(0);
    }

    //***************************************************************************************

    /**
     * The users aboard on the route in the run: for each user whose last access is IN, that
     * access.
     */
    public List<AccessControl> getWhoIsInTheRoute(long routeId, String traceId) {
        // The subquery takes, for each user on this route and run, the highest _ID, which is that
        // user's latest access. The outer query keeps only those latest rows whose access_type is
        // IN. Example: user 7 has rows 10 IN and 15 OUT, so row 15 is the latest and is dropped;
        // user 9 has only row 12 IN, so row 12 is kept. Rows with a NULL user are excluded before
        // grouping.
        return executeQueryRaw("SELECT * FROM " + getTableName() + " WHERE " + AccessControlTable._ID + " IN (SELECT MAX("
                        + AccessControlTable._ID + ") FROM " + getTableName() + " WHERE " + AccessControlTable.COLUMN_ROUTE_ID + "=? AND "
                        + AccessControlTable.COLUMN_TRACE_ID + "=? AND " + AccessControlTable.COLUMN_USER_ID + " IS NOT NULL GROUP BY "
                        + AccessControlTable.COLUMN_USER_ID + ") AND " + AccessControlTable.COLUMN_ACCESS_TYPE + "=? ORDER BY " + AccessControlTable._ID,
                new String[]{String.valueOf(routeId), traceId, TrafficType.IN.getTrafficTypeName()});
    }

    //***************************************************************************************

    /**
     * The ids of the users aboard on the route and run of the bus status.
     */
    public List<Long> getUsersIdsINTheRoute(BusStatus busStatus) {
        List<Long> usersIds = new ArrayList<>();
        // With no status or no route id there is nothing to look up, and an empty list is
        // returned.
        if (busStatus == null || busStatus.getRouteId() == null) {
            return usersIds;
        }
        // The subquery groups by user, so each user id appears at most once, in row-id order.
        for (AccessControl accessControl : getWhoIsInTheRoute(busStatus.getRouteId(), busStatus.getTraceId())) {
            usersIds.add(accessControl.getUserId());
        }
        return usersIds;
    }

    //***************************************************************************************

    /**
     * Number of accesses of the run recorded at the stop (by distance) and not far from an access
     * spot.
     */
    public long getAccessCountByStopThatWereNotFarFromAnAccessStop(String traceId, String stopId) {
        long count = 0;
        Cursor cursor = null;
        try {
            // The FAR ids are joined into the SQL as literals from the enum, while trace and stop
            // are bound. A row whose situation is NULL makes NOT IN yield NULL, so that row is not
            // counted; a NULL stop_id_by_distance never matches either.
            cursor = executeSimpleQuery("SELECT COUNT(*) FROM " + getTableName() + " WHERE " + AccessControlTable.COLUMN_TRACE_ID + "=? AND "
                    + AccessControlTable.COLUMN_STOP_ID_BY_DISTANCE + "=? AND " + AccessControlTable.COLUMN_ACCESS_SITUATION_ID
                    + " NOT IN (" + FAR_SITUATIONS + ")", new String[]{traceId, stopId});
            // COUNT(*) returns exactly one row; the guard keeps 0 if no cursor came back.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } finally {
            // The cursor is closed even when the query throws; there is no catch, so the exception
            // still reaches the caller.
            closeTheResultSet(cursor);
        }
        return count;
    }

    //***************************************************************************************

    /**
     * The row ids of the accesses of the run tied to the stop, by route or by distance.
     */
    public List<Long> getAllAccessRelatedToAnStop(long stopId, String traceId) {
        List<Long> accessIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The OR sits inside parentheses so the trace filter applies to both stop columns. A
            // row that matches on both columns is still returned once.
            cursor = executeSimpleQuery("SELECT " + AccessControlTable._ID + " FROM " + getTableName() + " WHERE "
                    + AccessControlTable.COLUMN_TRACE_ID + "=? AND (" + AccessControlTable.COLUMN_STOP_ID + "=? OR "
                    + AccessControlTable.COLUMN_STOP_ID_BY_DISTANCE + "=?)", new String[]{traceId, String.valueOf(stopId), String.valueOf(stopId)});
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                accessIds.add(cursor.getLong(0));
            }
        } finally {
            closeTheResultSet(cursor);
        }
        return accessIds;
    }

    //***************************************************************************************

    /**
     * Number of users of the run with a flagged access (any situation but the regular one).
     */
    public int getFlaggedAccessCount(String traceId) {
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts distinct users, not accesses: user 5 with two flagged accesses plus user 8
            // with one gives 2. NULL users are ignored by COUNT DISTINCT, and a NULL situation
            // fails the <> test.
            cursor = executeSimpleQuery("SELECT COUNT(DISTINCT " + AccessControlTable.COLUMN_USER_ID + ") FROM " + getTableName() + " WHERE "
                    + AccessControlTable.COLUMN_TRACE_ID + "=? AND " + AccessControlTable.COLUMN_ACCESS_SITUATION_ID + "<>?",
                    new String[]{traceId, String.valueOf(AccessSituation.REGULAR_SITUATION.getSituationId())});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            closeTheResultSet(cursor);
        }
        return count;
    }

    //***************************************************************************************

    /**
     * The users who boarded in the run, by user id, with their last IN access.
     */
    public Map<Long, AccessControl> getStudentsWhoWereOnBoard(String traceId) {
        // A LinkedHashMap keeps users in the order of their first IN. A later IN of the same user
        // replaces the value without moving the key, so user 3 with IN rows 4 and 20 stays in row
        // 4's position but holds row 20.
        Map<Long, AccessControl> studentsOnBoard = new LinkedHashMap<>();
        List<AccessControl> accesses = executeQueryRaw("SELECT * FROM " + getTableName() + " WHERE " + AccessControlTable.COLUMN_TRACE_ID
                        + "=? AND " + AccessControlTable.COLUMN_ACCESS_TYPE + "=? AND " + AccessControlTable.COLUMN_USER_ID + " IS NOT NULL ORDER BY "
                        + AccessControlTable._ID,
                new String[]{traceId, TrafficType.IN.getTrafficTypeName()});
        for (AccessControl accessControl : accesses) {
            studentsOnBoard.put(accessControl.getUserId(), accessControl);
        }
        return studentsOnBoard;
    }

    //***************************************************************************************

    private static String trafficTypeName(Integer trafficTypeId) {
        // The null check comes first so the comparison never touches a null. Any other id,
        // including an unknown one, falls through to OUT.
        if (trafficTypeId != null && trafficTypeId == TrafficType.IN.getTrafficTypeId()) {
            return TrafficType.IN.getTrafficTypeName();
        }
        return TrafficType.OUT.getTrafficTypeName();
    }

    //***************************************************************************************

    private static Long getLongOrNull(Cursor cursor, String column) {
        // Returns null for a SQL NULL and the stored number otherwise, e.g. a device_id of 12
        // comes back as 12L.
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
