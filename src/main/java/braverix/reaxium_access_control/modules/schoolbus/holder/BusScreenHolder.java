/*
 * Keeps the mutable state of a single-route school bus screen: the selected route and driver,
 * current and next stops, map geometry, scanner, alarm and card counters, and turn-by-turn data,
 * mostly through plain getters and setters with no synchronization. Map and view objects are
 * transient, so after Java serialization only the route, stop, status and counter values survive,
 * and the transient fields read back as null. The stop radio map is created lazily on read, while
 * the stop history starts as a new instance. isOnTheLastStop reads routeSelected and actualStop
 * together, so both must be set before it is called.
 */
package braverix.reaxium_access_control.modules.schoolbus.holder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.StopHistory;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.ViewDetails;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurnJsonObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusScreenHolder implements Serializable{

    /**
     * Null until setRouteSelected is called; isOnTheLastStop reads its stop count.
     */
    private Routes routeSelected;
    private User driver;
    private boolean isASimulation = false;
    /**
     * Transient, so Java serialization skips it and a deserialized holder has null here until the
     * caller rebuilds it.
     */
    private transient List<LatLng> routePolyLines;
    /**
     * Not transient, so it is serialized with the holder; writing fails with
     * NotSerializableException if any stored value is not serializable.
     */
    private Map<Integer, List<ReaxiumLatLng>> stopsRadioMap;
    private BusStatus busStatus;
    /**
     * Also transient, like the location, dialog details and turn-by-turn fields below, so all of
     * them are null after deserialization.
     */
    private transient Polyline driverRoutePositionToTheCurrentNextStop;
    private List<Long> usersIdToNotify;
    private transient LatLng schoolBusActualLocation;
    /**
     * Starts false and stays false until setScannersEnabled(true) is called.
     */
    private boolean scannersEnabled = false;
    /**
     * Created eagerly so getStopHistory returns an instance on a fresh holder;
     * setStopHistory(null) still makes it return null, because this getter, unlike the radio map
     * one, has no lazy default.
     */
    private StopHistory stopHistory = new StopHistory();
    private Stops actualStop;
    private Stops futureStop;
    private String traceId;
    private boolean isOnAStopTime=false;
    /**
     * Starts at zero; the holder only stores the count and never increments it itself.
     */
    private int anonymousStudentCount=0;
    private String elapsedTime;
    private int alarmCounter;
    /**
     * Stays 0 until a card id is stored with setLastCardIdRead.
     */
    private long lastCardIdRead;
    private transient ViewDetails actionDialogViewDetails;
    private Stops actualStopByDistance;
    private String passengerIdBeingUsedForFilter;
    private transient TurnByTurnJsonObject turnByTurnJsonObject;
    private boolean flaggedRoute;

    public Routes getRouteSelected() {
        return routeSelected;
    }

    public void setRouteSelected(Routes routeSelected) {
        this.routeSelected = routeSelected;
    }

    public User getDriver() {
        return driver;
    }

    public void setDriver(User driver) {
        this.driver = driver;
    }

    public boolean isASimulation() {
        return isASimulation;
    }

    public void setASimulation(boolean ASimulation) {
        isASimulation = ASimulation;
    }

    public List<LatLng> getRoutePolyLines() {
        return routePolyLines;
    }

    public void setRoutePolyLines(List<LatLng> routePolyLines) {
        this.routePolyLines = routePolyLines;
    }

    /**
     * Creates an empty LinkedHashMap on first read, so callers never get null here, even after
     * setStopsRadioMap(null) or deserializing a holder whose map was null; the map keeps its keys
     * in insertion order.
     */
    public Map<Integer, List<ReaxiumLatLng>> getStopsRadioMap() {
        if(stopsRadioMap == null){
            stopsRadioMap = new LinkedHashMap<>();
        }
        return stopsRadioMap;
    }

    /**
     * Stores the given map reference without copying it, so later changes by the caller show
     * through the getter; passing null makes the next getStopsRadioMap call replace it with a new
     * empty map.
     */
    public void setStopsRadioMap(Map<Integer, List<ReaxiumLatLng>> stopsRadioMap) {
        this.stopsRadioMap = stopsRadioMap;
    }

    public BusStatus getBusStatus() {
        return busStatus;
    }

    public void setBusStatus(BusStatus busStatus) {
        this.busStatus = busStatus;
    }

    public Polyline getDriverRoutePositionToTheCurrentNextStop() {
        return driverRoutePositionToTheCurrentNextStop;
    }

    public void setDriverRoutePositionToTheCurrentNextStop(Polyline driverRoutePositionToTheCurrentNextStop) {
        this.driverRoutePositionToTheCurrentNextStop = driverRoutePositionToTheCurrentNextStop;
    }

    public List<Long> getUsersIdToNotify() {
        return usersIdToNotify;
    }

    public void setUsersIdToNotify(List<Long> usersIdToNotify) {
        this.usersIdToNotify = usersIdToNotify;
    }

    public LatLng getSchoolBusActualLocation() {
        return schoolBusActualLocation;
    }

    public void setSchoolBusActualLocation(LatLng schoolBusActualLocation) {
        this.schoolBusActualLocation = schoolBusActualLocation;
    }

    public StopHistory getStopHistory() {
        return stopHistory;
    }

    public void setStopHistory(StopHistory stopHistory) {
        this.stopHistory = stopHistory;
    }

    public Stops getActualStop() {
        return actualStop;
    }

    public void setActualStop(Stops actualStop) {
        this.actualStop = actualStop;
    }

    public Stops getFutureStop() {
        return futureStop;
    }

    public void setFutureStop(Stops futureStop) {
        this.futureStop = futureStop;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean isOnAStopTime() {
        return isOnAStopTime;
    }

    public void setOnAStopTime(boolean onAStopTime) {
        isOnAStopTime = onAStopTime;
    }

    public int getAnonymousStudentCount() {
        return anonymousStudentCount;
    }

    public void setAnonymousStudentCount(int anonymousStudentCount) {
        this.anonymousStudentCount = anonymousStudentCount;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getAlarmCounter() {
        return alarmCounter;
    }

    public void setAlarmCounter(int alarmCounter) {
        this.alarmCounter = alarmCounter;
    }

    public long getLastCardIdRead() {
        return lastCardIdRead;
    }

    public void setLastCardIdRead(long lastCardIdRead) {
        this.lastCardIdRead = lastCardIdRead;
    }

    public ViewDetails getActionDialogViewDetails() {
        return actionDialogViewDetails;
    }

    public void setActionDialogViewDetails(ViewDetails actionDialogViewDetails) {
        this.actionDialogViewDetails = actionDialogViewDetails;
    }

    public Stops getActualStopByDistance() {
        return actualStopByDistance;
    }

    public void setActualStopByDistance(Stops actualStopByDistance) {
        this.actualStopByDistance = actualStopByDistance;
    }

    public String getPassengerIdBeingUsedForFilter() {
        return passengerIdBeingUsedForFilter;
    }

    public void setPassengerIdBeingUsedForFilter(String passengerIdBeingUsedForFilter) {
        this.passengerIdBeingUsedForFilter = passengerIdBeingUsedForFilter;
    }

    public TurnByTurnJsonObject getTurnByTurnJsonObject() {
        return turnByTurnJsonObject;
    }

    public void setTurnByTurnJsonObject(TurnByTurnJsonObject turnByTurnJsonObject) {
        this.turnByTurnJsonObject = turnByTurnJsonObject;
    }

    public boolean isFlaggedRoute() {
        return flaggedRoute;
    }

    public void setFlaggedRoute(boolean flaggedRoute) {
        this.flaggedRoute = flaggedRoute;
    }

    /**
     * True only when the current stop's order equals the selected route's stop count: for a route
     * with 5 stops, an actualStop with order 5 gives true and order 4 gives false. It throws
     * NullPointerException if routeSelected or actualStop has not been set.
     */
    public boolean isOnTheLastStop() {
      int totalStops=getRouteSelected().getStopCount();
      return this.getActualStop().getStopOrder()==totalStops;
    }

    public boolean isScannersEnabled() {
        return scannersEnabled;
    }

    public void setScannersEnabled(boolean scannersEnabled) {
        this.scannersEnabled = scannersEnabled;
    }
}
