/*
 * Shows the seating chart of the route selected on the bus screen as two grids, one for each side.
 * onCreate binds the views and creates empty adapters, attaches them and builds the controller,
 * and then asks the controller to load the chart from the local database. The controller's
 * callback receives a SeatingChartDTO, whose left and right seat lists replace the adapters' data
 * before the loading overlay is hidden. The back button only dismisses the dialog.
 */
package braverix.reaxium_access_control.modules.seating_chart.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.seating_chart.adapter.SeatingChartAdapter;
import braverix.reaxium_access_control.modules.seating_chart.controller.SeatingChartController;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.ArrayList;

public class SeatingChartDialog extends SiblingDialog {

    /**
     * Supplies the selected route for both the title and the load request. A route must be
     * selected, because both places dereference it.
     */
    private BusScreenHolder busScreenHolder;
    private GridView leftSeatsGridView;
    private GridView rightSeatsGridView;
    private TextView routeNumberView;
    private SeatingChartAdapter leftSeatingChartAdapter;
    private SeatingChartAdapter rightSeatingChartAdapter;
    private SeatingChartController viewController;
    private DeviceDAO deviceDAO;
    private LinearLayout backButton;
    private LinearLayout loadingContainer;

    public SeatingChartDialog(Context context, int themeResId, BusScreenHolder busScreenHolder) {
        super(context, themeResId);
        this.busScreenHolder = busScreenHolder;
        this.deviceDAO = DeviceDAO.getInstance(context);
    }

    /**
     * The order matters. setControllers attaches adapters that setViews creates, and fetchData
     * uses the viewController that setControllers builds.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seating_chart_dialog);
        setViews();
        setControllers();
        fetchData();
    }

    private void setViews() {
        leftSeatsGridView = findViewById(R.id.leftSideGrid);
        rightSeatsGridView = findViewById(R.id.rightSideGrid);
        routeNumberView = findViewById(R.id.routeNumber);
        backButton = findViewById(R.id.backButton);
        loadingContainer = findViewById(R.id.loadingContainer);

        // The title is the route number and route name, separated by a space.
        routeNumberView.setText(busScreenHolder.getRouteSelected().getRouteNumber()+" "+busScreenHolder.getRouteSelected().getRouteName());




        // Both adapters start with empty lists, and seats arrive only through the controller
        // callback.
        leftSeatingChartAdapter = new SeatingChartAdapter(new ArrayList<Seat>(), getContext(), leftSeatsGridView);
        rightSeatingChartAdapter = new SeatingChartAdapter(new ArrayList<Seat>(), getContext(), rightSeatsGridView);
    }

    private void setControllers() {


        rightSeatsGridView.setAdapter(rightSeatingChartAdapter);
        leftSeatsGridView.setAdapter(leftSeatingChartAdapter);

        // The callback casts the bean to SeatingChartDTO, so any other AppBean type fails with a
        // ClassCastException.
        viewController =  new SeatingChartController(getContext(), (AppBean appBean) -> {
                SeatingChartDTO seatingChartDTO = (SeatingChartDTO) appBean;


                //We send the elements to the adapter
                leftSeatingChartAdapter.refreshSeatingChartDataSet(seatingChartDTO.getLeftSeats());
                rightSeatingChartAdapter.refreshSeatingChartDataSet(seatingChartDTO.getRightSeats());


                loadingContainer.setVisibility(View.GONE);


        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }


    private void fetchData(){
        // The overlay stays visible until the controller callback hides it.
        loadingContainer.setVisibility(View.VISIBLE);


        //Hitting the database
        SeatingChartState state =  new SeatingChartState(false,busScreenHolder.getRouteSelected(), deviceDAO.getBusNumber());
        viewController.fetchSeatingChartFromDataBase(state);
    }
}
