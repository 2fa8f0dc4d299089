/*
 * Builds the seat layout of the selected route and posts it to a Handler as a SeatingChartDTO
 * holding separate left and right seat lists. run() reads the stored seats for the route id; when
 * there are none, it generates a default chart, stores it in bulk and uses that. The helper
 * methods derive each seat's side, name, row and column from its number alone, so the stored
 * layout and the generated layout follow the same numbering rules. Any failure in loading or
 * storing is rethrown as a RuntimeException from run().
 */
package braverix.reaxium_access_control.modules.seating_chart.loader;

import android.os.Handler;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;
import braverix.reaxium_access_control.modules.seating_chart.global.SeatingChartGlobalValues;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SeatingChartLoader implements Runnable {

    Handler handler;
    SeatingChartState seatingChartState;
    SeatingChartDAO seatingChartDAO;


    public SeatingChartLoader(Handler handler, SeatingChartState seatingChartState, SeatingChartDAO seatingChartDAO) {
        this.handler = handler;
        this.seatingChartState = seatingChartState;
        this.seatingChartDAO = seatingChartDAO;
    }

    @Override
    public void run() {

        try {

            SeatingChartDTO seatingChartDTO = new SeatingChartDTO();
            List<Seat> allSeats = null;
            List<Seat> leftSeats = null;
            List<Seat> rightSeats = null;

            allSeats = seatingChartDAO.getSeatingChartByRouteId(seatingChartState.getRouteSelected().getRouteId().intValue());

            Log.i(GGGlobalValues.TRACE_ID, "SeatingChart Size: " + allSeats.size());

            // An empty result means the route has no saved chart yet; storing the generated one
            // means later loads read it from the database instead of rebuilding it.
            if (allSeats.isEmpty()) {

                allSeats = getDefaultSeatingChart(seatingChartState);
                seatingChartDAO.storeSeatingChartInBulk(allSeats);
            }

            // The returned list always has two entries: index 0 holds the left seats and index 1
            // the right seats.
            List<List<Seat>> bothSides = fillLeftAndRightSeatsLists(allSeats);

            leftSeats = bothSides.get(0);
            rightSeats = bothSides.get(1);

            seatingChartDTO.setLeftSeats(leftSeats);
            seatingChartDTO.setRightSeats(rightSeats);

            handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, seatingChartDTO));

        } catch (Exception e) {

            throw new RuntimeException("Error loading the available routes on system", e);
        }
    }

    public List<Seat> getDefaultSeatingChart(SeatingChartState seatingChartState) {

        List<Seat> allSeats = new ArrayList<>();
        Seat aSeat;

        // The loop runs for i = 1 to 84, so the default chart always has 84 seats, numbered from
        // 1.
        for (int i = 1; i < 85; i++) {

            aSeat = new Seat();
            aSeat.setNumber(i);
            aSeat.setSide(getSide(aSeat.getNumber()));
            aSeat.setName(getSeatName(aSeat.getNumber(), aSeat.getSide()));
            aSeat.setRow(getRow(aSeat.getNumber()));
            aSeat.setColumn(getColumn(aSeat.getNumber()));
            aSeat.setRouteId(seatingChartState.getRouteSelected().getRouteId().intValue());
            // Every generated seat gets the same creation time, formatted with
            // DateUtil.formatToSync.
            aSeat.setLastUpdate(DateUtil.formatToSync(new Date()));

            allSeats.add(aSeat);
        }

        Collections.sort(allSeats, (s1, s2) -> Integer.compare(s1.getNumber(), s2.getNumber()));

        return allSeats;
    }

    /**
     * Every seat's side is recomputed from its number, overwriting any stored side. Because
     * getSide only returns LEFT_SIDE or RIGHT_SIDE, each seat lands in exactly one list.
     */
    public List<List<Seat>> fillLeftAndRightSeatsLists(List<Seat> allSeats){

        List<List<Seat>> bothSidesSeats = new ArrayList<>();
        List<Seat> leftSeats = new ArrayList<>();
        List<Seat> rightSeats = new ArrayList<>();

        int leftIndex = 0;
        int rightIndex = 0;

        for(Seat seat : allSeats) {

            seat.setSide(getSide(seat.getNumber()));

            switch (seat.getSide()) {

                // left side
                case SeatingChartGlobalValues.LEFT_SIDE:

                    // The index counts seats of this side in input order, starting at 0. It is
                    // assigned before the sort, so it matches the final position only when the
                    // input is already in number order, as the generated default chart is.
                    seat.setIndex(leftIndex);
                    leftSeats.add(seat);
                    leftIndex = leftIndex + 1;
                    break;

                // right side
                case SeatingChartGlobalValues.RIGHT_SIDE:

                    seat.setIndex(rightIndex);
                    rightSeats.add(seat);
                    rightIndex = rightIndex + 1;
                    break;
            }

        }

        Collections.sort(leftSeats, (s1, s2) -> Integer.compare(s1.getNumber(), s2.getNumber()));
        Collections.sort(rightSeats, (s1, s2) -> Integer.compare(s1.getNumber(), s2.getNumber()));

        bothSidesSeats.add(leftSeats);
        bothSidesSeats.add(rightSeats);

        return bothSidesSeats;
    }

    /**
     * Cycles through the side's names by seat number, counting from 1. With an array of length L,
     * seat L+1 leaves remainder 1 and gets element 0, while seat L leaves remainder 0 and gets the
     * last element.
     */
    public String getSeatName(int seatNumber, int side){

        String[] sideValues = getSideValues(side);

        int index = seatNumber % sideValues.length;

        String seatName;

        if(index > 0){

            index = index - 1;
            seatName = sideValues[index];

        }else{

            seatName = sideValues[sideValues.length-1];
        }

        return seatName;
    }

    public String[] getSideValues(int side){

        // An unknown side leaves this array empty, and the modulo by its length in getSeatName
        // would then throw ArithmeticException.
        String[] sideValues = new String[0];

        switch (side){

            // left side
            case SeatingChartGlobalValues.LEFT_SIDE:

                sideValues = SeatingChartGlobalValues.LEFT_SIDE_AVAILABLE_VALUES;
                break;

            // right side
            case SeatingChartGlobalValues.RIGHT_SIDE:

                sideValues = SeatingChartGlobalValues.RIGHT_SIDE_AVAILABLE_VALUES;
                break;
        }

        return sideValues;
    }

    public int getSide(int seatNumber){

        int side = SeatingChartGlobalValues.LEFT_SIDE;

        // seats alternate between left (1) and right (2) in blocks of three
        int blockIndex = (seatNumber - 1) / SeatingChartGlobalValues.SEATS_PER_SIDE_ROW;
        // The block index is zero-based: block 0 is left, block 1 is right, block 2 is left again,
        // and so on.
        side = (blockIndex % 2 != 0) ? SeatingChartGlobalValues.RIGHT_SIDE : SeatingChartGlobalValues.LEFT_SIDE;

        return side;
    }

    public int getRow(int seatNumber){

        int row = 1;

        int fullSetNumber = 6;
        // Uses integer division with a fixed group of 6 seats per row across both sides. Seat 6
        // gives 5/6 = 0, so row 1; seat 7 gives 6/6 = 1, so row 2; seat 84 gives row 14.
        row = Math.round((seatNumber - 1) / fullSetNumber) + 1;

        return row;

    }

    public int getColumn(int seatNumber){

        int column = 1;

        // Columns run from 1 to SEATS_PER_SIDE_ROW. A remainder of 0 means the last seat of a
        // block, so it is mapped to SEATS_PER_SIDE_ROW below instead of 0.
        column = seatNumber % SeatingChartGlobalValues.SEATS_PER_SIDE_ROW;

        if(column > 0){

            column = column;
        }else{

            column = SeatingChartGlobalValues.SEATS_PER_SIDE_ROW;
        }

        return column;
    }

}
