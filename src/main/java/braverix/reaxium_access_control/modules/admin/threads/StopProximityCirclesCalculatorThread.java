package braverix.reaxium_access_control.modules.admin.threads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.BusScreenBeanHelper;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.Stops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * thread to get the proximity circle of one route
 * data.
 */
public class StopProximityCirclesCalculatorThread extends Thread {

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

    public StopProximityCirclesCalculatorThread(JobActivityHandler jobActivityHandler, Context mContext, List<Stops> stopsList) {
        this.jobActivityHandler = jobActivityHandler;
        this.mContext = mContext;
        this.stopsList = stopsList;
    }

    @Override
    public void run() {
        try {
            Log.d(TAG, "Proceso de calculo de radio de paradas Iniciado");
            this.perimeterPointMap = getProximityCircles(stopsList);
            BusScreenBeanHelper busScreenBeanHelper = new BusScreenBeanHelper();
            busScreenBeanHelper.setPerimeterPointMap(perimeterPointMap);
            // Posted as a Message, so the subclass code runs on the handler's UI thread.
            jobActivityHandler.obtainMessage(JobActivityHandler.JOB_SUCCESSFULLY_RESULT, busScreenBeanHelper).sendToTarget();
            Log.d(TAG, "Proceso de calculo de los radios en paradas finalizado con exito");
        }catch(Exception e){
            // Any failure, such as unparsable coordinates, is reported with this fixed text, also
            // through the handler.
            jobActivityHandler.obtainMessage(JobActivityHandler.JOB_ERROR_RESULT, "Error loading the radio of the stops").sendToTarget();
            Log.e(TAG, "", e);
        }
   }

    /**
     * Method that returns a map with the perimeter points of each of the given stops, keyed by stop order.
     * @param stopsList
     * @return
     */
    public Map<Integer, List<ReaxiumLatLng>> getProximityCircles(List<Stops> stopsList){
        Map<Integer, List<ReaxiumLatLng>> perimeterPointMap = new HashMap<>();
        //Each loop, calculate the perimeter points per circle, appending the result to the array perimeterPoints
        int startRatioMeters = STARTING_RATIO_METERS;
        //Ratio maximo; se mantiene el ultimo valor leido de BBDD para los stops siguientes sin ratio
        int max_ratio_meters = DEFAULT_LARGEST_RATIO_METERS;
        // The first stop gets rings from 10 m and later stops from 5 m, every 5 m. At radius 150
        // that is 29 rings for the first stop and 30 for each later one. A stop with no ratio
        // inherits the previous radius. A radius below the start gives an empty list.
        for (Stops it : stopsList) {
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


}
