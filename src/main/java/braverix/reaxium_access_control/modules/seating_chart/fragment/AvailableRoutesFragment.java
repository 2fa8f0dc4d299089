/*
 * Lists the routes stored on the device for the seating chart screen, loading them page by page
 * through a routes controller and appending each page to one list shown by the adapter. Picking a
 * route, whether by tap or through notifyDefaultRouteSelection, writes it into the shared seating
 * chart state of the chart activity controller and then fires a ROUTE_SELECTION event through that
 * controller's listener. The filter field opens a pin pad whose search replaces the pagination
 * request with a filtered one, and the sync button uploads seating chart changes.
 * attachSecondFragment must supply the seating chart fragment before the filter field is touched
 * or a route is picked, because both paths call into it.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceTypeChecker;
import braverix.reaxium_access_control.modules.pinpad.controller.PindPadWithoutSearchText;
import braverix.reaxium_access_control.modules.pinpad.listener.OnSearch;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.seating_chart.activity.SeatingChartMainActivity;
import braverix.reaxium_access_control.modules.seating_chart.adapter.AvailableRoutesAdapter;
import braverix.reaxium_access_control.modules.seating_chart.callbacks.OnRouteSelectedCallback;
import braverix.reaxium_access_control.modules.seating_chart.controller.AvailableRoutesController;
import braverix.reaxium_access_control.modules.seating_chart.controller.ChartActivityController;
import braverix.reaxium_access_control.modules.seating_chart.controller.SeatingChartSyncController;
import braverix.reaxium_access_control.modules.seating_chart.model.RoutesDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartSyncResponse;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.util.ArrayList;
import java.util.List;

public class AvailableRoutesFragment extends SeatingChartMainFragment implements OnRouteSelectedCallback {

    @BindView(R.id.route_list)
    public RecyclerView routeListView;

    @BindView(R.id.backButton)
    public LinearLayout backButton;

    @BindView(R.id.syncSeatingChart)
    public LinearLayout syncSeatingChartButton;

    @BindView(R.id.routeFilterText)
    public EditText routeFilterText;

    @BindView(R.id.connectionIcon)
    public ImageView iconConnection;

    private LinearLayoutManager linearLayoutManager;
    private AvailableRoutesController availableRoutesController;
    private SeatingChartSyncController seatingChartSyncController;
    private AvailableRoutesAdapter availableRoutesAdapter;
    private PaginationRequest paginationRequest;
    private ChartActivityController mainActivityController;
    public List<Routes> routesListInCache = new ArrayList<>();
    List<Routes> deviceRoutesList = new ArrayList<>();
    private SeatingChartFragment seatingChartFragment;
    PindPadWithoutSearchText pinPadController;

    public AvailableRoutesFragment() {
    }

    public AvailableRoutesFragment(ChartActivityController mainActivityController){
        this.mainActivityController = mainActivityController;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The observer is bound to the view's lifecycle, so icon updates stop once this fragment's
        // view is destroyed.
        ConnectionLiveData connection = new ConnectionLiveData(getContext());
        connection.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connectionModel) {
                // Only Wi-Fi and mobile connections redraw the icon from their signal level; any
                // other connected type leaves the icon as it was.
                if(connectionModel.isConnected()){
                    // the connection type is passed through to the icon updater as is
                    switch (connectionModel.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            int level = connectionModel.getSignalStrength();
                            GGUtil.updateIcon(level, NetworkUtil.TYPE_WIFI, getContext(), iconConnection, null);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            int level2 = connectionModel.getSignalStrength();
                            GGUtil.updateIcon(level2, NetworkUtil.TYPE_MOBILE, getContext(), iconConnection, null);
                            break;
                    }
                }else{
                    // A lost connection always shows the Wi-Fi-off drawable, whatever the previous
                    // connection type was.
                    iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                }
            }
        });

        // The observer is registered first and the view comes from the parent class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.available_routes_fragment;
    }

    @Override
    protected void initViewControllers() {
        // Recreated by the framework: take the controller the host has just built.
        if (mainActivityController == null)
            mainActivityController = ((SeatingChartMainActivity) getActivity()).getChartActivityController();

        linearLayoutManager = new LinearLayoutManager(getActivity());

        // Every response hides the progress dialog; only a response without an exception is
        // appended, so a failed fetch leaves the list as it was.
        availableRoutesController = new AvailableRoutesController(getContext(), bean -> {
            hideProgressDialog();

            RoutesDTO fetchRoutesResponseDTO = (RoutesDTO) bean;

            if(fetchRoutesResponseDTO.getException() == null){
                loadRoutes(fetchRoutesResponseDTO);
            }

        });


        // The dialog shown by the sync button is hidden here on both outcomes; a failed sync shows
        // the message carried in the response.
        seatingChartSyncController = new SeatingChartSyncController(getActivity(), bean -> {

            SeatingChartSyncResponse seatingChartSyncResponse = (SeatingChartSyncResponse) bean;
            hideProgressDialog();
            if(seatingChartSyncResponse.getSuccessfulSync()){
                GGUtil.showAShortToast(getActivity(), "Seating Chart changes has been uploaded successfully");
            }else{
                GGUtil.showAShortToast(getActivity(), seatingChartSyncResponse.getMessage());
            }
        });

        // Back always opens the school bus screen with an empty bundle, with no route selection
        // passed along.
        backButton.setOnClickListener(view -> GGUtil.goToScreen(getContext(), new Bundle(), SchoolBusActivity.class));

        syncSeatingChartButton.setOnClickListener(view -> {
            showProgressDialog("");
            seatingChartSyncController.syncSeatingChart();
        });

        // The adapter shares deviceRoutesList and reports taps and requests for more rows back
        // through onRouteSelected and onMoreRoutesRequested.
        availableRoutesAdapter = new AvailableRoutesAdapter(getActivity(), deviceRoutesList, this);

        routeListView.setLayoutManager(linearLayoutManager);
        routeListView.setAdapter(availableRoutesAdapter);


        routeFilterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false leaves the touch unconsumed, so the field still handles it after the pin
        // pad is set up on the seating chart fragment's view.
        routeFilterText.setOnTouchListener((v, event) -> {
            GGUtil.hideKeyboard(getContext());
            // The seat layout stays hidden while filtering and is shown again only when a route is
            // picked in onRouteSelected.
            seatingChartFragment.hideSeatFragmentLayout();
            pinPadController = new PindPadWithoutSearchText(new OnSearch() {

                @Override
                public void ready() {

                    pinPadController.showPinPad();
                }

                @Override
                public void search(String fragmentTagName) {

                    // A search starts a fresh list before requesting the filtered first page.
                    deviceRoutesList = new ArrayList<>();
                    loadRouteInformationFiltered( fragmentTagName);

                }
            }, routeFilterText);
            pinPadController.init(seatingChartFragment.getView(), "KEYBOARD");
            return false;
        });

        // The unfiltered first page is requested once the views and controllers above exist.
        fetchAvailableRoutesLookupFromDataBase();

    }

    public void fetchAvailableRoutesLookupFromDataBase(){

        showProgressDialog("");

        // First page, ten rows, no filter text; this request object is kept for later page
        // requests.
        paginationRequest = new PaginationRequest(10, 1, null);
        availableRoutesController.fetchRoutesFromDataBase(paginationRequest);
    }

    /**
     * Selects the first route of a response; an empty response selects nothing.
     */
    public void notifyDefaultRouteSelection(RoutesDTO fetchRoutesDTO) {
        if(!fetchRoutesDTO.getAvailableRoutes().isEmpty())
            notifyRouteSelection(fetchRoutesDTO.getAvailableRoutes().get(0));
    }

    public void notifyRouteSelection(Routes route){

        // The state is updated before the event so that the listener reads the new route from the
        // same state object it is handed.
        mainActivityController.getSeatingChartState().setRouteSelected(route);

        mainActivityController.getOnResponseListener().onResponse(createSeatingChartDTO(SeatingChartEventDTO.ROUTE_SELECTION, mainActivityController.getSeatingChartState()));
    }

    private void loadRoutes(RoutesDTO routeScreenModel) {
        // Pages accumulate: with ten rows per page, two loaded pages leave twenty routes, and
        // isLastRecords tells the adapter whether more can be requested.
        deviceRoutesList.addAll(routeScreenModel.getAvailableRoutes());
        availableRoutesAdapter.refreshData(deviceRoutesList, routeScreenModel.isLastRecords());
    }

    @Override
    public void onRouteSelected(Routes routeDto) {
        // Undoes the hiding done when the filter field was touched, then publishes the route.
        seatingChartFragment.showSeatFragmentLayout();
        notifyRouteSelection(routeDto);
    }

    @Override
    public void onMoreRoutesRequested() {
        // Reuses the current request object, so a filter set by a pin pad search stays in effect
        // for further pages.
        availableRoutesController.fetchRoutesFromDataBase(paginationRequest);
    }

    public void attachSecondFragment(SeatingChartFragment seatingChartFragment) {
        this.seatingChartFragment = seatingChartFragment;
    }

    final void loadRouteInformationFiltered(String searchedText){
        showProgressDialog("");
        // Filtered searches use five rows per page and replace the stored request that
        // onMoreRoutesRequested later sends.
        paginationRequest = new PaginationRequest(5, 1, searchedText);
        availableRoutesController.fetchRoutesFromDataBase(paginationRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the attendance type selection is checked for the user in
        // session.
        EmployeeAttendanceTypeChecker employeeAttendanceTypeChecker = new EmployeeAttendanceTypeChecker(getActivity());
        employeeAttendanceTypeChecker.showAttendanceTypeSelectionForUserInSession(true);
    }

}
