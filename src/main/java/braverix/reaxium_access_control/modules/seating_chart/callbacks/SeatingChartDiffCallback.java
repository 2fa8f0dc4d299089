/*
 * Compares an old and a new list of seats so DiffUtil can work out which seat rows changed. Seats
 * are matched by seat number, and a matched seat is rebound only when its two Seat objects are not
 * equal.
 */
package braverix.reaxium_access_control.modules.seating_chart.callbacks;

import androidx.recyclerview.widget.DiffUtil;

import braverix.reaxium_access_control.modules.seating_chart.model.Seat;

import java.util.List;

/**
 * The type Seating chart diff callback.
 */
public class SeatingChartDiffCallback extends DiffUtil.Callback {

    List<Seat> newSeats;
    List<Seat> oldSeats;

    /**
     * Instantiates a new Seating chart diff callback.
     *
     * @param newSeats the new seats
     * @param oldSeats the old seats
     */
    public SeatingChartDiffCallback(List<Seat> newSeats, List<Seat> oldSeats) {
        // New seats are the first argument and old seats the second, so swapping them would
        // reverse the reported change.
        this.newSeats = newSeats;
        this.oldSeats = oldSeats;
    }

    @Override
    public int getOldListSize() {
        return oldSeats.size();
    }

    @Override
    public int getNewListSize() {
        return newSeats.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldSeats.get(oldItemPosition).getNumber() == newSeats.get(newItemPosition).getNumber();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldSeats.get(oldItemPosition).equals(newSeats.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // With the default null payload, a changed seat is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
