/*
 * One entry of the routes array; Gson fills legs from its legs key, and getLegs returns that list
 * or null.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

public class TurnByTurnRoute extends AppBean {

    @SerializedName("legs")
    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
