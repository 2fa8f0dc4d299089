/*
 * Top of the directions JSON that Gson fills. The chain runs from routes to TurnByTurnRoute legs
 * to Leg steps, each list null when its key is absent.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

/**
 * Directions JSON of a route.
 */
public class TurnByTurnJsonObject extends AppBean {

    @SerializedName("routes")
    private List<TurnByTurnRoute> routes;

    public List<TurnByTurnRoute> getRoutes() {
        return routes;
    }
}
