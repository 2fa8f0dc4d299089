/*
 * Holds a route with its stops, users and turn-by-turn entries, plus flags for favorite, selection
 * and merging. Identity is the route id: equals and hashCode both use it and fall back to object
 * identity when it is null. The static set of ids is changed only by toggleSelected and
 * clearSelectedRouteIds; it is separate from the per-instance selected flag, which setSelected
 * changes without touching the set.
 */
package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurn;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A route with its stops and users.
 */
public class Routes extends AppBean {

    /**
     * Ids of the routes checked while merging routes, shared by every Routes instance.
     */
    private static final Set<Long> SELECTED_ROUTE_IDS = new HashSet<>();

    /**
     * routeId drives equals and hashCode, so changing it while the object sits in a HashSet or as
     * a HashMap key leaves it unreachable there.
     */
    private Long routeId;
    private String routeName;
    private String routeNumber;
    private String routeAddress;
    /**
     * Encoded polyline of the route.
     */
    private String routePolyLine;
    /**
     * 1 pick up, 2 drop off, 3 and 4 crisis.
     */
    private int routeType;
    /**
     * Boxed, so it is null until set; only the long overload setStopCount writes it.
     */
    private Integer stopCount;
    private Date routeDateInit;
    private Date routeDateEnd;
    private List<Stops> stops;
    private List<UserAtRoute> users;
    private List<TurnByTurn> turnByTurn;
    /**
     * 1 when the route is a favorite, 0 otherwise.
     */
    private int favorite;
    private boolean selected;
    private boolean multiRoute;

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public String getRouteAddress() {
        return routeAddress;
    }

    public void setRouteAddress(String routeAddress) {
        this.routeAddress = routeAddress;
    }

    public String getRoutePolyLine() {
        return routePolyLine;
    }

    public void setRoutePolyLine(String routePolyLine) {
        this.routePolyLine = routePolyLine;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public Integer getStopCount() {
        return stopCount;
    }

    public Date getRouteDateInit() {
        return routeDateInit;
    }

    public void setRouteDateInit(Date routeDateInit) {
        this.routeDateInit = routeDateInit;
    }

    public Date getRouteDateEnd() {
        return routeDateEnd;
    }

    public void setRouteDateEnd(Date routeDateEnd) {
        this.routeDateEnd = routeDateEnd;
    }

    public List<Stops> getStops() {
        return stops;
    }

    public void setStops(List<Stops> stops) {
        this.stops = stops;
    }

    public List<UserAtRoute> getUsers() {
        return users;
    }

    public void setUsers(List<UserAtRoute> users) {
        this.users = users;
    }

    public List<TurnByTurn> getTurnByTurn() {
        return turnByTurn;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMultiRoute() {
        return multiRoute;
    }

    public void setMultiRoute(boolean multiRoute) {
        this.multiRoute = multiRoute;
    }

    /**
     * Narrows the long with an int cast, so values above Integer.MAX_VALUE wrap: 4294967297L is
     * stored as 1.
     */
    public void setStopCount(long stopCount) {
        this.stopCount = (int) stopCount;
    }

    /**
     * Only exactly 1 counts as favorite; setFavorite(2) makes this return false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    /**
     * Forgets every route id checked while merging routes.
     */
    public static void clearSelectedRouteIds() {
        SELECTED_ROUTE_IDS.clear();
    }

    /**
     * Checks the route id when it was not checked, unchecks it otherwise.
     */
    public static void toggleSelected(Long routeId) {
        // HashSet.remove returns true only if the id was present, so one call both tests and
        // removes: toggling 7 on an empty set adds it, and a second toggle removes it. The set is
        // a plain HashSet, so concurrent callers need outside synchronization; a null id is
        // toggled like any other.
        if (!SELECTED_ROUTE_IDS.remove(routeId)) {
            SELECTED_ROUTE_IDS.add(routeId);
        }
    }

    /**
     * Two routes are the same when they have the same route id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null routeId makes this route equal only to itself, matching the identity hash used
        // below.
        if (!(o instanceof Routes) || routeId == null) {
            return false;
        }
        return routeId.equals(((Routes) o).getRouteId());
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when routeId is null, which keeps hashCode consistent
        // with equals for routes without an id.
        return routeId != null ? routeId.hashCode() : System.identityHashCode(this);
    }
}
