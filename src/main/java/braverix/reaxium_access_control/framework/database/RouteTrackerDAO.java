/*
 * Persists each perimeter point recorded for a stop of a route trace, and answers the queries
 * about which stop is being reached and which stops are already handled.
 * addANewPerimeterTouchedToTheStop copies the perimeter geometry and the device position into a
 * row with processed set to 0. markTrackerPointAsProcessed later sets that flag by local row id
 * and refreshes the timestamp. Every lookup filters on trace and route through the inherited
 * getBySelectedColumns. They order by radius to find the closest perimeter, by stop order to find
 * the furthest processed stop, or by timestamp for the latest point.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.framework.database.RouteTrackerContract.RouteTrackerTable;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.RouteTracker;

import java.util.Date;
import java.util.List;

public class RouteTrackerDAO extends ReaxiumDAO<RouteTracker> {

    private static RouteTrackerDAO DAO;

    /**
     * All seventeen columns, _id included; getTableObjectFromAResultSet looks each one up by name,
     * so every column read there must stay listed here.
     */
    private final String [] projection =
            {
                    RouteTrackerTable._ID ,
                    RouteTrackerTable.COLUMN_TRACE_ID,
                    RouteTrackerTable.COLUMN_ROUTE_ID,
                    RouteTrackerTable.COLUMN_STOP_ID,
                    RouteTrackerTable.COLUMN_STOP_ORDER,
                    RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP,
                    RouteTrackerTable.COLUMN_DISTANCE_FROM_DEVICE,
                    RouteTrackerTable.COLUMN_ANGLE_TO_THE_STOP,
                    RouteTrackerTable.COLUMN_PERIMETER_LATITUDE,
                    RouteTrackerTable.COLUMN_PERIMETER_LONGITUDE,
                    RouteTrackerTable.COLUMN_DEVICE_LATITUDE,
                    RouteTrackerTable.COLUMN_DEVICE_LONGITUDE,
                    RouteTrackerTable.COLUMN_BUS_NUMBER,
                    RouteTrackerTable.COLUMN_USER_ID,
                    RouteTrackerTable.COLUMN_DATETIME,
                    RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED,
                    RouteTrackerTable.COLUMN_FAKE_PERIMETER
            };


    protected RouteTrackerDAO(Context context){ super(context); }

    /**
     * Lazily creates one shared instance; only the first caller's context reaches the superclass.
     */
    public static RouteTrackerDAO getInstance(Context context) {

        if(DAO==null){
            DAO = new RouteTrackerDAO(context);
        }
        return DAO;
    }

    @Override
    protected String getTableName() {
        return RouteTrackerTable.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected RouteTracker getTableObjectFromAResultSet(Cursor resultSet) {
        RouteTracker routeTracker = new RouteTracker();

        // The local row id is filled only from a query, and markTrackerPointAsProcessed and
        // deleteByRouteTrackerId rely on it to target the row.
        routeTracker.setLocalRecordId(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable._ID )));
        routeTracker.setTraceId(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_TRACE_ID)));
        routeTracker.setStopId(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_STOP_ID)));
        routeTracker.setFakePerimeter(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_FAKE_PERIMETER)));
        routeTracker.setStopOrder(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_STOP_ORDER)));
        routeTracker.setRouteId(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_ROUTE_ID)));
        routeTracker.setAngle(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_ANGLE_TO_THE_STOP)));
        // The radius drives the ordering of the closest-perimeter queries and the meters filter of
        // getPerimetersCloseEnoughByStopOrder.
        routeTracker.setRadio(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP)));

        // Coordinates live in TEXT columns, so they come back as strings and are parsed; a null or
        // non-numeric value here throws and the row is not built.
        routeTracker.setLatitude(Double.parseDouble(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_PERIMETER_LATITUDE))));
        routeTracker.setLongitude(Double.parseDouble(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_PERIMETER_LONGITUDE))));

        routeTracker.setDeviceLatitude(Double.parseDouble(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_DEVICE_LATITUDE))));
        routeTracker.setDeviceLongitude(Double.parseDouble(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_DEVICE_LONGITUDE))));


        routeTracker.setDistanceFromDevice(Double.parseDouble(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_DISTANCE_FROM_DEVICE))));

        routeTracker.setBusNumber(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_BUS_NUMBER)));
        routeTracker.setUserId(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_USER_ID)));
        // datetime holds epoch milliseconds written as a string by fillADBObject and
        // markTrackerPointAsProcessed.
        routeTracker.setDateTime(new Date(Long.parseLong(resultSet.getString(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_DATETIME)))));

        routeTracker.setMarkedAsProcessed(resultSet.getInt(resultSet.getColumnIndex(RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED)));
        return routeTracker;
    }

    @Override
    protected ContentValues fillADBObject(RouteTracker routeTracker) {
        ContentValues values = new ContentValues();

        values.put(RouteTrackerTable.COLUMN_TRACE_ID, routeTracker.getTraceId());
        values.put(RouteTrackerTable.COLUMN_STOP_ID, routeTracker.getStopId());
        values.put(RouteTrackerTable.COLUMN_STOP_ORDER, routeTracker.getStopOrder());
        values.put(RouteTrackerTable.COLUMN_ROUTE_ID, routeTracker.getRouteId());
        values.put(RouteTrackerTable.COLUMN_ANGLE_TO_THE_STOP, routeTracker.getAngle());
        values.put(RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP, routeTracker.getRadio() );

        values.put(RouteTrackerTable.COLUMN_PERIMETER_LATITUDE, routeTracker.getLatitude());
        values.put(RouteTrackerTable.COLUMN_PERIMETER_LONGITUDE, routeTracker.getLongitude());

        values.put(RouteTrackerTable.COLUMN_DEVICE_LATITUDE, routeTracker.getDeviceLatitude());
        values.put(RouteTrackerTable.COLUMN_DEVICE_LONGITUDE, routeTracker.getDeviceLongitude());

        values.put(RouteTrackerTable.COLUMN_DISTANCE_FROM_DEVICE, routeTracker.getDistanceFromDevice());
        values.put(RouteTrackerTable.COLUMN_USER_ID, routeTracker.getUserId());
        values.put(RouteTrackerTable.COLUMN_BUS_NUMBER, routeTracker.getBusNumber());
        // Appending an empty string stores the milliseconds as text, matching how
        // getTableObjectFromAResultSet parses the value back.
        values.put(RouteTrackerTable.COLUMN_DATETIME, routeTracker.getDateTime().getTime() + "");
        values.put(RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED, routeTracker.getMarkedAsProcessed());

        values.put(RouteTrackerTable.COLUMN_FAKE_PERIMETER, routeTracker.getFakePerimeter());

        return values;
    }

    /**
     * Sorting by radius ascending puts the smallest perimeter first: points for stop order 3 with
     * radii 100, 50 and 20 return the radius 20 row. Returns null when nothing matches.
     */
    public RouteTracker getTheClosestPerimeterTouchedByStopOrder(int routeId, String traceId, int stopOrder){
        String selectedColumns [] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID, RouteTrackerTable.COLUMN_STOP_ORDER};
        String selectedArgs [] = {traceId, routeId + "", stopOrder + ""};

        List<RouteTracker> result = getBySelectedColumns(selectedColumns,selectedArgs,null, null, RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP + " ASC");

        return ( result != null && !result.isEmpty()) ? result.get(0) : null;
    }


    /**
     * Same radius ordering, but across every stop order of the trace and route.
     */
    public RouteTracker getTheClosestPerimeterTouched(int routeId, String traceId) {
        String selectedColumns[] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID};
        String selectedArgs[] = {traceId, String.valueOf(routeId)};

        List<RouteTracker> result = getBySelectedColumns(selectedColumns, selectedArgs, null, null, RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP + " ASC");

        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    /**
     * Returns the whole list, smallest radius first, rather than only its head.
     */
    public List<RouteTracker> getTheClosestPerimetersTouchedByStopOrder(int routeId, int stopOrder, String traceId){
        String selectedColumns [] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID, RouteTrackerTable.COLUMN_STOP_ORDER};
        String selectedArgs [] = {traceId, routeId + "", stopOrder+""};

        return getBySelectedColumns(selectedColumns,selectedArgs,null, null,RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP + " ASC");
    }

    /**
     * Among rows marked processed, the highest stop order wins: processed stop orders 1, 2 and 4
     * return the order 4 row.
     */
    public RouteTracker getLastTrackerPointProcessed(int routeId, String traceId ){
        String selectedColumns [] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID, RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED};
        String selectedArgs [] = {traceId, routeId + "", "1"};


        List<RouteTracker> result = getBySelectedColumns(selectedColumns,selectedArgs,null, null, RouteTrackerTable.COLUMN_STOP_ORDER + " DESC");

        return ( result != null && !result.isEmpty()) ? result.get(0) : null;
    }



    /**
     * Orders by the stored timestamp, which is the insert time or, after marking, the processing
     * time, so a row that was just marked can come back here.
     */
    public RouteTracker getLastTrackerPoint(int routeId, String traceId ){
        String selectedColumns [] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID};
        String selectedArgs [] = {traceId, routeId + ""};


        List<RouteTracker> result = getBySelectedColumns(selectedColumns,selectedArgs,null, null, RouteTrackerTable.COLUMN_DATETIME + " DESC");

        return ( result != null && !result.isEmpty()) ? result.get(0) : null;
    }


    public List<RouteTracker> getProcessedStops(int routeId, String traceId){
        String selectedColumns [] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID, RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED};
        String selectedArgs [] = {traceId, routeId + "", "1"};

        // stop_id goes in the argument slot the other queries leave null, and results come oldest
        // timestamp first.
        return getBySelectedColumns(selectedColumns,selectedArgs, RouteTrackerTable.COLUMN_STOP_ID, null, RouteTrackerTable.COLUMN_DATETIME + " ASC");
    }

    /**
     * Sets processed to 1 and the timestamp to now on the row matching the tracker's local id, so
     * the tracker must come from a query; a negative result is only logged.
     */
    public void markTrackerPointAsProcessed(RouteTracker routeTracker){

        ContentValues values =  new ContentValues();
        values.put(RouteTrackerTable.COLUMN_STOP_MARKED_AS_PROCESSED, 1);
        values.put(RouteTrackerTable.COLUMN_DATETIME, new Date().getTime() + "");

        long result = update(values, new String[]{RouteTrackerTable._ID}, new String[]{routeTracker.getLocalRecordId()+""});

        if(result<0){
            Log.e(TAG, "Error updating the tracker point as processed");
        }
    }

    /**
     * Builds a row from the stop identifiers, the perimeter point's angle, radius, distance,
     * coordinates and fake perimeter value, and the device location, stamped with the current time
     * and not yet processed.
     */
    public void addANewPerimeterTouchedToTheStop(int stopid, int stopOrder, int routeId,
                                                 String traceId, ReaxiumLatLng reaxiumLatLng,
                                                 LatLng deviceLocation, String busNumber,
                                                 int userId){
        RouteTracker routeTracker = new RouteTracker();

        routeTracker.setRouteId(routeId);
        routeTracker.setStopId(stopid);
        routeTracker.setStopOrder(stopOrder);
        routeTracker.setTraceId(traceId);


        routeTracker.setAngle(reaxiumLatLng.getAngle());
        routeTracker.setRadio(reaxiumLatLng.getRadio());
        routeTracker.setDistanceFromDevice(reaxiumLatLng.getDistanceFromDevice());

        routeTracker.setLatitude(reaxiumLatLng.getLatitude());
        routeTracker.setLongitude(reaxiumLatLng.getLongitude());

        routeTracker.setFakePerimeter(reaxiumLatLng.getFakePerimeter());

        // deviceLocation must not be null; its coordinates are kept beside the perimeter point, so
        // each row holds both positions.
        routeTracker.setDeviceLatitude(deviceLocation.latitude);
        routeTracker.setDeviceLongitude(deviceLocation.longitude);

        routeTracker.setBusNumber(busNumber);

        routeTracker.setDateTime(new Date());
        routeTracker.setMarkedAsProcessed(0);

        routeTracker.setUserId(userId);

        long result = insertOne(routeTracker);

        if(result<0){
            Log.e(TAG, "Error inserting a new perimeter touched to the stop id: " + stopid );
        }
    }

    public List<RouteTracker> getPerimetersCloseEnoughByStopOrder(String traceId, int routeId, int stopOrder, int meters) {
        // The radius column name carries a trailing '<' and is paired with meters by position, so
        // the radius is compared against that bound instead of being matched; results come newest
        // first.
        String selectedColumns [] = {RouteTrackerTable.COLUMN_TRACE_ID, RouteTrackerTable.COLUMN_ROUTE_ID, RouteTrackerTable.COLUMN_STOP_ORDER, RouteTrackerTable.COLUMN_RADIUS_TO_THE_STOP  + " <"};
        String selectedArgs [] = {traceId, routeId + "", stopOrder + "", meters +""};

        return getBySelectedColumns(selectedColumns,selectedArgs,null, null, RouteTrackerTable.COLUMN_DATETIME + " DESC");
    }

    public void deleteByRouteTrackerId(RouteTracker routeTracker) {

        // Deletes by local row id, so the tracker must have been read from the table.
        deleteByColumn(new String[]{RouteTrackerTable._ID}, new String[]{routeTracker.getLocalRecordId()+""});
    }
}
