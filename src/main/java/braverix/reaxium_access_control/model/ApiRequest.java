/*
 * Request envelope that Gson writes with its parameters nested under the key ReaxiumParameters.
 * Any AppBean subclass can be set as the parameters.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

public class ApiRequest extends AppBean {

    @SerializedName("ReaxiumParameters")
    private AppBean reaxiumParameters;

    public AppBean getReaxiumParameters() {
        return reaxiumParameters;
    }

    public void setReaxiumParameters(AppBean reaxiumParameters) {
        this.reaxiumParameters = reaxiumParameters;
    }
}
