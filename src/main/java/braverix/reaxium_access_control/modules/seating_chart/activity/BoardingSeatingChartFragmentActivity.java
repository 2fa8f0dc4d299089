package braverix.reaxium_access_control.modules.seating_chart.activity;

import androidx.fragment.app.FragmentTransaction;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.seating_chart.controller.ChartActivityController;
import braverix.reaxium_access_control.modules.seating_chart.fragment.BoardingChartFragment;
import braverix.reaxium_access_control.modules.seating_chart.fragment.SeatingChartFragment;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

/**
 * Boarding chart beside the seating chart. Both fragments share one controller, and the
 * controller's callback feeds every event into refreshFragments.
 */
public class BoardingSeatingChartFragmentActivity extends SeatingChartMainActivity {

    private ChartActivityController chartActivityController;

    private BoardingChartFragment fragmentA;
    private SeatingChartFragment fragmentB;


    public BoardingSeatingChartFragmentActivity() {
    }

    @Override
    public void loadFragments() {
        // The controller is built first because both fragment constructors take it. Its state
        // comes from the intent extra.
        chartActivityController = new ChartActivityController(this, this,
                res -> refreshFragments((SeatingChartEventDTO) res), getSeatingChartStateFromActivityArguments());

        fragmentA = new BoardingChartFragment(chartActivityController);
        fragmentB = new SeatingChartFragment(chartActivityController);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_a, fragmentA, BoardingChartFragment.class.getName());
        transaction.replace(R.id.fragment_container_b, fragmentB, SeatingChartFragment.class.getName());
        transaction.commit();

    }

    /**
     * After the activity is recreated, the restored fragments are replaced by the ones made in
     * loadFragments. Looking them up again keeps the fields on the attached instances, so these
     * tags must match the ones used in replace.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fragmentA = (BoardingChartFragment) getSupportFragmentManager().findFragmentByTag(BoardingChartFragment.class.getName());
        fragmentB = (SeatingChartFragment) getSupportFragmentManager().findFragmentByTag(SeatingChartFragment.class.getName());
    }

    public void refreshFragments(SeatingChartEventDTO seatingChartEventDTO) {

        // Event ids: 1 reloads passengers in the boarding chart, 2 refreshes the assigned seat in
        // the seating chart, 3 only shows a toast, and 4 clears the link in both fragments. Any
        // other id is ignored.
        switch (seatingChartEventDTO.getEventId()){

            case SeatingChartEventDTO.SEAT_SELECTION :
                //this event will tell to fragmentA (Boarding Chart), there was a change in de seatingChartState
                // to load the passengers again.
                fragmentA.updatePassengerListWithNewSeatingChartState(seatingChartEventDTO.getSeatingChartState());
                break;

            case SeatingChartEventDTO.PASSENGER_SELECTION: //When a seat is selected to be linked to a passenger.
                //When a seat has been assigned to a passenger we reload the seat in the fragmentB (Seating Chart)
                fragmentB.updateTheAssignedPassengerOnSelectedSeat(seatingChartEventDTO.getSeatingChartState());
                break;

            case SeatingChartEventDTO.PASSENGER_ALREADY_ASSIGNED_TO_A_SEAT : //when the seat to assign has already a passenger assigned.
                GGUtil.showAShortToast(this, "Passenger already assigned to a seat.");
                break;

            case SeatingChartEventDTO.SEAT_ALREADY_TAKEN : //When a seat is selected to be unlinked from their passenger.
                GGUtil.showAShortToast(this, "Cleanning the seat");
                // Both fragments get the same state so the passenger list and the seat map agree
                // after the link is removed.
                fragmentA.unassignPassengerFromTheSeat(seatingChartEventDTO.getSeatingChartState());
                fragmentB.unassignSeatAndRefresh(seatingChartEventDTO.getSeatingChartState());
                break;
        }
    }

    public SeatingChartState getSeatingChartStateFromActivityArguments() {
        // Returns null when the extra is absent. The key must match the one
        // RouteSeatingChartFragmentActivity puts before it navigates here.
        return (SeatingChartState)this.getIntent().getSerializableExtra("SEATING_CHART_STATE");
    }

    @Override
    public ChartActivityController getChartActivityController() {
        return chartActivityController;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.seating_chart_activity;
    }
}
