/*
 * Pairs an integer event code with the SeatingChartState it concerns. The constants 1 to 5 name
 * the seat selection, passenger selection, passenger already seated, seat already taken and route
 * selection events.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;

public class SeatingChartEventDTO extends AppBean {

    public static final int SEAT_SELECTION = 1;
    public static final int PASSENGER_SELECTION = 2;
    public static final int PASSENGER_ALREADY_ASSIGNED_TO_A_SEAT = 3;
    public static final int SEAT_ALREADY_TAKEN = 4;
    public static final int ROUTE_SELECTION = 5;

    private int eventId;
    private SeatingChartState seatingChartState;

    /**
     * Any int is accepted as the event id; nothing here checks it against the defined constants.
     */
    public SeatingChartEventDTO(int eventId, SeatingChartState seatingChartState) {
        this.eventId = eventId;
        this.seatingChartState = seatingChartState;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public SeatingChartState getSeatingChartState() {
        return seatingChartState;
    }

    public void setSeatingChartState(SeatingChartState seatingChartState) {
        this.seatingChartState = seatingChartState;
    }

}
