/*
 * Request envelope that Gson writes with its EventDataRequest nested under the key Events. It
 * holds nothing else.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

public class EventRequest extends AppBean {

    @SerializedName("Events")
    private EventDataRequest eventDataRequest;

    public EventDataRequest getEventDataRequest() {
        return eventDataRequest;
    }

    public void setEventDataRequest(EventDataRequest eventDataRequest) {
        this.eventDataRequest = eventDataRequest;
    }
}
