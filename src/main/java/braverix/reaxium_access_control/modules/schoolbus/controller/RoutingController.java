/*
 * Holds a bus screen holder and a context. It also owns a static map from integer keys to lists of
 * map coordinates, which all instances share.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutingController {

    private BusScreenHolder busScreenHolder;
    private Context context;
    /**
     * Static, so each constructor call replaces the one map shared by every instance and drops
     * entries grouped by earlier controllers.
     */
    static private Map<Integer, List<LatLng>> cordsGroupedByDistanceMap;

    public RoutingController(BusScreenHolder busScreenHolder, Context context) {
        this.busScreenHolder = busScreenHolder;
        this.context = context;
        cordsGroupedByDistanceMap = new HashMap<>();
    }


}
