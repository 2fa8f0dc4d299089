/*
 * Shows a seating chart as separate left and right seat grids, lets the user pick a seat while the
 * shared state allows editing, and redraws only the side of the changed seat. During view creation
 * a SeatingChartController is built whose callback handles two result types: a SeatingChartDTO
 * fills both grids and the route title, and a SeatingChartEventDTO is passed to the host and then
 * patches one side. All selection data lives in the SeatingChartState owned by the
 * ChartActivityController, so this fragment and its host read and write the same object. The
 * fragment also swaps between the chart and a pin/keypad container.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.seating_chart.activity.RouteSeatingChartFragmentActivity;
import braverix.reaxium_access_control.modules.seating_chart.activity.SeatingChartMainActivity;
import braverix.reaxium_access_control.modules.seating_chart.adapter.SeatingChartAdapter;
import braverix.reaxium_access_control.modules.seating_chart.controller.ChartActivityController;
import braverix.reaxium_access_control.modules.seating_chart.controller.SeatingChartController;
import braverix.reaxium_access_control.modules.seating_chart.global.SeatingChartGlobalValues;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.ArrayList;
import java.util.List;

public class SeatingChartFragment extends SeatingChartMainFragment {
    private ChartActivityController mainActivityController;

    private SeatingChartAdapter leftSeatingChartAdapter;
    private SeatingChartAdapter rightSeatingChartAdapter;
    private SeatingChartController viewController;

    @BindView(R.id.leftSideGrid)
    GridView leftSeatsGridView;

    @BindView(R.id.rightSideGrid)
    GridView rightSeatsGridView;

    @BindView(R.id.routeNumber)
    TextView routeNumberView;

    @BindView(R.id.seating_chart_full_container)
    LinearLayout seatingChartFullContainer;

    @BindView(R.id.pin_or_keyboard_container)
    LinearLayout pinOrPad;

    public SeatingChartFragment() {
    }

    /**
     * Used by the host to hand over its controller; when the framework rebuilds the fragment
     * through the no-arg constructor this stays null until initViewControllers fills it.
     */
    public SeatingChartFragment(ChartActivityController activityController) {
        this.mainActivityController = activityController;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.seating_selection_view;
    }

    @Override
    protected void initViewControllers() {
        // Recreated by the framework: take the controller the host has just built.
        if (mainActivityController == null)
            mainActivityController = ((SeatingChartMainActivity) getActivity()).getChartActivityController();

        // Both result types arrive through this one listener, so the fragment tells them apart
        // with instanceof checks instead of separate callbacks.
        viewController = new SeatingChartController(getContext(), bean -> {
            if (bean instanceof SeatingChartEventDTO) {
                SeatingChartEventDTO event = (SeatingChartEventDTO) bean;
                notifySeatAssignedSuccessFully(event);
                // The host listener is told first, then the grid is patched from the event's own
                // state, which must carry a selected seat for the side switch to work.
                refreshSeatingChartFragmentData(event.getSeatingChartState());
            } else if (bean instanceof SeatingChartDTO) {
                hideProgressDialog();
                SeatingChartDTO event = (SeatingChartDTO) bean;

                // The title is written only when a route is chosen; for example, a route named
                // "North" with number "7" shows "North 7".
                if (mainActivityController.getSeatingChartState().getRouteSelected() != null) {
                    routeNumberView.setText(mainActivityController.getSeatingChartState().getRouteSelected().getRouteName() + " " + mainActivityController.getSeatingChartState().getRouteSelected().getRouteNumber());
                }

                leftSeatingChartAdapter.refreshSeatingChartDataSet(event.getLeftSeats());
                rightSeatingChartAdapter.refreshSeatingChartDataSet(event.getRightSeats());
            }
        });

        // Fetching starts only if a route is selected; its result comes back through the listener
        // above, which fills the adapters created below.
        reloadSeatingChartFragment(mainActivityController.getSeatingChartState()); //Carga el seating chart de la base de datos

        leftSeatingChartAdapter = new SeatingChartAdapter(new ArrayList<Seat>(), getContext(), leftSeatsGridView);
        leftSeatsGridView.setAdapter(leftSeatingChartAdapter);
        // Each grid passes its own adapter, so the clicked position is an index into that side's
        // seat list only.
        leftSeatsGridView.setOnItemClickListener((adapter, view, position, id) -> onSeatSelectedAction(leftSeatingChartAdapter, position));

        rightSeatingChartAdapter = new SeatingChartAdapter(new ArrayList<Seat>(), getContext(), rightSeatsGridView);
        rightSeatsGridView.setAdapter(rightSeatingChartAdapter);
        rightSeatsGridView.setOnItemClickListener((adapter, view, position, id) -> onSeatSelectedAction(rightSeatingChartAdapter, position));
    }

    /**
     * Does nothing while the chart is read-only; otherwise it stores the tapped seat in the shared
     * state and asks the controller to act on it, with any resulting event returning through the
     * listener.
     */
    public void onSeatSelectedAction(SeatingChartAdapter seatingChartAdapter, int seatSelectedPosition) {
        if (mainActivityController.getSeatingChartState().isSeatingChartEditable()) {
            Seat selected = (Seat) seatingChartAdapter.getItem(seatSelectedPosition);
            mainActivityController.getSeatingChartState().setSelectedSeat(selected);
            viewController.updateSelectedSeatOnTheSeatingChartState(mainActivityController.getSeatingChartState());
        }
    }

    /**
     * With no route selected, neither the progress dialog nor a fetch is started.
     */
    public void reloadSeatingChartFragment(SeatingChartState state) {

        if (state.getRouteSelected() != null) {
            showProgressDialog("");
            Log.i(GGGlobalValues.TRACE_ID, "Reloading SeatingChart for route: " + state.getRouteSelected().getRouteName());
            viewController.fetchSeatingChartFromDataBase(state);
        }
    }

    /**
     * The selected seat's side picks the grid to patch; a side other than LEFT_SIDE (1) or
     * RIGHT_SIDE (2) updates neither grid, and a missing selected seat fails here.
     */
    public void refreshSeatingChartFragmentData(SeatingChartState state) {
        switch (state.getSelectedSeat().getSide()) {

            case SeatingChartGlobalValues.LEFT_SIDE:
                updateLeftAdapter(state);
                break;

            case SeatingChartGlobalValues.RIGHT_SIDE:
                updateRightAdapter(state);
                break;
        }
    }

    /**
     * The controller swaps the selected seat into the right side's current list, and the grid is
     * redrawn from that list and the state.
     */
    public void updateRightAdapter(SeatingChartState state) {
        List<Seat> updateSeats = viewController.updateSeatOnTheList(rightSeatingChartAdapter.getSeats(), state.getSelectedSeat());
        rightSeatingChartAdapter.refreshSeatingChartGrid(updateSeats, state);
    }

    public void updateLeftAdapter(SeatingChartState state) {
        List<Seat> updateSeats = viewController.updateSeatOnTheList(leftSeatingChartAdapter.getSeats(), state.getSelectedSeat());
        leftSeatingChartAdapter.refreshSeatingChartGrid(updateSeats, state);
    }

    /**
     * Redraws only once a passenger is assigned, so a selection without a passenger leaves the
     * grid as it is.
     */
    public void updateTheAssignedPassengerOnSelectedSeat(SeatingChartState state) {
        if (state.isPassengerAssigned())
            refreshSeatingChartFragmentData(state);
    }

    /**
     * The unassignment runs before the refresh so the redrawn grid reflects the cleared seat.
     */
    public void unassignSeatAndRefresh(SeatingChartState state) {
        viewController.unassignPassengerFromSelectedSeat(state);
        refreshSeatingChartFragmentData(state);
    }

    public void notifySeatAssignedSuccessFully(SeatingChartEventDTO eventDTO) {
        mainActivityController.getOnResponseListener().onResponse(eventDTO);
    }

    /**
     * The chart is made INVISIBLE, so it keeps its space, while showSeatFragmentLayout hides the
     * pin/keypad with GONE; both cast the host to RouteSeatingChartFragmentActivity to toggle its
     * edit button.
     */
    public void hideSeatFragmentLayout() {
        seatingChartFullContainer.setVisibility(View.INVISIBLE);
        pinOrPad.setVisibility(View.VISIBLE);
        ((RouteSeatingChartFragmentActivity) mainActivityController.getMyCurrentActivity()).hideEditButton();
    }

    public void showSeatFragmentLayout() {
        seatingChartFullContainer.setVisibility(View.VISIBLE);
        pinOrPad.setVisibility(View.GONE);
        ((RouteSeatingChartFragmentActivity) mainActivityController.getMyCurrentActivity()).showEditButton();
    }
}
