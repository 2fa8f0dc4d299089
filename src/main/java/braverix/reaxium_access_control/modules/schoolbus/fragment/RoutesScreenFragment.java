/*
 * Runs the route picker screen of the school bus module. It loads the device's routes through
 * RouteScreenController and lists them in a RecyclerView, filtered by text typed on a pin pad. It
 * draws the chosen route, or routes, on a Google map and pages the chosen route's turn-by-turn
 * instructions into a second list. A single selection starts a background reload of the route's
 * full information, and an inner handler receives the result, replaces routeSelected and feeds the
 * first instruction page. A merge toggle switches between one selected route and a set kept in
 * resultList. The start and simulate buttons pass the route, or list, and the driver to the next
 * fragment in a Bundle; setViewsEvents depends on the views and controllers that setViews sets up.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.database.BusinessDictionaryDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.listeners.OnRouteSelectedListener;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.RouteScreenModel;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.pinpad.controller.PinPadController;
import braverix.reaxium_access_control.modules.pinpad.listener.OnSearch;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.adapter.RouteListAdapter;
import braverix.reaxium_access_control.modules.schoolbus.controller.RouteScreenController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SimpleMapController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.MatchTimeWithRouteConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnRouteCheckedChangeListener;
import braverix.reaxium_access_control.modules.schoolbus.loader.ReloadRouteFullInformationLoader;
import braverix.reaxium_access_control.modules.schoolbus.model.RoutesFullInformation;
import braverix.reaxium_access_control.modules.seating_chart.callbacks.OnTurnByTurnCallback;
import braverix.reaxium_access_control.modules.synchronize.controller.DownloadRouteSynchroController;
import braverix.reaxium_access_control.modules.turnbyturn.adapters.TurnByTurnInstructionsAdapter;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurnJsonObject;
import braverix.reaxium_access_control.modules.turnbyturn.controller.TurnByTurnController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The fragment is passed as the callback to both list adapters, the route download controller and
 * the map controller, so taps, paging requests and checkbox changes all come back to the methods
 * below.
 */
public class RoutesScreenFragment extends BaseMainFragment implements OnRouteSelectedListener, OnServiceResponse,
        OnTurnByTurnCallback, OnRouteCheckedChangeListener {

    /**
     * Bundle key for the driver User, used both to read this screen's arguments and to pass the
     * driver on to the next screen.
     */
    public static final String USER_VALUE = "USER_VALUE";

    /**
     * Number of turn-by-turn instructions per page; loadPaginatedList multiplies it by
     * buttonClickCounter to find each page's end index.
     */
    private static final Integer FRAGMENT_SIZE = 25;

    private RouteScreenController routeScreenController;
    private SimpleMapController mapController;
    private TurnByTurnController turnByTurnController;

    private SupportMapFragment mapFragment;
    private PinPadController pinPadController;

    private TextView routeSelectedName;
    private FrameLayout map;
    private Button startRoute;
    private Button pathOrMap;
    private RecyclerView routeListView;
    private RouteListAdapter routeListAdapter;
    private RecyclerView directionInstructionsRecyclerView;
    private EditText routeNameOrNumberFilter;
    private RelativeLayout routeNameOrNumberContainer;
    private RelativeLayout mapContainer;
    private TurnByTurnJsonObject turnByTurnJsonObject;

    private TextView noResultMsg;
    private Button downloadRoute;
    private DownloadRouteSynchroController downloadRouteSynchroController;

    private BusinessDictionaryDAO businessDictionaryDAO;

    private TurnByTurnInstructionsAdapter turnByTurnInstructionsAdapter;
    private LinearLayoutManager layoutManagerForTurnByTurnInstructions;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list for the route rows; the adapter is built with this list, but later loads may
     * point the field at deviceRoutesListCache or at a new list, so the adapter is refreshed by
     * passing it the current list.
     */
    private List<Routes> deviceRoutesList = new ArrayList<>();

    private Routes routeSelected;
    private User driverUser;

    /**
     * Holds the routes returned by the most recent query load; filterRouteList searches this list.
     */
    private final List<Routes> deviceRoutesListCache = new ArrayList<>();
    /**
     * Full instruction list of the selected route, replaced whenever a full-information reload
     * arrives.
     */
    private List<String> turnByTurnListOfInstructions = new ArrayList<>();
    /**
     * Instructions handed to the adapter so far, across pages; when its size equals the full
     * list's size, the last page has been reached.
     */
    private List<String> paginatedResult = new ArrayList<>();

    // Buttons
    private LinearLayout backButton;
    private LinearLayout turnByTurnInstructionPanel;

    private PaginationRequest paginationRequest;

    /**
     * Page number used for the next instruction page, starting at 1; each new single selection
     * sets it back to 1.
     */
    private Integer buttonClickCounter = 1;
    private boolean isLastPage = false;

    /**
     * Passed to loader threads for single selections; it delivers the reloaded route and
     * instructions to refreshRouteFullInformationOnScreen.
     */
    private RouteRecalculationHandler routeRecalculationHandler = new RouteRecalculationHandler();
    /**
     * Passed to loader threads in merge mode; its result only re-enables the start button and
     * logs.
     */
    private RouteRecalculationHandlerMultipleRoute routeRecalculationHandlerMultipleRoute = new RouteRecalculationHandlerMultipleRoute();

    private String queryFilter;
    private ImageView mergeBtn;
    private boolean isMergeMode = false;
    /**
     * Routes picked in merge mode, without duplicates. The checkbox callback fills it, and so does
     * entering merge mode while a route is selected; the merge start button reads this list.
     */
    private List<Routes> resultList = new ArrayList<>();

    @Override
    public String getMyTag() {
        return RoutesScreenFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.route_screen_title;

    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.route_screen_fragment;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public void doAction(int flag, AppBean bean) {

    }

    @Override
    public Boolean onBackPressed() {
        // Selection flags are cleared before leaving; the activity is then relaunched with the
        // same driver and the current one is finished. Returning true reports the back press as
        // handled.
        clearRouteSelection();
        Bundle b = new Bundle();
        b.putSerializable(USER_VALUE, driverUser);
        GGUtil.goToScreen(getActivity(), b, SchoolBusActivity.class);
        getActivity().finish();
        return true;
    }

    private void clearRouteSelection() {
        // Unselects every route in the current list and redraws all rows.
        for (Routes route : deviceRoutesList) {
            route.setSelected(false);
        }
        routeListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setViews(View view) {
        ((SchoolBusActivity) requireActivity()).setFragmentInTheScreen(this);

        mapContainer = view.findViewById(R.id.mapContainer);

        // Pin pad callbacks. ready shows the pad and hides the map behind it; search starts from
        // an empty list and runs the load that also passes the merge selection along.
        pinPadController = new PinPadController(new OnSearch() {
            @Override
            public void ready() {
                pinPadController.showPinPad();
                mapContainer.setVisibility(RelativeLayout.INVISIBLE);
            }

            @Override
            public void search(String search) {
                deviceRoutesList = new ArrayList<>();
                loadRouteInformationFiltered(search);

            }
        });
        pinPadController.init(view, "KEYBOARD");

        businessDictionaryDAO = BusinessDictionaryDAO.getInstance(getActivity());
        turnByTurnController = new TurnByTurnController(getActivity());

        // Receives each route screen load. It hides the progress dialog, then either fills the
        // list and builds a map controller once the map is ready, or toasts the exception's
        // message.
        routeScreenController = new RouteScreenController(getContext(), bean -> {

            hideProgressDialog();

            RouteScreenModel routeScreenModel = (RouteScreenModel) bean;
            if (routeScreenModel.getException() == null) {
                loadRoutes(routeScreenModel);

                // The map arrives asynchronously, so a new SimpleMapController is created on each
                // successful load, and configureMap runs only if routes exist when the map is
                // handed over.
                mapFragment.getMapAsync(googleMap -> {
                    mapController = new SimpleMapController(getActivity(), this);

                    // Only configure map if we have routes to display
                    if (deviceRoutesList != null && !deviceRoutesList.isEmpty()) {
                        mapController.configureMap(googleMap, this);
                    }
                });

            } else {
                GGUtil.showAShortToast(getContext(), routeScreenModel.getException().getMessage());
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManagerForTurnByTurnInstructions = new LinearLayoutManager(getActivity());

        directionInstructionsRecyclerView = view.findViewById(R.id.turnByTurnDirections);
        routeListView = view.findViewById(R.id.route_list);
        pathOrMap = view.findViewById(R.id.pathOrMap);
        turnByTurnInstructionPanel = view.findViewById(R.id.turnByTurnInstructionPanel);
        map = view.findViewById(R.id.map);
        startRoute = view.findViewById(R.id.startRoute);
        routeSelectedName = view.findViewById(R.id.routeSelectedName);

        // The map is a child fragment declared in the layout, so it is found through the child
        // fragment manager rather than through findViewById.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        routeNameOrNumberFilter = view.findViewById(R.id.pin_pad_output_value);
        // The hint is search_by_route formatted with the word for route; GGUtil then replaces that
        // word with its configured meaning.
        String routeSearchTemplate = getString(R.string.search_by_route);
        String hintTemplateText = String.format(routeSearchTemplate, getString(R.string.route));
        String searchHint = GGUtil.replaceWordWithMeaning(getString(R.string.route), hintTemplateText, getActivity());
        routeNameOrNumberFilter.setHint(searchHint);
        // The system keyboard is kept from showing and the field cannot take focus, so its text
        // comes from the pin pad set up by init above.
        routeNameOrNumberFilter.setShowSoftInputOnFocus(false);
        routeNameOrNumberFilter.setFocusable(false);
        routeNameOrNumberContainer = view.findViewById(R.id.pinPadSearchContainer);
        routeListView.setLayoutManager(layoutManager);
        // The adapter gets this fragment twice, as the selection listener and as the checkbox
        // listener, plus the merge state at creation time.
        routeListAdapter = new RouteListAdapter(getActivity(), deviceRoutesList, this, isMergeMode, this);
        routeListView.setAdapter(routeListAdapter);

        // Add Button Under Screen
        backButton = view.findViewById(R.id.backButton);

        directionInstructionsRecyclerView.setLayoutManager(layoutManagerForTurnByTurnInstructions);
        turnByTurnInstructionsAdapter = new TurnByTurnInstructionsAdapter(getActivity(), turnByTurnListOfInstructions,
                this);
        directionInstructionsRecyclerView.setAdapter(turnByTurnInstructionsAdapter);
        noResultMsg = view.findViewById(R.id.no_result);
        downloadRoute = view.findViewById(R.id.downloadRoute);
        downloadRouteSynchroController = new DownloadRouteSynchroController(getContext(), this);
        mergeBtn = view.findViewById(R.id.mergeBtn);

        // The first load runs only after every view and controller above exists, because its
        // callback touches the list, the map fragment and the buttons.
        loadScreenValues();
    }

    @Override
    protected void setViewsEvents() {

        // The map starts visible; the button label names the panel that a tap will switch to.
        turnByTurnInstructionPanel.setVisibility(RelativeLayout.INVISIBLE);
        map.setVisibility(RelativeLayout.VISIBLE);
        pathOrMap.setText("PATH");

        // Exactly one of the instruction panel and the map is visible after each tap, and the
        // label flips between PATH and MAP to match.
        pathOrMap.setOnClickListener(v -> {

            if (turnByTurnInstructionPanel.getVisibility() == RelativeLayout.VISIBLE) {
                turnByTurnInstructionPanel.setVisibility(RelativeLayout.INVISIBLE);
                map.setVisibility(RelativeLayout.VISIBLE);
                pathOrMap.setText("PATH");
            } else {
                turnByTurnInstructionPanel.setVisibility(RelativeLayout.VISIBLE);
                map.setVisibility(RelativeLayout.INVISIBLE);
                pathOrMap.setText("MAP");
            }
        });

        startRoute.setOnClickListener(v -> {
            if (!isMergeMode) {

                // A route can only start if it has stops and its first stop has stop order 1.
                if (routeSelected != null && !routeSelected.getStops().isEmpty() && routeSelected.getStops().get(0).getStopOrder() == 1) {
                    // HOUR_OF_DAY gives 0 to 23 in the device's default time zone; for example,
                    // 13:30 yields 13.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                    // Check if the hour matches the route type
                    if (checkIfTimeMatchWithRouteType(hour, routeSelected)) {
                        startRoute(routeSelected);
                    } else {
                        // Get the confirmation message for the route type
                        CharSequence routeTypeMessage = getRouteTypeMessage(routeSelected.getRouteType());

                        // Show confirmation dialog
                        MatchTimeWithRouteConfirmationDialog dialog = new MatchTimeWithRouteConfirmationDialog(
                                getContext(),
                                android.R.style.Theme_NoTitleBar_Fullscreen,
                                (dialog1, which) -> {
                                    // Handle dialog button clicks based on 'which' parameter
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // User clicked NO - just dismiss the dialog
                                            dialog1.dismiss();
                                            break;

                                        case DialogInterface.BUTTON_POSITIVE:
                                            // User clicked YES - proceed with starting the route
                                            startRoute(routeSelected);
                                            dialog1.dismiss();
                                            break;

                                        default:
                                            break;
                                    }
                                },
                                "Route Confirmation",
                                routeTypeMessage
                        );
                        dialog.show();
                    }
                } else {
                    // Show toast for empty or possible badly configured stops
                    GGUtil.showAShortToast(getActivity(),
                            "This Run has no stops or is bad configured, please contact Contoso Support.");
                }
            } else {
                // Merge mode starts from resultList, which the checkbox callback and the merge
                // toggle fill, and not
                // from getSelectedRoutes(); both must agree for the route list and the start to
                // match.
                if (resultList.isEmpty()) {
                    // Show toast for an empty route list
                    GGUtil.showAShortToast(getActivity(), "Please select at least one route before starting.");
                } else if (resultList.size() == 1) {
                    // Show toast for a list containing only one route
                    GGUtil.showAShortToast(getActivity(), "The route selection must be more than 1.");
                } else if (resultList.size() <= 3) {
                    // Check if all routes have the same route type
                    int firstRouteType = resultList.get(0).getRouteType();
                    boolean allSameRouteType = true;
                    for (Routes route : resultList) {
                        if (route.getRouteType() != firstRouteType) {
                            allSameRouteType = false;
                            break;
                        }
                    }

                    if (allSameRouteType) {
                        // All routes have the same route type, proceed with starting the routes
                        startMultipleRoute(resultList);
                    } else {
                        // Show toast for routes with different route types
                        GGUtil.showAShortToast(getActivity(), "All selected routes must have the same route type.");
                    }
                } else {
                    // Show toast for a list with more than three routes
                    GGUtil.showAShortToast(getActivity(), "The route selection should not be more than 3.");
                }
            }
        });


        // Tapping the search area hides the map and brings the pin pad back.
        routeNameOrNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapContainer.setVisibility(RelativeLayout.INVISIBLE);
                pinPadController.showPinPad();

            }
        });

        backButton.setOnClickListener(view -> onBackPressed());

        // Flips merge mode, passes the new mode to the adapter, swaps the button icon, and then
        // updateMergeModeUI resets the selection for the new mode.
        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle merge mode
                isMergeMode = !isMergeMode;
                routeListAdapter.setMergeMode(isMergeMode);  // Update the adapter with the new mode

                // Update the button image to indicate the current mode
                if (isMergeMode) {
                    // Merge mode is on
                    mergeBtn.setImageResource(R.drawable.merge_routes_button_on); // Change image for merge mode on
                } else {
                    // Merge mode is off (default mode)
                    mergeBtn.setImageResource(R.drawable.merge_routes_button_off); // Change image for merge mode off
                }

                // Clear selections and update the UI when switching modes
                updateMergeModeUI();
            }
        });


        routeNameOrNumberFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
                // Each text change stores the latest text in queryFilter and starts a new load.
                queryFilter = charSequence.toString();
                // In merge mode the load passes resultList along; in normal mode it loads and then
                // filters. Both finish in callbacks, so the refresh and the empty check below use
                // deviceRoutesList as it stands when the text changes.
                if (isMergeMode) {
                    // Handle search filtering when in merge mode
                    loadRouteInformationFiltered(queryFilter);  // Fetch routes matching the filter, keeping the selection
                    routeListAdapter.refreshDataWithMultiple(deviceRoutesList); // Update UI with the routes for selection
                    routeListAdapter.notifyDataSetChanged();
                } else {
                    // Handle search filtering in normal mode
                    loadRouteInformation(queryFilter);  // Fetch based on search query

                    routeListAdapter.refreshData(deviceRoutesList);  // Update UI with filtered routes

                }
                // Check if the list is empty
                boolean isEmpty = (deviceRoutesList.isEmpty());

                // Set footer button visibility based on whether the list is empty
                routeListAdapter.setShowFooterButton(!isEmpty);

                // Show or hide downloadRoute button based on whether the list is empty
                downloadRoute.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        downloadRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get the text from routeNameOrNumberFilter
                String filterText = routeNameOrNumberFilter.getText().toString();
                int androidId = GGUtil.getDeviceIdInt(getContext());

                // Check if the filter text is not null or empty
                if (filterText != null && !filterText.isEmpty()) {
                    // Convert businessId to a String
                    String businessId = SessionService.getBusinessIdInSession(getContext()) + "";
                    downloadRouteSynchroController.getRoutesFromServer(businessId, filterText, androidId);
                }
            }
        });

    }


    /**
     * Both directions hide the map, show the pin pad, empty resultList and clear the static
     * selected-route ids; only pathOrMap's visibility depends on the mode. updateRoutesMultiRoute
     * then runs with the new mode.
     */
    private void updateMergeModeUI() {
        // Handle clearing selections and UI updates for merge mode
        mapContainer.setVisibility(RelativeLayout.INVISIBLE);
        pinPadController.showPinPad();
        resultList.clear();
        if (isMergeMode) {
            pathOrMap.setVisibility(RelativeLayout.INVISIBLE);
            Routes.clearSelectedRouteIds();
        } else {
            pathOrMap.setVisibility(RelativeLayout.VISIBLE);
            Routes.clearSelectedRouteIds();
        }

        updateRoutesMultiRoute(this.isMergeMode);
    }

    /**
     * Entering merge mode marks every listed route as multi-route and carries the current single
     * selection into resultList. Leaving merge mode leaves only routeSelected selected. For
     * example, with routeSelected id 7 and listed ids 5, 7 and 9, entering merge mode toggles id 7
     * in the static set, selects it and adds it to resultList, while 5 and 9 keep their flags.
     */
    private void updateRoutesMultiRoute(boolean isMultiRoute) {
        for (Routes route : deviceRoutesList) {
            route.setMultiRoute(isMultiRoute);

            if (isMultiRoute) {
                // Keep only the currently selected route instead of clearing all
                if (routeSelected != null && route.getRouteId().equals(routeSelected.getRouteId())) {
                    Routes.toggleSelected(route.getRouteId());
                    // Ensure the selected state is preserved
                    route.setSelected(true);
                    // The contains check keeps resultList free of duplicates if this runs more
                    // than once for the same route.
                    if (!resultList.contains(route)) {
                        resultList.add(route);
                    }
                }
            } else {
                // When going back to normal mode, only the originally selected route stays selected
                route.setSelected(routeSelected != null && route.getRouteId().equals(routeSelected.getRouteId()));
            }
        }
    }


    public void loadScreenValues() {
        // Shows progress, hides the download button and clears the filter text, which notifies any
        // TextWatcher already attached, then reloads with the paginationRequest currently stored.
        showProgressDialog("");
        // Hide downloadRoute when loading the screen
        downloadRoute.setVisibility(View.GONE);
        routeNameOrNumberFilter.getText().clear();


        routeScreenController.loadRouteScreenData(paginationRequest);
        // Any exception from the cast or the call is ignored; for example, a ClassCastException
        // when the context is not a BaseMainActivity leaves the push icon as it is.
        try {
            ((BaseMainActivity) requireContext()).hidePushNotificationIcon();
        } catch (Exception exception) {

        }
    }


    /**
     * Same as loadScreenValues, but it always builds a new request without a query and skips the
     * push icon step.
     */
    public void loadScreenValuesAfterDownloadNewRoute() {
        showProgressDialog("");
        // Hide downloadRoute when loading the screen
        downloadRoute.setVisibility(View.GONE);
        routeNameOrNumberFilter.getText().clear();


        paginationRequest = new PaginationRequest(10, 1, null);
        routeScreenController.loadRouteScreenData(paginationRequest);

    }


    /**
     * onResume calls this each time, so every return to the screen reloads the routes with a new,
     * unfiltered request.
     */
    private void loadFreshRouteInformation() {
        showProgressDialog("");
        paginationRequest = new PaginationRequest(10, 1, null);

        routeScreenController.loadRouteScreenData(paginationRequest);
    }

    private void loadRouteInformationFiltered(String query) {
        showProgressDialog("");
        paginationRequest = new PaginationRequest(10, 1, query);

        // Query load that also passes resultList. Its result replaces the cache contents and
        // points deviceRoutesList at the cache, so both fields then refer to one list; unlike
        // loadRouteInformation, no filterRouteList pass follows.
        routeScreenController.loadRouteScreenDataWithSelection(paginationRequest, resultList, new OnRoutesLoadedListener() {
            @Override
            public void onRoutesLoaded(List<Routes> routes) {
                deviceRoutesListCache.clear();
                deviceRoutesListCache.addAll(routes);
                deviceRoutesList = deviceRoutesListCache;
                hideProgressDialog();
            }

            @Override
            public void onFailure(Exception exception) {
                hideProgressDialog();
                GGUtil.showAShortToast(getContext(), exception.getMessage());
            }
        });
    }


    /**
     * Order matters here: old markers are cleared before the list changes, multi-route flags are
     * set before the adapter redraws so rows appear in the current mode, and the download button
     * follows the final list size.
     */
    private void loadRoutes(RouteScreenModel routeScreenModel) {
        clearStaticMarkers();
        updateDeviceRoutesList(routeScreenModel.getAvailableRoutes());
        updateMultiRouteStatus();
        refreshRouteListAdapter(routeScreenModel.isLastRecords());
        updateDownloadButtonVisibility(deviceRoutesList.isEmpty());
    }


    private void clearStaticMarkers() {
        if (mapController != null) {
            mapController.clearStaticMarkersFromTheMap();
        }
    }

    /**
     * Replaces the contents in place, so the list object stays the same.
     */
    private void updateDeviceRoutesList(List<Routes> availableRoutes) {
        deviceRoutesList.clear();
        deviceRoutesList.addAll(availableRoutes);
    }

    /**
     * Only in merge mode: routes from a new load come in marked as multi-route, matching the rows
     * already shown.
     */
    private void updateMultiRouteStatus() {
        if (isMergeMode) {
            for (Routes route : deviceRoutesList) {
                if (!route.isMultiRoute()) {
                    route.setMultiRoute(true);
                }
            }
        }
    }

    private void refreshRouteListAdapter(boolean isLastRecords) {
        routeListAdapter.refreshData(deviceRoutesList, isLastRecords);
    }

    /**
     * Sends the stored paginationRequest to the controller again; the response goes to the
     * callback registered in setViews.
     */
    @Override
    public void onMoreRoutesRequested() {
        routeScreenController.loadRouteScreenData(paginationRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "FragmentRendering Route Screen Fragment, onResume start");
        // The driver is read from the arguments on every resume, so the back button and the start
        // buttons pass the same User on.
        driverUser = (User) getArguments().getSerializable(USER_VALUE);
        String route = GGUtil.getWordMeaning(getString(R.string.route), (getActivity()));
        // The translated word for route, capitalized, fills the custom toolbar title template.
        routeTranslated = GGUtil.capitalize(route);

        // Update toolbar title with translated word
        String titleTemplate = getString(R.string.route_screen_title_custom);
        String title = String.format(titleTemplate, routeTranslated);
        ((SchoolBusActivity) requireActivity()).setToolBarTitle(title);
        loadFreshRouteInformation();
        Log.i(TAG, "FragmentRendering  Screen Fragment, onResume end");
    }

    private String routeTranslated;

    @Override
    public void onRouteSelected(Routes routes) {

        // In merge mode, the tapped route's drawing is removed first; then every route whose
        // isSelected is set is redrawn and reloaded. The map controller's color for each one,
        // keyed by route id, goes to the adapter so each row can match its line on the map.
        if (isMergeMode) {
            // Handle merge mode selection logic
            if (mapController != null) {
                mapController.clearRouteFromMap(routes);
            }
            List<Routes> selectedRoutes = getSelectedRoutes();
            onMultipleRoutesSelected(selectedRoutes);

            // With nothing selected, the screen returns to the pin pad and hides the map.
            if (selectedRoutes.size() == 0) {
                pinPadController.showPinPad();
                mapContainer.setVisibility(RelativeLayout.INVISIBLE);

            } else if (mapController != null) {
                // Draw the selected routes on the map
                mapController.drawMultipleRoutesOnTheMap(selectedRoutes);

                // Map to hold routeId and corresponding color
                Map<Long, Integer> routeColors = new HashMap<>();

                // Fetch and store color for each selected route
                for (Routes route : selectedRoutes) {
                    int routeColor = mapController.getRouteColor(route.getRouteId());
                    routeColors.put(route.getRouteId(), routeColor);
                }

                // Pass routeColors map to the adapter
                routeListAdapter.setRouteColors(routeColors);

                // Notify adapter to update the UI
                routeListAdapter.notifyDataSetChanged();
            }
        } else {
            // Handle single route selection logic
            if (mapController != null) {
                // Normal mode clears the map and hides the map and the name, and
                // onSingleRouteSelected shows them again for the new route.
                mapController.clearAllRoutesFromMap(); // Clear previously selected routes
            }
            mapContainer.setVisibility(RelativeLayout.INVISIBLE);
            routeSelectedName.setVisibility(RelativeLayout.INVISIBLE);
            onSingleRouteSelected(routes);  // Normal route selection logic
        }
    }

    private void onSingleRouteSelected(Routes routes) {
        // Set up the screen for only the selected route
        routeSelected = routes;
        pinPadController.hidePinPad();
        isLastPage = false;
        buttonClickCounter = 1;

        // Set default layout
        paginatedResult.clear();

        turnByTurnInstructionsAdapter.refreshData(turnByTurnListOfInstructions);
        mapContainer.setVisibility(RelativeLayout.VISIBLE);
        pathOrMap.setVisibility(RelativeLayout.VISIBLE);
        routeSelectedName.setVisibility(RelativeLayout.VISIBLE);

        // Display the selected route details on the map
        if (mapController != null) {
            // Shows number and name separated by a space; for example, route number 12 named North
            // gives "12 North".
            routeSelectedName.setText(
                    routes.getRouteNumber() + " " + routes.getRouteName());
            mapController.clearAllRoutesFromMap();  // Clear all routes
            mapController.drawARouteOnTheMap(routes);  // Draw only the selected route
            // The reload runs only when a map controller exists; without one, a toast appears,
            // routeSelected is still set and no reload starts.
            reloadRouteInformation(routes);
        } else {
            GGUtil.showAToast(getActivity(), R.string.no_map_loaded);
        }
    }

    private void onMultipleRoutesSelected(List<Routes> selectedRoutes) {
        // Logic to handle multiple route selection (merge mode)
        pathOrMap.setVisibility(RelativeLayout.INVISIBLE);
        pinPadController.hidePinPad();

        mapContainer.setVisibility(RelativeLayout.VISIBLE);
        routeSelectedName.setVisibility(RelativeLayout.INVISIBLE);

        // Display the selected routes on the map
        if (mapController != null) {
            // getSelectedRoutes is read again here; it reads the same isSelected flags that
            // produced selectedRoutes.
            if (getSelectedRoutes().size() == 0) {
                pinPadController.showPinPad();
                mapContainer.setVisibility(RelativeLayout.INVISIBLE);

            } else {
                // Clear routes and draw the selected ones again
                mapController.clearAllRoutesFromMap();  // Clear all routes
                mapController.drawMultipleRoutesOnTheMap(selectedRoutes);  // Draw the selected routes

                // Each selected route gets its own loader thread. Each one disables the start
                // button and shows progress, and the first result that arrives enables the button
                // again.
                for (Routes route : getSelectedRoutes()) {
                    reloadRouteInformationMultipleRoute(route);  // Reload information for each selected route
                }
            }
        } else {
            GGUtil.showAToast(getActivity(), R.string.no_map_loaded);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    /**
     * Returns a new list of the routes in deviceRoutesList whose isSelected is set, in list order,
     * or an empty list when none are. Routes filtered out of the current list are never included.
     */
    public List<Routes> getSelectedRoutes() {
        // List to hold the selected routes
        List<Routes> selectedRoutes = new ArrayList<>();

        // Iterate through all the available routes
        for (Routes route : deviceRoutesList) {
            // Check if the route is selected
            if (route.isSelected()) {
                // Add the selected route to the list
                selectedRoutes.add(route);
            }
        }

        // Return the list of selected routes
        return selectedRoutes;
    }


    private void reloadRouteInformation(Routes newRouteSelected) {
        // The start button stays disabled until the handler delivers a result; the errors path
        // only hides the progress dialog, so after a failed reload the button stays disabled until
        // another reload succeeds.
        startRoute.setEnabled(Boolean.FALSE);
        showProgressDialog("");
        new Thread(new ReloadRouteFullInformationLoader(getActivity(),
                newRouteSelected.getRouteId(), routeRecalculationHandler)).start();
    }

    private void reloadRouteInformationMultipleRoute(Routes newRouteSelected) {
        startRoute.setEnabled(Boolean.FALSE);
        showProgressDialog("");
        new Thread(new ReloadRouteFullInformationLoader(getActivity(),
                newRouteSelected.getRouteId(), routeRecalculationHandlerMultipleRoute)).start();
    }

    private void refreshRouteFullInformationOnScreen(RoutesFullInformation routesFullInformation) {
        // routeSelected is replaced with the reloaded route, so the stop checks in the start and
        // simulate handlers see its full stop list. The instruction views are updated through
        // runOnUiThread.
        startRoute.setEnabled(Boolean.TRUE);

        refreshRouteSelectedOnScreen(routesFullInformation.getRoutes());

        getActivity().runOnUiThread(() -> {

            // Stream is available only from API 24 (N). Older devices, or a missing turn-by-turn
            // object, pass the whole instruction list to the adapter as the last page.
            if (routesFullInformation.getTurnByTurnJsonObject() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                turnByTurnListOfInstructions = routesFullInformation.getTurnByTurnListOfInstructions();

                // paginatedResult is empty after a new selection, so an empty list also matches
                // the first test. For example, 20 instructions fit in one page and mark the last
                // page, while 60 instructions show the first 25 and leave more to load.
                if (turnByTurnListOfInstructions.size() == paginatedResult.size() || turnByTurnListOfInstructions.size() <= FRAGMENT_SIZE || turnByTurnListOfInstructions.isEmpty()) {
                    isLastPage = true;
                }

                refreshTurnByTurnDirectionsOnScreen(routesFullInformation.getTurnByTurnListOfInstructions().stream().limit(FRAGMENT_SIZE).collect(Collectors.toList()));
            } else {
                turnByTurnInstructionsAdapter.refreshData(routesFullInformation.getTurnByTurnListOfInstructions(), true);
            }
        });
    }

    /**
     * In merge mode the reloaded routes are not stored; the merge start still uses the Routes
     * objects already in resultList.
     */
    private void refreshRouteFullInformationOnScreenMultipleRoute(RoutesFullInformation routesFullInformation) {
        startRoute.setEnabled(Boolean.TRUE);

        refreshRouteSelectedOnScreenMultipleRoute(routesFullInformation.getRoutes());

    }

    private void refreshTurnByTurnDirectionsOnScreen(List<String> turnByTurnListOfInstructions) {

        // Appends this page to paginatedResult but passes only this page to the adapter.
        // Increasing the counter to 2 makes the next loadPaginatedList call start at index 25.
        paginatedResult.addAll(turnByTurnListOfInstructions);
        turnByTurnInstructionsAdapter.refreshData(turnByTurnListOfInstructions, isLastPage);
        buttonClickCounter += 1;

    }

    private void refreshRouteSelectedOnScreen(Routes routeReloaded) {
        routeSelected = routeReloaded;
    }

    private void refreshRouteSelectedOnScreenMultipleRoute(Routes routeReloaded) {
        Log.i(TAG, "Route size : " + (resultList.size()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false leaves every key event to other handlers.
        return false;
    }

    @Override
    protected void initValues() {

    }

    private void startRoute(Routes routeSelected) {
        Log.i(TAG, "Route selected, running map");
        // The next screen reads the driver under USER_VALUE and the route under "ROUTE".
        Bundle bundle = new Bundle();
        bundle.putSerializable(USER_VALUE, driverUser);
        bundle.putSerializable("ROUTE", routeSelected);
        ((SchoolBusActivity) getActivity()).runMyFragment(new SchoolBusScreenFragment(), bundle);
    }

    private void startMultipleRoute(List<Routes> routeSelected) {
        Log.i(TAG, "List of Routes selected, running map");
        Bundle bundle = new Bundle();
        bundle.putSerializable(USER_VALUE, driverUser);
        // The cast succeeds for an ArrayList such as resultList; a List implementation that is not
        // Serializable would throw ClassCastException here.
        bundle.putSerializable("ROUTE", (Serializable) routeSelected);
        ((SchoolBusActivity) getActivity()).runMyFragment(new SchoolMultipleRunsBusScreenFragment(), bundle);
    }


    @Override
    public void onSimulateRouteSelected(Routes selectedRoute) {


        // Merge simulation reads the isSelected flags through getSelectedRoutes instead of
        // resultList. It accepts one or more routes with no type check, and every route must have
        // stops with first stop order 1. The bundle also carries SIMULATION set to true.
        if (isMergeMode) {
            // In merge mode, simulate multiple selected routes
            List<Routes> selectedRoutes = getSelectedRoutes();

            if (!selectedRoutes.isEmpty()) {
                boolean allRoutesHaveStops = true;

                // Check if all selected routes have stops
                for (Routes route : selectedRoutes) {
                    if (route.getStops().isEmpty() || route.getStops().get(0).getStopOrder() != 1) {
                        allRoutesHaveStops = false;
                        break;
                    }
                }

                if (allRoutesHaveStops) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(USER_VALUE, driverUser);
                    bundle.putSerializable("ROUTE", (Serializable) selectedRoutes); // Passing multiple routes
                    bundle.putBoolean("SIMULATION", true); // Pass the simulation flag
                    ((SchoolBusActivity) getActivity()).runMyFragment(new SchoolMultipleRunsBusScreenFragment(), bundle);
                } else {
                    // Show toast for missing or badly configured stops
                    GGUtil.showAShortToast(getActivity(), "One or more selected runs have no stops or are badly configured.");
                }

            } else {
                // Show toast indicating that no routes are selected in merge mode
                GGUtil.showAShortToast(getActivity(), "Select at least one route before trying to simulate.");
            }
        } else {
            // In normal mode, simulate only the selected route
            if (routeSelected != null && routeSelected.getRouteId().longValue() == selectedRoute.getRouteId().longValue()) {
                // Check if the route has stops and is properly configured
                if (!routeSelected.getStops().isEmpty() && routeSelected.getStops().get(0).getStopOrder() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(USER_VALUE, driverUser);
                    bundle.putSerializable("ROUTE", routeSelected);
                    bundle.putBoolean("SIMULATION", true); // Pass the simulation flag
                    ((SchoolBusActivity) getActivity()).runMyFragment(new SchoolBusScreenFragment(), bundle);
                } else {
                    // Show toast if the route has no stops or is badly configured
                    GGUtil.showAShortToast(getActivity(), "This Run has no stops or is badly configured.");
                }
            } else {
                // Show toast indicating the route needs to be selected before simulation
                GGUtil.showAShortToast(getActivity(), "Select the route first before trying to simulate it.");
            }
        }
    }


    /**
     * Case-insensitive substring match on route name or number against deviceRoutesListCache. For
     * example, the filter "Ab" matches a route named "Lab Run". A filter that is blank after trim
     * keeps every cached route, but a non-blank filter is matched untrimmed, so " 12" requires the
     * leading space.
     */
    private List<Routes> filterRouteList(String filter) {
        final List<Routes> filteredListResult = new LinkedList<>();

        if (!"".equals(filter.trim())) {

            for (Routes routes : deviceRoutesListCache) {
                String routeName = routes.getRouteName().toLowerCase();
                String routeNumber = routes.getRouteNumber().toLowerCase();
                String filterLowerCase = filter.toLowerCase();

                if (routeName.contains(filterLowerCase)
                        || routeNumber.contains(filterLowerCase)) {
                    filteredListResult.add(routes);
                }
            }
        } else {
            filteredListResult.addAll(deviceRoutesListCache);
        }

        // deviceRoutesList may be the same object as the cache, as loadRouteInformation arranges;
        // clearing it then empties the cache too, and filteredListResult, a separate list,
        // supplies the routes that are put back.
        deviceRoutesList.clear();
        deviceRoutesList.addAll(filteredListResult);

        boolean isEmpty =  filteredListResult.isEmpty() ;

        // Show or hide downloadRoute button based on whether the list is empty
        updateDownloadButtonVisibility(isEmpty);

        return filteredListResult;
    }

    @Override
    public void onRouteFavorite(Routes routes) {

    }

    @Override
    public void onMoreTurnByTurnRequested() {

        // Appends the next page, then advances the page counter for the following request.
        loadPaginatedList();
        buttonClickCounter += 1;

    }

    @Override
    public void onRouteCheckedChange(Routes route, boolean isChecked) {
        // Keeps resultList without duplicates; contains and remove find the route through
        // Routes.equals.
        if (isChecked) {
            if (!resultList.contains(route)) {
                resultList.add(route);
            }
        } else {
            resultList.remove(route);
        }

    }

    private void updateDownloadButtonVisibility(boolean isEmpty) {
        // Check if the list is empty and update the downloadRoute button visibility
        if (isEmpty) {
            // If the list is empty, make downloadRoute visible
            downloadRoute.setVisibility(View.VISIBLE);
        } else {
            // If the list is not empty, hide downloadRoute
            downloadRoute.setVisibility(View.GONE);
        }
    }

    /**
     * Route type 2 matches from 12:00 on and type 1 before 12:00. For example, hour 14 with type 2
     * matches, while hour 9 with type 2 does not and leads to the confirmation dialog. Any other
     * type never matches, so it always asks.
     */
    private boolean checkIfTimeMatchWithRouteType(int currentHour, Routes selectedRoute) {
        // Check if the route type matches the current time of day
        return (currentHour >= 12 && selectedRoute.getRouteType() == 2) || // Post-noon and route type is 2
                (currentHour < 12 && selectedRoute.getRouteType() == 1);   // Pre-noon and route type is 1
    }


    /**
     * Html.fromHtml renders the markup in the string resources; type 1 gets the pickup message and
     * every other type gets the dropoff message.
     */
    private CharSequence getRouteTypeMessage(int routeType) {
        // Get the route type message based on the selected route type
        return (routeType == 1)
                ? Html.fromHtml(getString(R.string.pickup_route_confirmation_message))
                : Html.fromHtml(getString(R.string.dropoff_route_confirmation_message));
    }


    /**
     * Result handler for single-route reloads: it applies the full information and then hides the
     * progress dialog; on error it only hides the dialog.
     */
    class RouteRecalculationHandler extends SimpleHandler {

        @Override
        public void operationResult(Object object) {
            final RoutesFullInformation routesFullInformation = (RoutesFullInformation) object;

            refreshRouteFullInformationOnScreen(routesFullInformation);
            hideProgressDialog();
        }

        @Override
        public void errors(Object object) {
            hideProgressDialog();
        }
    }

    /**
     * Result handler for merge-mode reloads, one result per selected route; each result hides the
     * progress dialog.
     */
    class RouteRecalculationHandlerMultipleRoute extends SimpleHandler {

        @Override
        public void operationResult(Object object) {
            final RoutesFullInformation routesFullInformation = (RoutesFullInformation) object;

            refreshRouteFullInformationOnScreenMultipleRoute(routesFullInformation);
            hideProgressDialog();
        }

        @Override
        public void errors(Object object) {
            hideProgressDialog();
        }
    }

    public void loadPaginatedList() {

        //Calculo del tramo de elementos que deseo recibir como un fragmento
        final int endIndex = FRAGMENT_SIZE * buttonClickCounter;
        final int startIndex = Math.max(0, endIndex - FRAGMENT_SIZE);


        // Append the next page of instructions to the ones already shown
        paginatedResult.addAll(turnByTurnListOfInstructions.subList(startIndex, Math.min(endIndex, turnByTurnListOfInstructions.size())));


        if (paginatedResult.size() == turnByTurnListOfInstructions.size()) {
            isLastPage = true;

        }

        // Unlike the first page, which passes only its own items, this passes the whole
        // accumulated list to the adapter.
        turnByTurnInstructionsAdapter.refreshData(paginatedResult, isLastPage);

    }

    private void loadRouteInformation(String query) {
        showProgressDialog("");
        paginationRequest = new PaginationRequest(10, 1, query);
        // Plain query load: its result replaces the cache contents, points deviceRoutesList at the
        // cache, and then filterRouteList narrows that list to the query and updates the download
        // button.
        routeScreenController.loadRouteScreenData(paginationRequest, new OnRoutesLoadedListener() {
            @Override
            public void onRoutesLoaded(List<Routes> routes) {
                deviceRoutesListCache.clear();
                deviceRoutesListCache.addAll(routes);
                deviceRoutesList = deviceRoutesListCache;
                filterRouteList(query);
                hideProgressDialog();
            }

            @Override
            public void onFailure(Exception exception) {
                hideProgressDialog();
                GGUtil.showAShortToast(getContext(), exception.getMessage());
            }
        });
    }


}
