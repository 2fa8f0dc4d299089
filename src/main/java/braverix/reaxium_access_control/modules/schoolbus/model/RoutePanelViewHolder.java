/*
 * Plain mutable holder for one stop panel: two passenger counts, a text line and three Stops
 * references, each read and written through its own getter and setter with no other logic. Counts
 * start at 0 and the rest at null until a setter runs, and nothing checks arguments, so negative
 * counts or null stops are kept as given.
 */
package braverix.reaxium_access_control.modules.schoolbus.model;

import braverix.reaxium_access_control.model.Stops;

public class RoutePanelViewHolder {

    private  int studentsGettingIN;
    private int studentsGettingOUT;
    private String stopInfo;
    /**
     * The three Stops fields are independent, and setting one never changes another.
     */
    private Stops nextStop;
    private Stops nextStopByDistance;
    private Stops stopToDisplay;

    public RoutePanelViewHolder() {
    }

    public int getStudentsGettingIN() {
        return studentsGettingIN;
    }

    public void setStudentsGettingIN(int studentsGettingIN) {
        this.studentsGettingIN = studentsGettingIN;
    }

    public int getStudentsGettingOUT() {
        return studentsGettingOUT;
    }

    public void setStudentsGettingOUT(int studentsGettingOUT) {
        this.studentsGettingOUT = studentsGettingOUT;
    }

    public String getStopInfo() {
        return stopInfo;
    }

    public void setStopInfo(String stopInfo) {
        this.stopInfo = stopInfo;
    }

    public Stops getNextStop() {
        return nextStop;
    }

    public void setNextStop(Stops nextStop) {
        this.nextStop = nextStop;
    }

    public Stops getNextStopByDistance() {
        return nextStopByDistance;
    }

    public void setNextStopByDistance(Stops nextStopByDistance) {
        this.nextStopByDistance = nextStopByDistance;
    }

    public Stops getStopToDisplay() {
        return stopToDisplay;
    }

    public void setStopToDisplay(Stops stopToDisplay) {
        this.stopToDisplay = stopToDisplay;
    }
}
