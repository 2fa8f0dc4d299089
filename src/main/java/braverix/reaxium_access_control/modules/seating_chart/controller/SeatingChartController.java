/*
 * Manages seat assignment for a seating chart. It loads the chart on a worker thread, checks a
 * seat selection held in a SeatingChartState, and stores the assignment through SeatingChartDAO.
 * Outcomes reach the response listener as a SeatingChartEventDTO that carries an event code and
 * the state. updateSelectedSeatOnTheSeatingChartState drives the checks and the notify methods,
 * and updateSeatOnTheList rebuilds a seat list with a changed seat in place.
 */
package braverix.reaxium_access_control.modules.seating_chart.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;
import braverix.reaxium_access_control.modules.seating_chart.loader.SeatingChartLoader;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeatingChartController extends RedController {
    private SeatingChartDAO seatingChartDAO;

    public SeatingChartController(Context context, OnControllerResponseListener onControllerResponseListener) {
        super(context,  onControllerResponseListener);
        this.seatingChartDAO = SeatingChartDAO.getInstance(context);
    }

    public void fetchSeatingChartFromDataBase(SeatingChartState seatingChartState) {
        // Loader results and errors both go to onResponse and must be AppBean instances for the
        // cast to succeed.
        new Thread(new SeatingChartLoader(new SimpleHandler() {
            @Override
            public void operationResult(Object resultObject) {
                getOnResponseListener().onResponse((AppBean) resultObject);
            }

            @Override
            public void errors(Object errorResult) {
                getOnResponseListener().onResponse((AppBean) errorResult);
            }
        }, seatingChartState, seatingChartDAO)).start();
    }

    public void updateSelectedSeatOnTheSeatingChartState(SeatingChartState seatingChartState) {
        // The checks run in a fixed order: an occupied seat is reported before a passenger already
        // seated elsewhere. Each failure sends one event and stops. When neither check fails and
        // isPassengerAssigned is false, no event is sent.
        if (isSeatAlreadyTaken(seatingChartState)) {
            notifySeatAlreadyTaken(seatingChartState);
            return;
        }

        if (isPassengerAlreadyAssignedToAnotherSeat(seatingChartState)) {
            notifyPassengerWithASeatAlreadyAssigned(seatingChartState);
            return;
        }

        if (seatingChartState.isPassengerAssigned()) {
            // The seat is updated and stored before the view is told, so the SEAT_SELECTION event
            // carries the new assignment.
            assignSelectedPassengerToSelectedSeat(seatingChartState);
            notifySeatUpdateToTheView(seatingChartState);
        }
    }


    public void notifySeatAlreadyTaken(SeatingChartState seatingChartState) {
        getOnResponseListener().onResponse(createSeatingChartDTO(SeatingChartEventDTO.SEAT_ALREADY_TAKEN, seatingChartState));
    }

    public void assignSelectedPassengerToSelectedSeat(SeatingChartState seatingChartState) {
        seatingChartState.getSelectedSeat().setAssignedTo(seatingChartState.getSelectedPassenger());
        seatingChartDAO.storePassengerOnSeat(seatingChartState.getSelectedSeat());
    }

    public void unassignPassengerFromSelectedSeat(SeatingChartState seatingChartState) {
        // The DAO receives the seat while it still holds the passenger. The in-memory assignment
        // is cleared only afterwards.
        seatingChartDAO.removePassengerFromSeat(seatingChartState.getSelectedSeat());
        seatingChartState.getSelectedSeat().setAssignedTo(null);
    }

    public void notifySeatUpdateToTheView(SeatingChartState seatingChartState) {
        getOnResponseListener().onResponse(createSeatingChartDTO(SeatingChartEventDTO.SEAT_SELECTION, seatingChartState));
    }

    public void notifyPassengerWithASeatAlreadyAssigned(SeatingChartState seatingChartState) {
        getOnResponseListener().onResponse(createSeatingChartDTO(SeatingChartEventDTO.PASSENGER_ALREADY_ASSIGNED_TO_A_SEAT, seatingChartState));
    }

    public List<Seat> updateSeatOnTheList(List<Seat> seatingChart, Seat selectedSeat) {
        // A new list is built instead of editing seatingChart, so the old list stays intact for
        // comparison. Every seat with a matching number is replaced, and the result is sorted by
        // ascending number. For example, [3, 1, 2] with seat 2 selected becomes [1, 2, 3], where 2
        // is the selected object.
        List<Seat> seatingChartUpdated = new ArrayList<>();

        for (Seat oSeat : seatingChart) {
            seatingChartUpdated.add((oSeat.getNumber() == selectedSeat.getNumber()) ? selectedSeat : oSeat);
        }
        Collections.sort(seatingChartUpdated, (o1, o2) -> Integer.compare(o1.getNumber(), o2.getNumber()) );
        return seatingChartUpdated;
    }

    public boolean isPassengerAlreadyAssignedToAnotherSeat(SeatingChartState seatingChartState) {
        // True only when the passenger already holds a seat with a different number. A passenger
        // on seat 4 who selects seat 7 is refused, and one who selects seat 4 again is not. The
        // selected seat's number is read here, so it must be set whenever the passenger has a
        // seat.
        return seatingChartState.getSelectedPassenger() != null
                && seatingChartState.getSelectedPassenger().getAssignedSeat() != null
                && seatingChartState.getSelectedPassenger().getAssignedSeat().getNumber() != seatingChartState.getSelectedSeat().getNumber();
    }

    public boolean isSeatAlreadyTaken(SeatingChartState seatingChartState) {
        // A missing selection counts as not taken.
        return seatingChartState.getSelectedSeat() != null && seatingChartState.getSelectedSeat().getAssignedTo() != null;
    }

    private SeatingChartEventDTO createSeatingChartDTO(int messageCode, SeatingChartState seatingChartState) {
        return new SeatingChartEventDTO(messageCode, seatingChartState);
    }
}
