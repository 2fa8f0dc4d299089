/*
 * Compares an old and a new list of passengers so DiffUtil can work out which list rows changed.
 * Rows are matched by user id, and a matched row is rebound only when its two User objects are not
 * equal.
 */
package braverix.reaxium_access_control.modules.seating_chart.callbacks;

import androidx.recyclerview.widget.DiffUtil;

import braverix.reaxium_access_control.model.User;

import java.util.List;

/**
 * The type Boarding chart diff callback.
 */
public class BoardingChartDiffCallback extends DiffUtil.Callback {

    List<User> newPassengers;
    List<User> oldPassengers;

    /**
     * Instantiates a new Boarding chart diff callback.
     *
     * @param newPassengers the new passengers
     * @param oldPassengers the old passengers
     */
    public BoardingChartDiffCallback(List<User> newPassengers, List<User> oldPassengers) {
        // The new list comes first here, the reverse of DiffUtil's old/new order, so swapping the
        // arguments would make the diff describe the opposite change.
        this.newPassengers = newPassengers;
        this.oldPassengers = oldPassengers;
    }

    @Override
    public int getOldListSize() {
        return oldPassengers.size();
    }

    @Override
    public int getNewListSize() {
        return newPassengers.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The old passenger's user id must not be null, since equals is called on it.
        return oldPassengers.get(oldItemPosition).getUserId().equals(newPassengers.get(newItemPosition).getUserId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldPassengers.get(oldItemPosition).equals(newPassengers.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default payload is null, so a changed passenger row is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
