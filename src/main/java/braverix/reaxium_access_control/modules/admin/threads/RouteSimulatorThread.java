/*
 * Replays a bus route as mock GPS fixes. The constructor copies the route and takes the mock
 * provider. run waits, inserts each stop's coordinate beside its nearest route point, then pushes
 * the points one by one with a pause between them. When a point lies within 20 m of the next
 * unreached stop, the stop's own coordinate is pushed instead and the pause is longer. The static
 * SIMULATOR_ON flag is raised by the constructor and lowered only when run ends, and
 * stopTheProcess ends the loop early.
 */
package braverix.reaxium_access_control.modules.admin.threads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.MockLocationProvider;
import braverix.reaxium_access_control.model.Stops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteSimulatorThread extends Thread {

    private static final String TAG = GGGlobalValues.TRACE_ID;
    /**
     * Set true on construction, not on start, so it already reads true before start is called.
     */
    public static Boolean SIMULATOR_ON = false;

    private Context mContext;

    public static String SIMULATOR_PROVIDER_NAME = LocationManager.GPS_PROVIDER;

    private MockLocationProvider mockLocationProvider;

    private List<LatLng> stopRoute = new ArrayList<>();

    private List<Stops> stopList;

    private int timeToWait = 2800;

    /**
     * Stops already reached, keyed by stop order; a later stop sharing that order also counts as
     * reached.
     */
    private Map<Integer, Stops> parkingHistory = new HashMap<>();

    /**
     * volatile so a request made from another thread is seen by the loop in run.
     */
    private volatile Boolean stop = false;

    public RouteSimulatorThread(Context mContext, List<LatLng> stopRoute, List<Stops> stopList) {
        this.mContext = mContext;
        this.stopList = stopList;
        // Copied into this thread's own list because stops are inserted into it.
        this.stopRoute.addAll(stopRoute);
        mockLocationProvider = MockLocationProvider.getInstance(SIMULATOR_PROVIDER_NAME, mContext);
        SIMULATOR_ON = true;
    }

    private void fillTheRouteWithTheStopLocationAndSortIt(){
        for (Stops s : stopList) {
            int index = findTheCloserLocationIndex(s, stopRoute);
            // Inserting at the nearest index places the stop just before that point, so the stop
            // is reached first.
            stopRoute.add(index, new LatLng(Double.parseDouble(s.getStopLatitude()), Double.parseDouble(s.getStopLongitude())));
        }
    }

    /**
     * Method that returns the index of the LatLng in the list that is closest to the stop that is received.
     * @param stop
     * @param latLngList
     * @return
     */
    private int findTheCloserLocationIndex(Stops stop, List<LatLng> latLngList) {
        double latitude = Double.parseDouble(stop.getStopLatitude());
        double longitude = Double.parseDouble(stop.getStopLongitude());
        // Null until the first point is measured, so the first point always becomes the candidate
        // at index 0.
        Float smallerDistance = null;
        int smallerDistanceIndex = 0;
        int index = 0;
        for (LatLng dot : latLngList) {
            float distance[] = new float[2];
            Location.distanceBetween(dot.latitude, dot.longitude, latitude, longitude, distance);
            if(smallerDistance == null){
                smallerDistance = distance[0];
            }else if(distance[0] < smallerDistance){
                smallerDistance = distance[0];
                smallerDistanceIndex = index;
            }
            index++;
        }
        return smallerDistanceIndex;
    }

    @Override
    public void run() {
        sleepTheProcess(timeToWait);
        // Must finish before the loop, because inserting into stopRoute while iterating it would
        // throw.
        fillTheRouteWithTheStopLocationAndSortIt();
        for (LatLng l : stopRoute) {
            // Checked once per point, so a stop request takes effect only after the current pause.
            if(stop){ break;}
            if ( isCloseToTheStop(l) ){
                // The route point itself is not pushed here; the stop's coordinate was pushed
                // instead, and 4800 ms stands for the dwell at the stop.
                sleepTheProcess(timeToWait + 2000);
            }else{
                Log.v(TAG, "[SIMULATION] Mock sent " + l.latitude + " , " + l.longitude);
                mockLocationProvider.pushLocation(l.latitude, l.longitude);
                sleepTheProcess(timeToWait);
            }
        }
        sleepTheProcess(timeToWait);
        // Reached both after a normal end and after an early stop.
        SIMULATOR_ON = false;
    }

    /**
     * Metodo que indica si el ultimo dato de geo posicion recibido es cercano a un stop.
     * @param point
     * @return
     */
    private boolean isCloseToTheStop(LatLng point) {
        Boolean result = false;
        float distance[] = new float[2];
        Stops stops = getTheNextStop();

        // Null once every stop is in parkingHistory, and then no point counts as close.
        if (stops != null) {
            Location.distanceBetween(point.latitude, point.longitude, Double.parseDouble(stops.getStopLatitude()), Double.parseDouble(stops.getStopLongitude()), distance);
            // distance[0] holds the distance in metres between the two points.
            if (distance[0] < 20) {
                mockLocationProvider.pushLocation(Double.parseDouble(stops.getStopLatitude()),Double.parseDouble(stops.getStopLongitude()));
                result = true;
                parkingHistory.put(stops.getStopOrder(), stops);
            }
        }

        return result;
    }

    /**
     * get the next coordinate of stop that bus should pass.
     *
     * @return
     */
    private Stops getTheNextStop() {
        // Only the first unreached stop in list order is checked, so stops are reached in that
        // order.
        for (Stops s : stopList) {
            if (!parkingHistory.containsKey(s.getStopOrder())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Sleep the routine for n delay
     *
     * @param ms
     */
    private void sleepTheProcess(int ms) {
        try {
            // An interruption is logged and the loop continues; only the stop flag ends it.
            sleep(ms);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Show the progress dialog on the UI thread
     */
    public void showProgressDialog() {
        ((BaseMainActivity) mContext).runOnUiThread(new Runnable() {
            // mContext must be a BaseMainActivity or the cast throws.
            @Override
            public void run() {
                ((BaseMainActivity) mContext).showProgressDialog("");
            }
        });
    }

    /**
     * Dismiss the progress dialog
     */
    public void dismissProgressDialog() {
        ((BaseMainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseMainActivity) mContext).dismissProgressDialog();
            }
        });
    }

    /**
     * Stop the simulation process
     */
    public void stopTheProcess(){
        this.stop = true;
    }
}
