package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the Directions API (maps/api/directions/json).
 */
public class DirectionApiBean extends AppBean {

    @SerializedName("routes")
    private List<DirectionRouteApiBean> directionRouteApiBeanList;
    /**
     * Set by the Directions API when it finds no route.
     */
    @SerializedName("error_message")
    private String errorMessage;

    public List<DirectionRouteApiBean> getDirectionRouteApiBeanList() {
        return directionRouteApiBeanList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
