/*
 * Holds a seating chart split into the seats of its left side and of its right side. It only
 * stores the two lists as given and does not sort, copy or check them.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

/**
 * The seats of a chart, by side.
 */
public class SeatingChartDTO extends AppBean {

    private List<Seat> leftSeats;
    private List<Seat> rightSeats;

    public List<Seat> getLeftSeats() {
        return leftSeats;
    }

    public void setLeftSeats(List<Seat> leftSeats) {
        this.leftSeats = leftSeats;
    }

    public List<Seat> getRightSeats() {
        return rightSeats;
    }

    public void setRightSeats(List<Seat> rightSeats) {
        this.rightSeats = rightSeats;
    }
}
