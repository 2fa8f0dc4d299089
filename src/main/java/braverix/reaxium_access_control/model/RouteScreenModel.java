/*
 * Carries the result of loading routes for a screen: the routes found, an exception if loading
 * failed, and whether these are the last records.
 */
package braverix.reaxium_access_control.model;

import java.util.ArrayList;
import java.util.List;

public class RouteScreenModel extends AppBean{

    private List<Routes> availableRoutes;

    private Exception exception;

    private boolean lastRecords;

    /**
     * Creates and keeps an empty list on first read, so callers can add to the returned list
     * directly. After the setter is given null, the next read creates a fresh empty list, so this
     * getter never returns null.
     */
    public List<Routes> getAvailableRoutes() {
        if(availableRoutes == null)
            availableRoutes = new ArrayList<>();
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
