/*
 * Constants for seating chart layout, side codes and the key used to pass chart state between
 * screens.
 */
package braverix.reaxium_access_control.modules.seating_chart.global;

public class SeatingChartGlobalValues {

    public static final int MAX_SEATS_CAPACITY = 85;

    public static final int SEATS_PER_SIDE_ROW = 3;

    /**
     * Side codes compared with Seat.getSide to choose which grid to refresh.
     */
    public static final int LEFT_SIDE = 1;

    public static final int RIGHT_SIDE = 2;

    public static final int AVAILABLE_SIDES = 2;

    /**
     * Three seat letters per side, matching SEATS_PER_SIDE_ROW; these arrays are not final, so
     * their contents and the references can both be changed.
     */
    public static String[] LEFT_SIDE_AVAILABLE_VALUES = new String[]{"A", "B", "C"};

    public static String[] RIGHT_SIDE_AVAILABLE_VALUES = new String[]{"D", "E", "F"};

    public static final String SEATING_CHART_STATE_TRANSFER_PARAM_NAME = "SEATING_CHART_STATE";
}
