/*
 * Gson-mapped duration from a directions response, holding its text and value keys; it declares no
 * accessors.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class Duration extends AppBean {

    @SerializedName("text")
    private String text;
    /**
     * Seconds.
     */
    @SerializedName("value")
    private int value;
}
