/*
 * Gson fills steps from the leg's steps array, and getSteps returns that same list; it stays null
 * when the key is absent.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

/**
 * Part of a route between two stops.
 */
public class Leg extends AppBean {

    @SerializedName("steps")
    private List<Step> steps;

    public List<Step> getSteps() {
        return steps;
    }
}
