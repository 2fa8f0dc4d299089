/*
 * Carries a list of routes, a flag marking whether these are the last records, and an optional
 * exception for a failed load. getAvailableRoutes never returns null: it replaces a missing list
 * with a new empty one and keeps it.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Routes;

import java.util.ArrayList;
import java.util.List;

public class RoutesDTO extends AppBean{

    private List<Routes> availableRoutes;
    private boolean lastRecords;
    private Exception exception;

    public List<Routes> getAvailableRoutes() {

        if(availableRoutes == null){
            availableRoutes = new ArrayList<>();
        }
        return availableRoutes;
    }

    public void setAvailableRoutes(List<Routes> availableRoutes) {
        this.availableRoutes = availableRoutes;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isLastRecords() {
        return lastRecords;
    }

    public void setLastRecords(boolean lastRecords) {
        this.lastRecords = lastRecords;
    }
}
