/*
 * Gson-mapped distance from a directions response, with readable text and a numeric value; only
 * the text has a getter.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class Distance extends AppBean {

    @SerializedName("text")
    private String text;
    /**
     * Meters.
     */
    @SerializedName("value")
    private int value;

    public String getText() {
        return text;
    }
}
