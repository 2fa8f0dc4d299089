/*
 * Models one route step parsed by Gson from a directions response: distance, duration, start and
 * end coordinates, HTML instruction, polyline and travel mode. Derived values are computed on each
 * call from those fields: a text id made from the coordinates, the instruction without HTML and
 * long digit runs, a letters-only key, a midpoint and the distance to it. Remaining fields carry
 * navigation state set by callers, such as the distance text, a turning flag, a signal id and the
 * step's index in its list.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AppBean;

public class Step extends AppBean {


    @SerializedName("distance")
    private Distance distance;
    @SerializedName("duration")
    private Duration duration;
    @SerializedName("end_location")
    private Coordinate endLocation;
    @SerializedName("html_instructions")
    private String htmlInstructions;
    @SerializedName("polyline")
    private OverviewPolyline polyline;
    @SerializedName("start_location")
    private Coordinate startLocation;
    @SerializedName("travel_mode")
    private String travelMode;
    private String id;
    private String rawInstruction;
    /**
     * These fields are set by callers; nothing in this class computes them.
     */
    private String distanceFromCurrentLocationAndNextStep;
    private boolean isTurning = false;
    private int signalToShowID;
    private int positionInTheStepList;

    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Coordinate getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Coordinate endLocation) {
        this.endLocation = endLocation;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public void setHtmlInstructions(String htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    public OverviewPolyline getPolyline() {
        return polyline;
    }

    public void setPolyline(OverviewPolyline polyline) {
        this.polyline = polyline;
    }

    public Coordinate getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Coordinate startLocation) {
        this.startLocation = startLocation;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    /**
     * The coordinates are Strings, so + concatenates them rather than adding: start "10.5","-66.9"
     * and end "10.6","-66.8" give "10.5-66.910.6-66.8". It throws if either location is null.
     */
    public String getId() {
        return getStartLocation().getLatitude()+getStartLocation().getLongitude()+getEndLocation().getLatitude()+getEndLocation().getLongitude();
    }

    public String getRawInstruction() {
        // After the HTML is stripped, runs of 4 to 9 digits are deleted while shorter numbers
        // stay: "Exit 12345" becomes "Exit ", "Exit 123" is unchanged, and "1234567890" leaves "0"
        // because the greedy match takes nine digits.
        return GGUtil.removeHtmlContentFromString(getHtmlInstructions()).replaceAll("[0-9]{4,9}","");
    }

    public String getStringIdentifier() {
        // Keeps only ASCII letters, so "Turn left, 200 m" becomes "Turnleftm"; spaces, digits,
        // punctuation and accented letters are all dropped.
        return getRawInstruction().replaceAll("[^a-zA-Z]","");
    }

    /**
     * Takes a plain average of the parsed coordinates, not a great-circle midpoint: (10.0, -66.0)
     * and (10.2, -66.4) give (10.1, -66.2).
     */
    public LatLng getMidPoint(){

        LatLng startPoint = new LatLng(Double.parseDouble(this.getStartLocation().getLatitude()), Double.parseDouble(this.getStartLocation().getLongitude()));
        LatLng endPoint   = new LatLng(Double.parseDouble(this.getEndLocation().getLatitude()), Double.parseDouble(this.getEndLocation().getLongitude()));

        double midLat = (startPoint.latitude  + endPoint.latitude) / 2;
        double midLng = (startPoint.longitude + endPoint.longitude) / 2;

        return new LatLng(midLat, midLng);

    }

    /**
     * Returns the GGUtil distance from the start point to getMidPoint, which is roughly half the
     * straight-line span of the step, in whatever unit GGUtil reports.
     */
    public double getMidpointDistanceRatio(){

        LatLng startPoint = new LatLng(Double.parseDouble(this.getStartLocation().getLatitude()), Double.parseDouble(this.getStartLocation().getLongitude()));
        LatLng midPoint = this.getMidPoint();

        return GGUtil.getDistanceBetweenToLatLng(startPoint, midPoint);
    }


    public String getDistanceFromCurrentLocationAndNextStep() {
        return distanceFromCurrentLocationAndNextStep;
    }

    public void setDistanceFromCurrentLocationAndNextStep(String distanceFromCurrentLocationAndNextStep) {
        this.distanceFromCurrentLocationAndNextStep = distanceFromCurrentLocationAndNextStep;
    }

    public boolean isTurning() {
        return isTurning;
    }

    public void setTurning(boolean turning) {
        isTurning = turning;
    }

    public int getSignalToShowID() {
        return signalToShowID;
    }

    public void setSignalToShowID(int signalToShowID) {
        this.signalToShowID = signalToShowID;
    }

    public int getPositionInTheStepList() {
        return positionInTheStepList;
    }

    public void setPositionInTheStepList(int positionInTheStepList) {
        this.positionInTheStepList = positionInTheStepList;
    }
}
