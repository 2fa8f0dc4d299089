/*
 * Gson maps the lat and lng keys of a directions point into latitude and longitude, held as
 * String; nothing here parses them into numbers.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class Coordinate extends AppBean {

    @SerializedName("lat")
    private String latitude;
    @SerializedName("lng")
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
