/*
 * Keeps the same screen state as BusScreenHolder, but for several routes selected at once: route
 * polylines sit in a map keyed by Long, and a separate map holds stops merged under Long keys.
 * getAllStops joins every route's stops in list order, and isOnTheLastStop checks the
 * distance-based current stop against each route's stop count. Transient map and view fields read
 * back as null after Java serialization, while the stop radio map is created lazily and the stop
 * history and unique stop map start as new instances. routeSelected must be set before getAllStops
 * or isOnTheLastStop runs.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusScreenMultiRouteHolder implements Serializable{

    /**
     * Null until set; getAllStops and isOnTheLastStop iterate it and throw NullPointerException
     * while it is null. An empty list makes getAllStops return an empty list and isOnTheLastStop
     * return false.
     */
    private List<Routes> routeSelected;
    private User driver;
    private boolean isASimulation = false;
    /**
     * Transient, so it is null after deserialization; unlike the radio map it has no lazy default,
     * and the caller must set it again.
     */
    private transient Map<Long,List<LatLng>> routePolyLines;
    private Map<Integer, List<ReaxiumLatLng>> stopsRadioMap;
    private BusStatus busStatus;
    /**
     * Transient like the location, dialog details and turn-by-turn fields, so all of them are lost
     * on serialization.
     */
    private transient Polyline driverRoutePositionToTheCurrentNextStop;
    private List<Long> usersIdToNotify;
    private transient LatLng schoolBusActualLocation;
    /**
     * Starts false and stays false until setScannersEnabled(true) is called.
     */
    private boolean scannersEnabled = false;
    /**
     * Created eagerly so a fresh holder always has a history instance, unless setStopHistory(null)
     * replaces it.
     */
    private StopHistory stopHistory = new StopHistory();
    private Stops actualStop;
    private Stops futureStop;
    private String traceId;
    /**
     * Starts as an empty HashMap so getUniqueStopsMap never returns null before setAllStopsMerged
     * runs; a HashMap keeps no key order, so iterating it need not follow route or stop order.
     */
    private Map<Long,Stops> uniqueStopsMap=new HashMap<>();
    private boolean isOnAStopTime=false;
    private int anonymousStudentCount=0;
    private String elapsedTime;
    private int alarmCounter;
    private long lastCardIdRead;
    private transient ViewDetails actionDialogViewDetails;
    /**
     * isOnTheLastStop compares this stop, not actualStop, against the route stop counts.
     */
    private Stops actualStopByDistance;
    private String passengerIdBeingUsedForFilter;
    private transient TurnByTurnJsonObject turnByTurnJsonObject;
    private boolean flaggedRoute;

    public List<Routes> getRouteSelected() {
        return routeSelected;
    }

    public void setRouteSelected(List<Routes> routeSelected) {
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

    public Map<Long, List<LatLng>> getRoutePolyLines() {
        return routePolyLines;
    }

    public void setRoutePolyLines(Map<Long, List<LatLng>> routePolyLines) {
        this.routePolyLines = routePolyLines;
    }

    /**
     * Builds an empty LinkedHashMap on first read, so callers never get null, even after
     * deserialization or setStopsRadioMap(null).
     */
    public Map<Integer, List<ReaxiumLatLng>> getStopsRadioMap() {
        if(stopsRadioMap == null){
            stopsRadioMap = new LinkedHashMap<>();
        }
        return stopsRadioMap;
    }

    /**
     * Keeps the caller's map reference rather than a copy; null is replaced lazily by the getter.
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

    public boolean isScannersEnabled() {
        return scannersEnabled;
    }

    public void setScannersEnabled(boolean scannersEnabled) {
        this.scannersEnabled = scannersEnabled;
    }

    /**
     * Returns true as soon as any selected route's stop count equals the distance-based stop's
     * order. With routes of 4 and 7 stops and a current order of 4, the first route matches and
     * the loop breaks. The order is compared with every route's count, without checking which
     * route the stop belongs to. If at least one route is selected, actualStopByDistance must be
     * non-null, or a NullPointerException is thrown.
     */
    public boolean isOnTheLastStop() {

        boolean isOnLastStop=false;

        for(Routes routes:getRouteSelected()){
            int totalStops=routes.getStopCount();
            if(this.getActualStopByDistance().getStopOrder()==totalStops){
                 isOnLastStop=true;
                 break;
            }

        }

        return isOnLastStop;

    }

    /**
     * Builds a new list on each call by appending each route's stops in route order, so adding to
     * it leaves the routes unchanged. addAll does not remove duplicates, so a stop held in two
     * routes' lists appears twice, and a route whose getStops returns null makes addAll throw
     * NullPointerException.
     */
    public List <Stops> getAllStops(){
        List <Stops> stops=new ArrayList<>();

        for(Routes routes:getRouteSelected()){
            stops.addAll(routes.getStops());
        }

        return stops;

    }

    /**
     * Stores the caller's map reference, not a copy, so later changes to that map show through
     * getUniqueStopsMap; passing null makes the getter return null.
     */
    public void setAllStopsMerged(Map<Long, Stops> allStopsMerged) {
        this.uniqueStopsMap = allStopsMerged;
    }

    /**
     * Returns the live map, so changes made through it alter the holder's state.
     */
    public  Map<Long, Stops>  getUniqueStopsMap(){

        return uniqueStopsMap;

    }

}
