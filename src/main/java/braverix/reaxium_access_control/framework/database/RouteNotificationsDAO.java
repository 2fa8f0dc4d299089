/*
 * Stores and looks up records of route notifications in an SQLite table, so callers can tell
 * whether a given notification was already issued for a trace, route and stop. Rows go in through
 * registerANotification, which stamps the current time and converts the record with fillADBObject.
 * Reads go through the inherited getBySelectedColumns, and getTableObjectFromAResultSet rebuilds
 * each row. Both lookups sort newest first by datetime. The two isThe... checks build on them with
 * different meanings: one looks only at the latest notification of a name, the other at any
 * notification for the stop.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.model.RouteNotification;

import java.util.Date;
import java.util.List;

public class RouteNotificationsDAO extends ReaxiumDAO<RouteNotification> {

    public static final String NOTIFICATION_TYPE_WARNING = "WARNING";
    public static final String NOTIFICATION_TYPE_ALARM = "ALARM";

    public static final String NEXT_STOP_NOTIFICATION_TO_DRIVER = "NEXT_STOP_DRIVER";
    public static final String STOP_ARRIVE_NOTIFICATION_TO_DRIVER = "STOP_ARRIVE_DRIVER";
    public static final String STOP_LEFT_NOTIFICATION_TO_DRIVER = "STOP_LEFT_DRIVER";

    public static final String STOP_ARRIVE_NOTIFICATION_TO_SERVER = "STOP_ARRIVE_SERVER";
    public static final String STOP_LEFT_NOTIFICATION_TO_SERVER = "STOP_LEFT_SERVER";

    public static final String NEXT_STOP_NOTIFICATION_TO_PASSENGERS = "NEXT_STOP_PASSENGER";
    public static final String SKIPPED_STOP_NOTIFICATION_TO_PASSENGERS = "SKIPPED_STOP_PASSENGER";
    public static final String NEAR_STOP_FOUND_NOTIFICATION = "NEAR_STOP_FOUND";
    public static final String STOP_TIME_HAS_ENDED_NOTIFICATION_TO_DRIVER = "STOP_TIME_HAS_ENDED_NOTIFICATION_TO_DRIVER";
    public static final String STOP_TIME_NOT_MEET_NOTIFICATION_TO_DRIVER = "STOP_TIME_NOT_MEET_NOTIFICATION_TO_DRIVER";

    /**
     * Columns requested on every query; getTableObjectFromAResultSet looks up trace_id through
     * datetime by name, so dropping one here makes getColumnIndex return -1 for it.
     */
    private final String[] projection =
            {
                    "_id",
                    "trace_id",
                    "route_id",
                    "stop_id",
                    "notification_name",
                    "notification_type",
                    "datetime"
            };


    private static RouteNotificationsDAO DAO;


    protected RouteNotificationsDAO(Context context){
        super(context);
    }

    /**
     * Lazily creates one shared instance; only the context from the first call is passed to the
     * superclass, and later contexts are ignored.
     */
    public static RouteNotificationsDAO getInstance(Context context){

        if(DAO==null){
            DAO = new RouteNotificationsDAO(context);
        }

        return DAO;
    }

    @Override
    protected String getTableName() {
        return "route_notification_table";
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected RouteNotification getTableObjectFromAResultSet(Cursor resultSet) {
        RouteNotification routeNotification = new RouteNotification();

        routeNotification.setTraceId(resultSet.getString(resultSet.getColumnIndex("trace_id")));
        routeNotification.setRouteId(resultSet.getInt(resultSet.getColumnIndex("route_id")));
        routeNotification.setStopId(resultSet.getInt(resultSet.getColumnIndex("stop_id")));
        routeNotification.setNotificationName(resultSet.getString(resultSet.getColumnIndex("notification_name")));
        routeNotification.setNotificationType(resultSet.getString(resultSet.getColumnIndex("notification_type")));
        // datetime holds epoch milliseconds as written by fillADBObject, so it is read back with
        // getLong.
        routeNotification.setNotificationDate(new Date(resultSet.getLong(resultSet.getColumnIndex("datetime"))));
        return routeNotification;
    }

    @Override
    protected ContentValues fillADBObject(RouteNotification routeNotification) {
        ContentValues values = new ContentValues();

        values.put("trace_id", routeNotification.getTraceId());
        values.put("stop_id", routeNotification.getStopId());
        values.put("route_id", routeNotification.getRouteId());
        values.put("notification_name", routeNotification.getNotificationName());
        values.put("notification_type", routeNotification.getNotificationType());
        // Stored as epoch milliseconds; a notification with no date would throw here, which
        // registerANotification avoids by always setting one.
        values.put("datetime", routeNotification.getNotificationDate().getTime());

        return values;
    }

    public void registerANotification(String traceId, int routeId, int stopId, String notificationName, String notificationType){

        RouteNotification routeNotification = new RouteNotification();

        routeNotification.setTraceId(traceId);
        routeNotification.setRouteId(routeId);
        routeNotification.setStopId(stopId);
        routeNotification.setNotificationDate(new Date());
        routeNotification.setNotificationName(notificationName);
        routeNotification.setNotificationType(notificationType);

        // A negative result is treated as a failed insert and only logged; the caller gets no
        // indication.
        long result =insertOne(routeNotification);

        if(result<0){
            Log.e(TAG, "Error salvando la notificacion");
        }
    }

    public RouteNotification getNotificationByStopIdAndName(String traceId, int routeId, int stopId, String notificationName){

        String selectedColumns [] = {"trace_id", "route_id", "stop_id", "notification_name"};
        String selectedArgs [] = {traceId, routeId + "", stopId+"", notificationName};

        // Filters on all four values, paired by position, and sorts newest first, so the first
        // element is the latest matching notification or null when none exists.
        List<RouteNotification> result = getBySelectedColumns(selectedColumns,selectedArgs,null, null, "datetime" + " DESC");

        return (!result.isEmpty()) ? result.get(0) : null;
    }

    public RouteNotification getLastNotificationByName(String traceId, int routeId, String notificationName){

        String selectedColumns [] = {"trace_id",  "route_id",  "notification_name"};
        String selectedArgs [] = {traceId, routeId + "", notificationName};

        List<RouteNotification> result = getBySelectedColumns(selectedColumns,selectedArgs,null, null, "datetime" + " DESC");

        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * True only when the most recent notification with this name on the trace and route was for
     * this stop. Example: NEXT_STOP_PASSENGER sent for stop 5 and then stop 6 gives false here for
     * stop 5, while isTheNotificationSent gives true because it also filters on the stop.
     */
    public boolean isTheNotificationAlreadySent(String traceId , int routeId, int stopId, String notificationName){
       Boolean result = false;

        RouteNotification routeNotification = getLastNotificationByName(traceId, routeId, notificationName);

        if(routeNotification!=null && routeNotification.getStopId() == stopId){
            result = true;
        }

        return result;
    }

    public boolean isTheNotificationSent(String traceId , int routeId, int stopId, String notificationName){
        RouteNotification routeNotification = getNotificationByStopIdAndName(traceId, routeId, stopId, notificationName);

        return (routeNotification!=null);
    }


}
