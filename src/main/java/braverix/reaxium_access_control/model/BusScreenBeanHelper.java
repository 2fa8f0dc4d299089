/*
 * Holds lists of ReaxiumLatLng perimeter points keyed by integer. The getter creates an empty
 * ArrayMap on first use, so callers may add entries directly, even after a null was set.
 */
package braverix.reaxium_access_control.model;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.Map;

public class BusScreenBeanHelper extends AppBean {

    private Map<Integer, List<ReaxiumLatLng>> perimeterPointMap;

    public Map<Integer, List<ReaxiumLatLng>> getPerimeterPointMap() {
        if (perimeterPointMap == null) {
            perimeterPointMap = new ArrayMap<>();
        }
        return perimeterPointMap;
    }

    public void setPerimeterPointMap(Map<Integer, List<ReaxiumLatLng>> perimeterPointMap) {
        this.perimeterPointMap = perimeterPointMap;
    }
}
