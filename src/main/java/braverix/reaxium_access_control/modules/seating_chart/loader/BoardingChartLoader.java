/*
 * Loads the passengers still available for the route held in a SeatingChartState and posts them to
 * a Handler as a PassengersDTO. run() picks the query, wraps the list and sends it as a message
 * with code THE_PROCESS_END, so the Handler's thread gets the DTO as the message object.
 */
package braverix.reaxium_access_control.modules.seating_chart.loader;

import android.os.Handler;

import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.ArrayList;
import java.util.List;

public class BoardingChartLoader implements Runnable {

    Handler handler;
    SeatingChartState seatingChartState;
    ReaxiumUsersDAO passengersDAO;

    public BoardingChartLoader(Handler handler, SeatingChartState seatingChartState, ReaxiumUsersDAO passengersDAO) {
        this.handler = handler;
        this.seatingChartState = seatingChartState;
        this.passengersDAO = passengersDAO;
    }

    @Override
    public void run() {

        PassengersDTO passengersDTO = new PassengersDTO();

        List<User> passengers = getAvailablePassengers(seatingChartState);

        passengersDTO.setPassengers(passengers);

        handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, passengersDTO));

    }

    /**
     * Uses the filtered DAO query only when the state holds non-null, non-empty search text;
     * otherwise it loads every available passenger of the route.
     */
    private List<User> getAvailablePassengers(SeatingChartState seatingChartState) {

        if(seatingChartState.isPassengerBeingFiltered()){

            // The route id is unboxed with intValue(), so a state with no selected route or a null
            // route id throws NullPointerException here, inside run().
            return passengersDAO.getAvailablePassengersOfARouteFiltered(seatingChartState.getRouteSelected().getRouteId().intValue(),
                    seatingChartState.getPassengerNameBeingSearch());

        }else{

            return passengersDAO.getAvailablePassengersOfARoute(seatingChartState.getRouteSelected().getRouteId().intValue());
        }

    }

    private List<User> passengerList() {

        List<User> passengers = new ArrayList<>();

        for(int i=0; i<100; i++){

            User passenger = new User();
            passenger.setUserId((long)i+1);
            passenger.setDocumentId("Y594546"+i);
            passenger.setFirstName("BOT_"+i);
            passenger.setFirstLastName("BOT_"+i);

            passengers.add(passenger);
        }

        return passengers;
    }

}
