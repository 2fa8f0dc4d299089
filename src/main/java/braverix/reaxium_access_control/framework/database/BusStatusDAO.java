package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.BusStatusContract.BusStatusTable;
import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.ReaxiumLatLng;

import java.util.List;

/**
 * Access to bus_status: one row per route being run, with its next stop (by route order and by
 * distance), whether the bus is close to it and how many users are aboard.
 */
public class BusStatusDAO extends ReaxiumDAO<BusStatus> {

    private static BusStatusDAO DAO;

    private final String[] projection = {
            BusStatusTable._ID,
            BusStatusTable.COLUMN_ROUTE_ID,
            BusStatusTable.COLUMN_NEXT_STOP,
            BusStatusTable.COLUMN_NEXT_STOP_BY_DISTANCE,
            BusStatusTable.COLUMN_NEXT_STOP_RADIO_DISTANCE,
            BusStatusTable.COLUMN_NEXT_STOP_RADIO_ANGLE,
            BusStatusTable.COLUMN_TRACE_ID,
            BusStatusTable.COLUMN_NEXT_STOP_RADIO_LONGITUDE,
            BusStatusTable.COLUMN_NEXT_STOP_RADIO_LATITUDE,
            BusStatusTable.COLUMN_CLOSE_TO_STOP,
            BusStatusTable.COLUMN_COUNT_USERS_ABOARD
    };

    protected BusStatusDAO(Context context) {
        super(context);
    }

    //***************************************************************************************

    public static BusStatusDAO getInstance(Context context) {
        if (DAO == null) {
            DAO = new BusStatusDAO(context);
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
        return BusStatusTable.TABLE_NAME;
    }

    //***************************************************************************************

    @Override
    protected BusStatus getTableObjectFromAResultSet(Cursor resultSet) {
        BusStatus busStatus = new BusStatus();
        busStatus.setRouteId(resultSet.getLong(resultSet.getColumnIndex(BusStatusTable.COLUMN_ROUTE_ID)));
        busStatus.setStopOrder(resultSet.getInt(resultSet.getColumnIndex(BusStatusTable.COLUMN_NEXT_STOP)));
        busStatus.setStopOrderByDistance(resultSet.getInt(resultSet.getColumnIndex(BusStatusTable.COLUMN_NEXT_STOP_BY_DISTANCE)));
        busStatus.setTraceId(resultSet.getString(resultSet.getColumnIndex(BusStatusTable.COLUMN_TRACE_ID)));
        busStatus.setUserCount(resultSet.getInt(resultSet.getColumnIndex(BusStatusTable.COLUMN_COUNT_USERS_ABOARD)));
        busStatus.setTheStopClose(resultSet.getInt(resultSet.getColumnIndex(BusStatusTable.COLUMN_CLOSE_TO_STOP)) == 1);

        ReaxiumLatLng reaxiumLatLng = new ReaxiumLatLng();
        reaxiumLatLng.setRadio(resultSet.getInt(resultSet.getColumnIndex(BusStatusTable.COLUMN_NEXT_STOP_RADIO_DISTANCE)));
        reaxiumLatLng.setAngle(resultSet.getInt(resultSet.getColumnIndex(BusStatusTable.COLUMN_NEXT_STOP_RADIO_ANGLE)));
        reaxiumLatLng.setLatitude(resultSet.getDouble(resultSet.getColumnIndex(BusStatusTable.COLUMN_NEXT_STOP_RADIO_LATITUDE)));
        reaxiumLatLng.setLongitude(resultSet.getDouble(resultSet.getColumnIndex(BusStatusTable.COLUMN_NEXT_STOP_RADIO_LONGITUDE)));
        busStatus.setReaxiumLatLng(reaxiumLatLng);
        return busStatus;
    }

    //***************************************************************************************

    @Override
    protected ContentValues fillADBObject(BusStatus busStatus) {
        ContentValues values = new ContentValues();
        values.put(BusStatusTable.COLUMN_ROUTE_ID, busStatus.getRouteId());
        values.put(BusStatusTable.COLUMN_NEXT_STOP, busStatus.getStopOrder());
        values.put(BusStatusTable.COLUMN_NEXT_STOP_BY_DISTANCE, busStatus.getStopOrderByDistance());
        values.put(BusStatusTable.COLUMN_TRACE_ID, busStatus.getTraceId());
        values.put(BusStatusTable.COLUMN_CLOSE_TO_STOP, busStatus.isTheStopClose() ? 1 : 0);
        values.put(BusStatusTable.COLUMN_COUNT_USERS_ABOARD, busStatus.getUserCount());
        putTheStopPoint(values, busStatus.getReaxiumLatLng());
        return values;
    }

    //***************************************************************************************

    /**
     * The status of the route run last started, or null when no route is being run.
     */
    public BusStatus getBusStatus() {
        return getLastInsertedByFieldOrder(BusStatusTable._ID + " DESC");
    }

    //***************************************************************************************

    /**
     * The status of the route, or null when it is not being run.
     */
    public BusStatus getBusStatus(long routeId) {
        return first(getBySelectedColumns(new String[]{BusStatusTable.COLUMN_ROUTE_ID}, new String[]{String.valueOf(routeId)},
                null, null, BusStatusTable._ID + " DESC", "1"));
    }

    //***************************************************************************************

    /**
     * The status of a route of the run with the trace id, or null.
     */
    public BusStatus getBusStatusByTraceID(String traceId) {
        return first(getBySelectedColumns(new String[]{BusStatusTable.COLUMN_TRACE_ID}, new String[]{traceId},
                null, null, BusStatusTable._ID + " DESC", "1"));
    }

    //***************************************************************************************

    /**
     * Starts the status of a route run: the first stop is the next one, nobody is aboard. A
     * status left by an earlier run of the route is replaced.
     */
    public void initBusRoute(long routeId, Integer firstStopOrder, String traceId) {
        deleteRecordsOfTheRoute(routeId);
        BusStatus busStatus = new BusStatus();
        busStatus.setRouteId(routeId);
        busStatus.setStopOrder(firstStopOrder);
        busStatus.setStopOrderByDistance(firstStopOrder);
        busStatus.setTraceId(traceId);
        busStatus.setUserCount(0);
        busStatus.setTheStopClose(false);
        insertOne(busStatus);
    }

    //***************************************************************************************

    /**
     * Stores the next stop of the route (by route order and by distance), whether the bus is close
     * to it and the point of its perimeter nearest to the bus.
     */
    public void updateTheNextStop(Integer stopOrder, Integer stopOrderByDistance, long routeId, boolean isClose, ReaxiumLatLng stopPoint) {
        ContentValues values = new ContentValues();
        values.put(BusStatusTable.COLUMN_NEXT_STOP, stopOrder);
        values.put(BusStatusTable.COLUMN_NEXT_STOP_BY_DISTANCE, stopOrderByDistance);
        values.put(BusStatusTable.COLUMN_CLOSE_TO_STOP, isClose ? 1 : 0);
        putTheStopPoint(values, stopPoint);
        update(values, new String[]{BusStatusTable.COLUMN_ROUTE_ID}, new String[]{String.valueOf(routeId)});
    }

    //***************************************************************************************

    /**
     * One more user aboard on the route.
     *
     * @return the users aboard now
     */
    public int aboardAUserOnTheBus(long routeId) {
        return changeUsersAboard(new String[]{BusStatusTable.COLUMN_ROUTE_ID}, new String[]{String.valueOf(routeId)}, 1);
    }

    //***************************************************************************************

    /**
     * One user less aboard on the route, never below 0.
     *
     * @return the users aboard now
     */
    public int dropAUserOffTheBus(long routeId) {
        return changeUsersAboard(new String[]{BusStatusTable.COLUMN_ROUTE_ID}, new String[]{String.valueOf(routeId)}, -1);
    }

    //***************************************************************************************

    /**
     * One more user aboard on the route of the merged run.
     *
     * @return the users aboard the route now
     */
    public int aboardAUserOnTheBusForMultipleRun(long routeId, String traceId) {
        return changeUsersAboard(new String[]{BusStatusTable.COLUMN_ROUTE_ID, BusStatusTable.COLUMN_TRACE_ID},
                new String[]{String.valueOf(routeId), traceId}, 1);
    }

    //***************************************************************************************

    /**
     * One user less aboard on the route of the merged run, never below 0.
     *
     * @return the users aboard the route now
     */
    public int dropAUserOffTheBusForMultipleRun(long routeId, String traceId) {
        return changeUsersAboard(new String[]{BusStatusTable.COLUMN_ROUTE_ID, BusStatusTable.COLUMN_TRACE_ID},
                new String[]{String.valueOf(routeId), traceId}, -1);
    }

    //***************************************************************************************

    /**
     * Removes the status of the route (the run ended or was interrupted).
     */
    public void deleteRecordsOfTheRoute(long routeId) {
        deleteByColumn(new String[]{BusStatusTable.COLUMN_ROUTE_ID}, new String[]{String.valueOf(routeId)});
    }

    //***************************************************************************************

    /**
     * Adds delta to the users aboard of the matching status, keeping the count at 0 or more.
     *
     * @return the users aboard after the change, 0 when there is no status
     */
    private int changeUsersAboard(String[] columns, String[] arguments, int delta) {
        BusStatus busStatus = first(getBySelectedColumns(columns, arguments, null, null, BusStatusTable._ID + " DESC", "1"));
        if (busStatus == null) {
            return 0;
        }
        int usersAboard = Math.max(0, busStatus.getUserCount() + delta);
        ContentValues values = new ContentValues();
        values.put(BusStatusTable.COLUMN_COUNT_USERS_ABOARD, usersAboard);
        update(values, columns, arguments);
        return usersAboard;
    }

    //***************************************************************************************

    private static void putTheStopPoint(ContentValues values, ReaxiumLatLng stopPoint) {
        if (stopPoint != null) {
            values.put(BusStatusTable.COLUMN_NEXT_STOP_RADIO_DISTANCE, stopPoint.getRadio());
            values.put(BusStatusTable.COLUMN_NEXT_STOP_RADIO_ANGLE, stopPoint.getAngle());
            values.put(BusStatusTable.COLUMN_NEXT_STOP_RADIO_LATITUDE, String.valueOf(stopPoint.getLatitude()));
            values.put(BusStatusTable.COLUMN_NEXT_STOP_RADIO_LONGITUDE, String.valueOf(stopPoint.getLongitude()));
        }
    }

    //***************************************************************************************

    private static BusStatus first(List<BusStatus> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
