/*
 * Gson-mapped holder for the points string of a route's overview line; it has no accessor methods.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class OverviewPolyline extends AppBean {

    /**
     * Encoded polyline.
     */
    @SerializedName("points")
    private String points;
}
