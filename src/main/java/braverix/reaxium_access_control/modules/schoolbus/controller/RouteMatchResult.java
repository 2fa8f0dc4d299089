/*
 * Pairs a flag saying whether a stop exists in a route with the ids of the matched routes. Both
 * are set once in the constructor and are only read afterwards.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import java.util.List;

public class RouteMatchResult {
    private boolean stopExistsInRoute;
    private List<Long> matchedRouteIds;

    public RouteMatchResult(boolean stopExistsInRoute, List<Long> matchedRouteIds) {
        this.stopExistsInRoute = stopExistsInRoute;
        this.matchedRouteIds = matchedRouteIds;
    }

    public boolean doesStopExistInRoute(){
        return this.stopExistsInRoute;
    }

    public List<Long> getMatchedRouteIds(){
        return this.matchedRouteIds;
    }

}
