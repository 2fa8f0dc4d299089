/*
 * Screen that pairs a route list with a seating chart: the base onCreate calls loadFragments,
 * which builds one ChartActivityController shared by both fragments and sends its events back to
 * refreshFragments. A route choice reaches the chart fragment through that callback, and the edit
 * button opens the boarding screen with the current state once a route is chosen.
 */
package braverix.reaxium_access_control.modules.seating_chart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.seating_chart.controller.ChartActivityController;
import braverix.reaxium_access_control.modules.seating_chart.fragment.AvailableRoutesFragment;
import braverix.reaxium_access_control.modules.seating_chart.fragment.SeatingChartFragment;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

public class RouteSeatingChartFragmentActivity extends SeatingChartMainActivity {

    private AvailableRoutesFragment fragmentA;
    private SeatingChartFragment fragmentB;
    private ChartActivityController chartActivityController;
    private DeviceDAO deviceDAO;
    private Button editSeatingChart;

    public RouteSeatingChartFragmentActivity() {
    }

    @Override
    public void loadFragments() {

        // Must run before the controller is built, since getInitialSeatingChartState reads the bus
        // number from it.
        deviceDAO = DeviceDAO.getInstance(this);

        chartActivityController = new ChartActivityController(this, this,
                res -> refreshFragments((SeatingChartEventDTO) res), getInitialSeatingChartState());

        // The view exists here because the base onCreate sets the layout before calling
        // loadFragments.
        this.editSeatingChart = findViewById(R.id.editSeatingChart);
        this.editSeatingChart.setOnClickListener((v) -> runSeatingChartEditionScreen());

        this.fragmentA = new AvailableRoutesFragment(chartActivityController);
        this.fragmentB = new SeatingChartFragment(chartActivityController);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_a, fragmentA, AvailableRoutesFragment.class.getName());
        transaction.replace(R.id.fragment_container_b, fragmentB, SeatingChartFragment.class.getName());
        // Links the two fragments before commit; the tags passed to replace are the ones onResume
        // looks up.
        fragmentA.attachSecondFragment(fragmentB);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the fields at the fragments actually attached, which after recreation are not the
        // instances built in loadFragments.
        this.fragmentA = (AvailableRoutesFragment) getSupportFragmentManager().findFragmentByTag(AvailableRoutesFragment.class.getName());
        this.fragmentB = (SeatingChartFragment) getSupportFragmentManager().findFragmentByTag(SeatingChartFragment.class.getName());
    }

    public void refreshFragments(SeatingChartEventDTO seatingChartEventDTO) {

        // Only ROUTE_SELECTION is handled; any other event id has no effect.
        switch (seatingChartEventDTO.getEventId()) {
            case SeatingChartEventDTO.ROUTE_SELECTION :
                fragmentB.reloadSeatingChartFragment(seatingChartEventDTO.getSeatingChartState());
            break;
        }
    }

    public SeatingChartState getInitialSeatingChartState() {
        // Starts with the device's bus number, a false flag and nulls in the other slots;
        // runSeatingChartEditionScreen does nothing until getRouteSelected returns non-null.
        return new SeatingChartState(false, null, deviceDAO.getBusNumber(), null, null);
    }

    public void runSeatingChartEditionScreen() {
        if (chartActivityController.getSeatingChartState().getRouteSelected() != null) {
            Bundle bundle = new Bundle();
            chartActivityController.getSeatingChartState().setSeatingChartEditable(true);
            // The key must match the one BoardingSeatingChartFragmentActivity reads with
            // getSerializableExtra; the state goes out with its editable flag set to true.
            bundle.putSerializable("SEATING_CHART_STATE", chartActivityController.getSeatingChartState());
            GGUtil.navigateTo(this, bundle, BoardingSeatingChartFragmentActivity.class);
        }
    }

    public void hideEditButton() {
        // INVISIBLE keeps the button's space in the layout, so the panels do not shift.
        this.editSeatingChart.setVisibility(View.INVISIBLE);
    }

    public void showEditButton() {
        this.editSeatingChart.setVisibility(View.VISIBLE);
    }

    @Override
    public ChartActivityController getChartActivityController() {
        return chartActivityController;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.routes_seating_chart_activity;
    }
}
