package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

/**
 * One route of a Directions API answer.
 */
public class DirectionRouteApiBean extends AppBean {

    @SerializedName("overview_polyline")
    private OverviewPolyline overViewPolyLine;

    public OverviewPolyline getOverViewPolyLine() {
        return overViewPolyLine;
    }

    /**
     * Encoded polyline of the whole route.
     */
    public static class OverviewPolyline extends AppBean {

        private String points;

        public String getPoints() {
            return points;
        }
    }
}
