/*
 * Feeds a GridView with seat cells, each showing either the seat's row and name or the assigned
 * passenger's short name. getView inflates a 100 by 100 cell and tags it with the seat index.
 * refreshSeatingChartGrid uses that tag to redraw only the visible cell of the selected seat,
 * while refreshSeatingChartDataSet redraws the whole grid. Both paths draw through
 * updateTheSeatOnTheGrid.
 */
package braverix.reaxium_access_control.modules.seating_chart.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.List;

public class SeatingChartAdapter extends BaseAdapter {

    private List<Seat> seats;
    private Context context;
    private LayoutInflater layoutInflater = null;
    private GridView gridView;

    public SeatingChartAdapter(List<Seat> seats, Context context, GridView gridView) {
        this.seats = seats;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return seats.size();
    }

    @Override
    public Object getItem(int i) {
        return seats.get(i);
    }

    @Override
    public long getItemId(int i) {
        return seats.get(i).getSeatID();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Seat seat = (Seat) getItem(i);

        // The cell is inflated fresh on each call, and the seat index stored as its tag is what
        // refreshSeatingChartGrid matches against.
        LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.seat_view, null);
        AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(100, 100);
        itemLayout.setLayoutParams(itemLayoutParams);
        itemLayout.setTag(seat.getIndex());

        updateTheSeatOnTheGrid(itemLayout, seat);

        return itemLayout;
    }

    public void refreshSeatingChartGrid(List<Seat> seats, SeatingChartState seatingChartState) {
        this.seats = seats;

        // only the visible child holding the selected seat is redrawn
        for (int i = 0; i <= gridView.getLastVisiblePosition() - gridView.getFirstVisiblePosition(); i++) {
            ViewGroup currentView = (ViewGroup) gridView.getChildAt(i);
            if (currentView.getTag().equals(seatingChartState.getSelectedSeat().getIndex())) {
                updateTheSeatOnTheGrid(currentView, seatingChartState.getSelectedSeat());
                break;
            }
        }
    }

    public void refreshSeatingChartDataSet(List<Seat> seats) {
        this.seats = seats;
        notifyDataSetChanged();
    }

    public void updateTheSeatOnTheGrid(ViewGroup seatView, Seat seat) {
        if (seatView != null) {
            // Both the assigned and the unassigned sub-layout are toggled, so a redrawn cell shows
            // exactly one of them.
            if (seat.isAssigned()) {
                seatView.findViewById(R.id.seat_not_assigned).setVisibility(View.GONE);
                seatView.findViewById(R.id.seat_assigned).setVisibility(View.VISIBLE);

                TextView passengerFirstName = (TextView) seatView.findViewById(R.id.passenger_first_name);
                passengerFirstName.setText(formatPassengerNameOnTheSeat(seat.getAssignedTo()));
            } else {
                seatView.findViewById(R.id.seat_not_assigned).setVisibility(View.VISIBLE);
                seatView.findViewById(R.id.seat_assigned).setVisibility(View.GONE);

                TextView seatName = (TextView) seatView.findViewById(R.id.seatName);
                seatName.setText(seat.getName());
                TextView rowNumber = (TextView) seatView.findViewById(R.id.rowNumber);
                rowNumber.setText(seat.getRow() + "");
            }
        } else {
            Log.i("", "");
        }
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public String formatPassengerNameOnTheSeat(User passenger) {
        // Keeps the seat label short: the first name, a space and the first character of the first
        // last name, so a last name starting with R adds just " R". substring(0, 1) needs at least
        // one character.
        return passenger.getFirstName() + " " + passenger.getFirstLastName().substring(0, 1);
    }
}
