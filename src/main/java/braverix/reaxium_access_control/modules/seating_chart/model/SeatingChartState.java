/*
 * Holds the mutable state of the seating chart screen: whether the chart can be edited, the
 * selected route and bus number, the passenger search text, and the current seat and passenger
 * selection. The loaders read the route id and the search text from it to choose their queries.
 * isPassengerAssigned and isPassengerBeingFiltered derive their answers from these fields alone.
 * Because the class is Serializable, serializing it fails with NotSerializableException unless the
 * Routes, Seat and User objects it holds are serializable too.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.User;

import java.io.Serializable;

public class SeatingChartState implements Serializable {

    private boolean isSeatingChartEditable;
    private Routes routeSelected;
    private String busNumber;
    private String passengerNameBeingSearch;
    private Seat selectedSeat;
    private User selectedPassenger;

    public SeatingChartState(boolean isSeatingChartEditable, Routes routeSelected, String busNumber,
                             Seat selectedSeat, User selectedPassenger) {

        this.isSeatingChartEditable = isSeatingChartEditable;
        this.routeSelected = routeSelected;
        this.busNumber = busNumber;
        this.selectedSeat = selectedSeat;
        this.selectedPassenger = selectedPassenger;
    }

    /**
     * This constructor leaves the selected seat, the selected passenger and the search text null.
     */
    public SeatingChartState(boolean isSeatingChartEditable, Routes routeSelected, String busNumber) {

        this.isSeatingChartEditable = isSeatingChartEditable;
        this.routeSelected = routeSelected;
        this.busNumber = busNumber;
    }

    public Seat getSelectedSeat() {
        return selectedSeat;
    }

    public void setSelectedSeat(Seat selectedSeat) {

        this.selectedSeat = selectedSeat;

        // The field is assigned before logging, so passing null stores null and then throws
        // NullPointerException at this line.
        Log.i(GGGlobalValues.TRACE_ID, "Selecting the seat number : " + selectedSeat.getNumber());
        Log.i(GGGlobalValues.TRACE_ID, "Side selected : "+selectedSeat.getName());
        Log.i(GGGlobalValues.TRACE_ID, "Row : "+selectedSeat.getRow());
        Log.i(GGGlobalValues.TRACE_ID, "Column : "+selectedSeat.getColumn());
    }

    public User getSelectedPassenger() {
        return selectedPassenger;
    }

    public void setSelectedPassenger(User selectedPassenger) {
        this.selectedPassenger = selectedPassenger;
    }

    /**
     * Returns true only when both a seat and a passenger are selected. It does not check that the
     * passenger belongs to that seat.
     */
    public boolean isPassengerAssigned(){

        if(selectedSeat != null && selectedPassenger != null){

            return true;

        }else{
            return false;
        }
    }

    public boolean isPassengerBeingFiltered(){

        // Text made only of spaces still counts as filtering, because it is not compared after
        // trimming.
        if(passengerNameBeingSearch != null && !"".equalsIgnoreCase(passengerNameBeingSearch)){

            return true;

        }else{
            return false;
        }
    }

    public Routes getRouteSelected() {
        return routeSelected;
    }

    public void setRouteSelected(Routes routeSelected) {
        this.routeSelected = routeSelected;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public boolean isSeatingChartEditable() {
        return isSeatingChartEditable;
    }

    public void setSeatingChartEditable(boolean seatingChartEditable) {
        isSeatingChartEditable = seatingChartEditable;
    }

    public String getPassengerNameBeingSearch() {
        return passengerNameBeingSearch;
    }

    public void setPassengerNameBeingSearch(String passengerNameBeingSearch) {
        this.passengerNameBeingSearch = passengerNameBeingSearch;
    }
}
