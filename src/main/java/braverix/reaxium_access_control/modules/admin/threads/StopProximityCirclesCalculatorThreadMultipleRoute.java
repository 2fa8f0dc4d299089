package braverix.reaxium_access_control.modules.admin.threads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.BusScreenMultipleRouteBeanHelper;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.Stops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * thread to get the proximity circle of the routes
 * data.
 */
public class StopProximityCirclesCalculatorThreadMultipleRoute extends Thread {

    private static final String TAG = GGGlobalValues.TRACE_ID;
    private static final int STARTING_RATIO_METERS = 10;
    private static final int RATIO_METERS_TO_ADD_BETWEEN_CIRCLES = 5;
    private static final int DEFAULT_ANGLE_ITERATION = 5;

    public static final int DEFAULT_LARGEST_RATIO_METERS = 150;

    private Boolean stop = false;
    private Context mContext;
    private JobActivityHandler jobActivityHandler;
    private List<Stops> stopsList;
    Map<Integer, List<ReaxiumLatLng>> perimeterPointMap;

    public StopProximityCirclesCalculatorThreadMultipleRoute(JobActivityHandler jobActivityHandler, Context mContext, List<Stops> stopsList) {
        this.jobActivityHandler = jobActivityHandler;
        this.mContext = mContext;
        this.stopsList = stopsList;
    }

    @Override
    public void run() {
        try {
            Log.d(TAG, "Proceso de calculo de radio de paradas Iniciado");
            // Uses the stop-id keyed variant, so stops from different routes that share an order
            // each keep their own entry.
            this.perimeterPointMap = getProximityCirclesForMultipleRoutes(this.stopsList);

            BusScreenMultipleRouteBeanHelper busScreenMultipleRouteBeanHelper = new BusScreenMultipleRouteBeanHelper();
            busScreenMultipleRouteBeanHelper.setPerimeterPointMap(perimeterPointMap);
            // Posted through the handler's message queue, so the subclass code runs on its UI
            // thread.
            jobActivityHandler.obtainMessage(JobActivityHandler.JOB_SUCCESSFULLY_RESULT, busScreenMultipleRouteBeanHelper).sendToTarget();

            Log.d(TAG, "Proceso de calculo de los radios en paradas finalizado con exito");
        }catch(Exception e){
            // Any exception, including a NumberFormatException while parsing coordinates, is
            // reported with this fixed text through the handler.
            jobActivityHandler.obtainMessage(JobActivityHandler.JOB_ERROR_RESULT, "Error loading the radio of the stops").sendToTarget();
            Log.e(TAG, "", e);
        }
    }

    /**
     * Method that returns a map with the perimeter points of each of the given stops, keyed by stop order.
     * @param stopsList
     * @return
     */
    public Map<Integer,List<ReaxiumLatLng>> getProximityCircles(List<Stops> stopsList){
        Map<Integer, List<ReaxiumLatLng>> perimeterPointMap = new HashMap<>();
        //Cada Loop, calcula los puntos de los perimetros por circulos, anexando el resultado al array de puntos principal.
        int startRatioMeters = STARTING_RATIO_METERS;
        //Ratio maximo; se mantiene el ultimo valor leido de BBDD para los stops siguientes sin ratio
        int max_ratio_meters = DEFAULT_LARGEST_RATIO_METERS;
        // The radius carries over from the last stop that had one, even across routes, because the
        // list is walked as one sequence. With radius 150 the first stop gets 29 rings (10 to 150
        // m) and each later stop gets 30 rings (5 to 150 m).
        for (Stops it:stopsList) {
            List<ReaxiumLatLng> perimeterPoints = new ArrayList<>();
            if( null != it.getStopRatio() ){
                max_ratio_meters = it.getStopRatio();
            }

            LatLng p = new LatLng(Double.parseDouble(it.getStopLatitude()), Double.parseDouble(it.getStopLongitude()));

            //Se calculan los puntos per ratio
            for (int i = startRatioMeters; i <= max_ratio_meters; i = i + RATIO_METERS_TO_ADD_BETWEEN_CIRCLES){
                perimeterPoints.addAll(GGUtil.getThePerimeterPointsOfaCircle(it, i, DEFAULT_ANGLE_ITERATION, p));
            }

            //Se fija en el mapa de perimeterPointMap, al order del stop, con sus respectivos perimeter Point
            perimeterPointMap.put(it.getStopOrder(), perimeterPoints);

            //Los demas stops empiezan en 5 metros
            startRatioMeters = RATIO_METERS_TO_ADD_BETWEEN_CIRCLES;
        }
        return perimeterPointMap;
    }

    /**
     * Method that returns a map with the perimeter points of each of the given stops, keyed by stop id.
     * @param stopsList
     * @return
     */
    public Map<Integer, List<ReaxiumLatLng>> getProximityCirclesForMultipleRoutes(List<Stops> stopsList){
        Map<Integer, List<ReaxiumLatLng>> perimeterPointMap = new HashMap<>();
        //Cada Loop, calcula los puntos de los perimetros por circulos, anexando el resultado al array de puntos principal.
        int startRatioMeters = STARTING_RATIO_METERS;
        //Ratio maximo; se mantiene el ultimo valor leido de BBDD para los stops siguientes sin ratio
        int max_ratio_meters = DEFAULT_LARGEST_RATIO_METERS;
        // Same ring rules as getProximityCircles: the first stop starts at 10 m, later stops start
        // at 5 m, and the last known radius carries over to stops without one.
        for (Stops it:stopsList) {
            List<ReaxiumLatLng> perimeterPoints = new ArrayList<>();
            if( null != it.getStopRatio() ){
                max_ratio_meters = it.getStopRatio();
            }

            LatLng p = new LatLng(Double.parseDouble(it.getStopLatitude()), Double.parseDouble(it.getStopLongitude()));

            //Se calculan los puntos per ratio
            for (int i = startRatioMeters; i <= max_ratio_meters; i = i + RATIO_METERS_TO_ADD_BETWEEN_CIRCLES){
                perimeterPoints.addAll(GGUtil.getThePerimeterPointsOfaCircle(it, i, DEFAULT_ANGLE_ITERATION, p));
            }

            //Se fija en el mapa de perimeterPointMap, al id del stop, con sus respectivos perimeter Point
            perimeterPointMap.put(it.getStopId().intValue(), perimeterPoints);

            //Los demas stops empiezan en 5 metros
            startRatioMeters = RATIO_METERS_TO_ADD_BETWEEN_CIRCLES;
        }
        return perimeterPointMap;
    }

}
