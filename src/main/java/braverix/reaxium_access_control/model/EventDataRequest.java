/*
 * Wraps a list of Event objects as one request body; the setter stores the caller's list reference
 * as it is.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

public class EventDataRequest extends AppBean {

    private List<Event> listEvents;

    public List<Event> getListEvents() {
        return listEvents;
    }

    public void setListEvents(List<Event> listEvents) {
        this.listEvents = listEvents;
    }
}
