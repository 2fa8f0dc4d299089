/*
 * Runs the on-route screen of the school bus module: it builds the route, access, map and alarm
 * controllers, fills a shared BusScreenHolder from the fragment arguments or the saved state, and
 * wires the screen's buttons and panels to those controllers. Position updates, turn-by-turn
 * steps, stop counters and scanner events come in through public methods and the main-looper
 * handler, which change the views on the UI thread. Setup runs in setViews, then setViewsEvents,
 * then onResume, which loads the route unless an NFC intent just came in. Ending or interrupting a
 * route tears down scanners, thread pools and stored route data before the summary fragment opens.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.handlers.ReaxiumVoiceHelper;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonForOptionClickedListener;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.PolyUtil;
import braverix.reaxium_access_control.framework.util.WarningAccessPlayerSingleton;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.BusScreenBeanHelper;
import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.DirectionApiBean;
import braverix.reaxium_access_control.model.DirectionRouteApiBean;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.StopRatio;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.ViewDetails;
import braverix.reaxium_access_control.modules.admin.threads.JobActivityHandler;
import braverix.reaxium_access_control.modules.admin.threads.RouteSimulatorThread;
import braverix.reaxium_access_control.modules.admin.threads.StopProximityCirclesCalculatorThread;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.NavigationPanelView;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.controller.AlarmController;
import braverix.reaxium_access_control.modules.schoolbus.controller.IdBarcodeScannerController;
import braverix.reaxium_access_control.modules.schoolbus.controller.MapController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusRouteController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenSkipConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.OnRouteOptionsPanelDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.PassengersDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.SearchPassengersDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.StopListDialog;
import braverix.reaxium_access_control.modules.schoolbus.globals.RoutingGlobals;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.schoolbus.model.RoutePanelViewHolder;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;
import braverix.reaxium_access_control.modules.turnbyturn.bean.NextStep;
import braverix.reaxium_access_control.modules.turnbyturn.listeners.OnTurnByTurnViewEvent;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SchoolBusScreenFragment extends BaseMainFragment implements OnServiceResponse {

    /**
     * Static, so it outlives this instance: setViews clears it and quitRouteAndGo sets it, and
     * onResume reads it to send a finished route back to the route selection screen instead of
     * reloading it.
     */
    private static boolean routeEnded = false;
    /**
     * Shared with the admin toggle below; while true during a simulation, updateMyPosition drops
     * every location whose provider is not MANUAL_GPS. quitRouteAndGo resets it so the next route
     * starts unblocked.
     */
    public static boolean blockGPSLocations = false;
    private BusScreenThreadHelper busScreenThreadHelper;
    private AlarmController alarmController;
    private BusStatusDAO busStatusDAO;
    private IdBarcodeScannerController idBarcodeScannerController;
    private MapController mapController;
    private SchoolBusRouteController schoolBusRouteController;
    private SchoolBusAccessController schoolBusAccessController;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private DeviceLocationController deviceLocationController;
    /**
     * Set by onNewIntent so that the onResume which follows an NFC intent skips reloading the
     * route and location subscription; onResume clears it again at its end.
     */
    private boolean onResumeCalledAfterScanner = false;
    private RoutePanelViewHolder routePanelViewHolder;
    protected Chronometer chronometer;

    private SupportMapFragment mapFragment;
    private BusScreenHolder busScreenHolder;
    private TextView stopInfo;
    private TextView studentsGettingIN;
    private TextView studentsGettingOUT;
    private LinearLayout studentsOnBoardContainer;
    private LinearLayout optionsPanelButton;
    private TextView studentsOnBoardInput;
    private LinearLayout searchContainer;
    private LinearLayout endRouteContainer;
    private RelativeLayout mapContainer;
    private Bundle savedInstanceState;
    private ImageView dropOffIndicatorImage;
    private ImageView pickUpIndicatorImage;
    private ImageLoader mImageLoader;
    private RelativeLayout studentsOnTheNextStopContainer;
    private Button mockRFID;
    private List<String> rfidsMock;
    private FullScreenSkipConfirmationDialog fullScreenConfirmationDialog;
    private ImageView iconConnection;
    private ImageView businessLogo;
    private TextView connectionStatus;
    private RelativeLayout gpsSwitch;
    private ImageView gpsAvailable;
    private RouteSimulatorThread routeSimulatorThread;
    private LinearLayout barYellowStopInformation;

    public IdBarcodeScannerController getStudentIdBarcodeScannerController() {
        return idBarcodeScannerController;
    }

    /**
     * Bound to the main looper, so any thread can post here and the view updates run on the UI
     * thread; message.what picks the action.
     */
    public Handler processUiCommunicationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            AppBean appBean = (AppBean) message.obj;

            switch (message.what) {
                case RoutingGlobals.REFRESH_COUNTERS_EVENT:
                    refreshCountersForNextStop();
                    break;
                case RoutingGlobals.SHOW_PASSENGERS_OF_THE_STOP:
                    // Opening the stop's passenger dialog also starts continuous barcode reading,
                    // which the left-stop notification below stops again.
                    getRouteController().showPassengersDialogRelatedToTheStop();

                    idBarcodeScannerController.getScannerAPI().startReading();
                    break;
                case RoutingGlobals.LEFT_STOP_NOTIFICATION:
                    idBarcodeScannerController.getScannerAPI().stopReading();
                    break;
                case RoutingGlobals.REFRESH_TURN_BY_TURN:
                    // Here the message object is the NextStep that refreshTurnByTurnData posted.
                    refreshTurnByTurnOnScreen((NextStep) message.obj);
                    break;
            }
        }
    };

    /**
     * True only while the turn-by-turn panel is active; refreshTurnByTurnOnScreen speaks
     * directions only when it is set.
     */
    private boolean navigationVoiceAvailable;

    @Override
    public String getMyTag() {
        return SchoolBusScreenFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.school_bus_screen_title;
    }


    @Override
    protected Integer getFragmentLayout() {
        return R.layout.school_bus_app_fragment;
    }

    /**
     * Back is always reported as handled, so the fragment stays on screen and the route
     * controller's end-of-route flow runs instead.
     */
    @Override
    public Boolean onBackPressed() {

        schoolBusRouteController.endTheRoute();

        return true;
    }

    /**
     * To capture the key events and skip the current stop
     */
    public void handleKeyEvent(int keyCode, KeyEvent event) {

        // Only key-down events count, and only key code 131 does anything: it starts the skip-stop
        // confirmation.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case 131:
                    runSkipCurrentStopProcess();
                    break;
            }
        }
    }

    /**
     * Skipping is offered only when the route controller exists and the bus is not at a stop; the
     * stop shown is the one the route controller picks for the skip alert.
     */
    public void runSkipCurrentStopProcess() {

        if (schoolBusRouteController != null && !busScreenHolder.getActualStop().isOnTheStop()) {

            Stops nextStopForSkipAlert = schoolBusRouteController.getNextStopForSkipAlert();
            showConfirmationPopUp(nextStopForSkipAlert);
        }
    }

    /**
     * A null stop still opens the dialog, with an empty number and name, so the message reads "ARE
     * YOU SURE YOU WANT TO SKIP STOP  - ".
     */
    private void showConfirmationPopUp(Stops nextStop) {

        String stopNumber = "", stopName = "";

        if (nextStop != null) {
            stopNumber = nextStop.getStopNumber();
            stopName = nextStop.getStopName();
        }

        String message = "ARE YOU SURE YOU WANT TO SKIP STOP " + stopNumber + " - " + stopName;

        fullScreenConfirmationDialog = new FullScreenSkipConfirmationDialog(getContext(),
                android.R.style.Theme_NoTitleBar_Fullscreen, R.layout.skip_stop_alert_dialogue,
                new OnDialogButtonForOptionClickedListener() {

                    @Override
                    public void onClick(Dialog dialog, int whichButton, String optionSelected) {
                        switch (whichButton) {

                            // Button -1 dismisses the dialog and then skips the stop; button -2
                            // only dismisses it.
                            case -1:
                                dialog.dismiss();
                                schoolBusRouteController.skipCurrentStop();
                                break;
                            case -2:
                                dialog.dismiss();
                                break;
                        }
                    }
                }, "SKIP STOP", 99, message);
        // Closing this dialog does not close other dialogs with it; it is placed over the map area
        // recorded by the global layout listener in setViewsEvents.
        fullScreenConfirmationDialog.setCloseInCascade(false);

        fullScreenConfirmationDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
        fullScreenConfirmationDialog.show();
    }

    @Override
    protected void setViews(final View rootView) {

        // Controllers and the holder must exist before the views below are read, because the route
        // label needs busScreenHolder.getRouteSelected().
        initOnCreate();

        ((SchoolBusActivity) getActivity()).hideBackButton();
        ((SchoolBusActivity) getActivity()).setFragmentInTheScreen(this);
        // A new route screen starts as not ended, so onResume loads the route instead of leaving
        // it.
        routeEnded = false;

        FragmentManager myFragmentManager = getChildFragmentManager();

        // Replaces the MapController that initOnCreate built a few lines above; mapController,
        // refreshed in onResume, is this second instance.
        mapController = new MapController(getActivity(), this);

        mapFragment = (SupportMapFragment) myFragmentManager.findFragmentById(R.id.map);

        routeInfo = (TextView) rootView.findViewById(R.id.routeInformation);

        stopInfo = (TextView) rootView.findViewById(R.id.stopInformation);

        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);

        studentsGettingIN = (TextView) rootView.findViewById(R.id.studentsGettingIN);

        studentsGettingOUT = (TextView) rootView.findViewById(R.id.studentsGettingOut);

        studentsOnBoardContainer = (LinearLayout) rootView.findViewById(R.id.students_on_board_container);

        optionsPanelButton = (LinearLayout) rootView.findViewById(R.id.optionsPanelButton);

        studentsOnTheNextStopContainer = (RelativeLayout) rootView.findViewById(R.id.studentsOnTheNextStopContainer);

        studentsOnBoardInput = (TextView) rootView.findViewById(R.id.studentsInCount);

        gpsSwitch = (RelativeLayout) rootView.findViewById(R.id.gpsSwicht);

        gpsAvailable = (ImageView) rootView.findViewById(R.id.gpsAvailable);

        // Route label is the route name and number separated by a space, for example "North 12".
        routeInfo.setText(busScreenHolder.getRouteSelected().getRouteName() + " " + busScreenHolder.getRouteSelected().getRouteNumber());

        searchContainer = (LinearLayout) rootView.findViewById(R.id.searchContainer);

        businessLogo = (ImageView) rootView.findViewById(R.id.business_logo);

        endRouteContainer = (LinearLayout) rootView.findViewById(R.id.endRouteContainer);

        mapContainer = (RelativeLayout) rootView.findViewById(R.id.mapContainer);

        dropOffIndicatorImage = (ImageView) rootView.findViewById(R.id.dropDownIndicator);

        pickUpIndicatorImage = (ImageView) rootView.findViewById(R.id.pickUpIndicator);

        mockRFID = (Button) rootView.findViewById(R.id.mockRFID);

        iconConnection = rootView.findViewById(R.id.connectionIcon);

        connectionStatus = rootView.findViewById(R.id.connectionStatus);

        barYellowStopInformation = rootView.findViewById(R.id.barYellowStopInformation);

        mImageLoader = MySingletonUtil.getInstance(getActivity()).getImageLoader();

        routePanelViewHolder = new RoutePanelViewHolder();

        // Turning the panel on enables voice directions and draws the route polyline; turning it
        // off disables voice and removes the polyline.
        navigationPanelView = new NavigationPanelView(getActivity(), rootView, new OnTurnByTurnViewEvent() {
            @Override
            public void turnByTurnActivated() {
                navigationVoiceAvailable = true;
                mapController.loadRoutePolylineInMap();
            }

            @Override
            public void turnByTurnDeactivated() {
                navigationVoiceAvailable = false;
                mapController.deleteRoutePolyline();
            }
        });

    }

    private NavigationPanelView navigationPanelView;

    private TextView routeInfo;

    private OnRouteOptionsPanelDialog onRouteOptionsPanelDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Watches connectivity for the life of the view: Wi-Fi and mobile connections set the icon
        // from the signal strength, any other connected type leaves the icon as it was, and no
        // connection shows the off icon with a red offline label.
        new ConnectionLiveData(getContext()).observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(@Nullable ConnectionModel connection) {
                if (connection.isConnected()) {
                    switch (connection.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(), iconConnection, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(), iconConnection, connectionStatus);
                            break;
                    }
                } else {
                    iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setViewsEvents() {

        // Test button that acts as if a random RFID card had been read. The card list loads from
        // the DAO the first time and again whenever it is empty, and it must hold at least one
        // entry that parses as a long.
        mockRFID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rfidsMock == null || rfidsMock.isEmpty()) {
                    rfidsMock = reaxiumUsersDAO.getAllRFIDonderControl();
                }

                String randomRFID = rfidsMock.get(new Random().nextInt(rfidsMock.size()));

                //This object will store the actual information related to the system access tagged by bluetooth/nfc or barcode
                SecurityObject securityObject = new SecurityObject();

                securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
                securityObject.setCardId(Long.parseLong(randomRFID));

                schoolBusAccessController.executeAUserAccessProcess(busScreenHolder, securityObject);
            }
        });

        // The map is configured when Google Maps delivers it asynchronously; the stop circles and
        // the simulation start later, in doAction, once MAP_LOADED arrives.
        mapFragment.getMapAsync(googleMap -> mapController.configureMap(googleMap,
                busScreenHolder, SchoolBusScreenFragment.this));

        optionsPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The options panel gets both controllers, the alarm controller and shared
                // preferences so it can act on the route; its button -2 only dismisses it.
                onRouteOptionsPanelDialog = new OnRouteOptionsPanelDialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen, busScreenHolder, getAlarmController(), getSharedPreferences(), schoolBusAccessController,
                        (dialog, whichButton) -> {

                            switch (whichButton) {
                                case -2: {
                                    dialog.dismiss();
                                }
                                break;
                            }
                        }, schoolBusRouteController, SchoolBusScreenFragment.this);

                onRouteOptionsPanelDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());

                onRouteOptionsPanelDialog.show();
            }
        });

        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lists every registered rider with the "getAllPassengers" query, with close and
                // refresh protection switched on.
                SearchPassengersDialog searchPassengersDialog = new SearchPassengersDialog(getActivity(), null);
                searchPassengersDialog.setPassengerDialogTitle("RIDERS REGISTERED");
                searchPassengersDialog.setDialogControllers(schoolBusAccessController, busScreenHolder);
                searchPassengersDialog.setPassengersQuery("getAllPassengers");
                searchPassengersDialog.setCloseProtection(true);
                searchPassengersDialog.setRefreshProtection(true);
                searchPassengersDialog.show();
            }
        });

        endRouteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning tone plays whenever the on-board counter shows anything other than
                // "0", and the route ends either way.
                if (!"0".equals(studentsOnBoardInput.getText())) {
                    WarningAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                }
                schoolBusRouteController.endTheRoute();
            }
        });

        studentsOnBoardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lists only riders currently on the bus, using the "getAllPassengersOnTheBus"
                // query, placed over the map area.
                PassengersDialog passengersDialog = new PassengersDialog(getActivity(), null);
                passengersDialog.setStudentsOnBoardDialog(true);
                passengersDialog.setPassengerDialogTitle(getContext().getString(R.string.passengers_on_board));
                passengersDialog.setPassengersQuery("getAllPassengersOnTheBus");
                passengersDialog.setDialogControllers(schoolBusAccessController, busScreenHolder);
                passengersDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
                passengersDialog.show();
            }
        });

        studentsOnTheNextStopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolBusRouteController.showPassengersDialogRelatedToTheStop();
            }
        });

        businessLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolBusRouteController.closePassengerDialog();
            }
        });

        // Runs once: the listener removes itself at the first layout pass, then stores the map
        // container's screen position and measured size in the holder. Each dialog on this screen
        // is placed with those view details.
        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewDetails viewDetails = new ViewDetails();
                int[] location = new int[2];
                mapContainer.getLocationOnScreen(location);
                viewDetails.setCoordinate_x(location[0]);
                viewDetails.setCoordinate_y(location[1]);
                viewDetails.setHeight(mapContainer.getMeasuredHeight());
                viewDetails.setWidth(mapContainer.getMeasuredWidth());

                busScreenHolder.setActionDialogViewDetails(viewDetails);
            }
        });

        // The GPS lock switch is shown only in simulation mode, where blockGPSLocations is
        // honoured.
        if (!busScreenHolder.isASimulation()) {
            gpsSwitch.setVisibility(View.GONE);
        } else {
            gpsSwitch.setVisibility(View.VISIBLE);
        }

        gpsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap;
                // Each tap flips the static flag and swaps the icon: the navigation icon when
                // locations flow, the black one when automatic locations are blocked.
                if (blockGPSLocations) {
                    blockGPSLocations = false;
                    bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation);
                } else {
                    blockGPSLocations = true;
                    bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation_black);
                }
                gpsAvailable.setImageBitmap(bitmap);
            }
        });

        // Runs for every touch event delivered to the bar, not only a finished tap, and returns
        // false so the event is not consumed; it opens the full stop list of the selected route.
        barYellowStopInformation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                List<Stops> stops = busScreenHolder.getRouteSelected().getStops();
                String routeName = busScreenHolder.getRouteSelected().getRouteName();

                StopListDialog stopListDialog = new StopListDialog(getActivity(), stops, routeName);
                stopListDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
                stopListDialog.show();

                return false;
            }
        });
        // Restarting the counter
        chronometer.setBase(SystemClock.elapsedRealtime());
        // Elapsed route time counts from here; quitRouteAndGo stops the chronometer and reads the
        // total.
        chronometer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normal flow: subscribe to location updates, restore the holder and controller caches,
        // load the route onto the map and screen, then switch the scanners on if they are off.
        if (!routeEnded) {
            if (!onResumeCalledAfterScanner) {
                GGUtil.launchAndroidLocationSubscriptionService(getActivity());
                getFromSavedBundleAndSetTheEnvironment();
                schoolBusRouteController.loadRouteOnMemoryAndScreen(busScreenHolder);
            }
            // The flag is cleared by stopScanners in onStop, so scanners come back on every resume
            // after a stop, including the resume after an NFC intent.
            if (!busScreenHolder.isScannersEnabled()) {
                initScanners();
            }
        } else {
            // Route already finished, going back to the route selection screen

            Bundle anArgs = new Bundle();
            // Adding a complex type object
            anArgs.putSerializable("USER_VALUE", busScreenHolder.getDriver());
            // A finished route reopens the route selection activity with the same driver and
            // closes this one.
            GGUtil.goToScreen(getContext(), anArgs, SchoolBusActivity.class);
            requireActivity().finish();
        }

        onResumeCalledAfterScanner = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "MONITOR onStop method called");
        // Scanners are released whenever the screen leaves view; onResume reopens them.
        stopScanners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Transient map, location and trace data are cleared before the holder is serialized, so
        // the saved state keeps only what the restore path needs and restore recomputes the rest.
        if (outState != null) {
            cleanUpScreenDataHolder();
            outState.putSerializable("BUS_SCREEN_HOLDER", busScreenHolder);
            super.onSaveInstanceState(outState);
        }
    }

    private void cleanUpScreenDataHolder() {
        busScreenHolder.setTurnByTurnJsonObject(null);
        busScreenHolder.setRoutePolyLines(null);
        busScreenHolder.setDriverRoutePositionToTheCurrentNextStop(null);
        busScreenHolder.setBusStatus(null);
        busScreenHolder.setTraceId(null);
        busScreenHolder.setActualStop(null);
        busScreenHolder.setActualStopByDistance(null);
        busScreenHolder.setSchoolBusActualLocation(null);
        busScreenHolder.setStopsRadioMap(null);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Kept so getFromSavedBundleAndSetTheEnvironment can rebuild the holder when onResume runs
        // after a recreation and the holder field is null.
        this.savedInstanceState = savedInstanceState;
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds a fresh holder from the arguments: driver, route and simulation flag, plus the last
     * device location stored in the database. The route id is stored under ROUTE_IN_PROGRESS until
     * quitRouteAndGo removes it.
     */
    private void getFromBundleAndSetTheEnvironment() {
        busScreenHolder = new BusScreenHolder();
        busScreenHolder.setDriver((User) getArguments().getSerializable("USER_VALUE"));
        busScreenHolder.setRouteSelected((Routes) getArguments().getSerializable("ROUTE"));
        busScreenHolder.setSchoolBusActualLocation(schoolBusRouteController.getLastDeviceLocationOnDataBase());
        getSharedPreferences().save("ROUTE_IN_PROGRESS", busScreenHolder.getRouteSelected().getRouteId().longValue());

        try {
            // The default of false applies when SIMULATION is absent.
            busScreenHolder.setASimulation(getArguments().getBoolean("SIMULATION", false));
        } catch (Exception e) {
            //When this is not an emulator, this attribute isn't set, then remains false.
        }
    }

    /**
     * After a recreation the holder comes from the saved bundle, with the location read again from
     * the database because onSaveInstanceState cleared it. The map and alarm controllers then get
     * the current holder in both cases.
     */
    private void getFromSavedBundleAndSetTheEnvironment() {
        if (busScreenHolder == null) {
            busScreenHolder = (BusScreenHolder) savedInstanceState.getSerializable("BUS_SCREEN_HOLDER");
            busScreenHolder.setSchoolBusActualLocation(schoolBusRouteController.getLastDeviceLocationOnDataBase());
        }

        mapController.refreshCache(busScreenHolder);
        alarmController.refreshCache(busScreenHolder);
    }

    /**
     * Order matters: the holder needs the route controller for the last location, and the radius
     * thread needs the holder's stops.
     */
    private void initOnCreate() {
        initTheScreenControllers();
        getFromBundleAndSetTheEnvironment();

        runStopRadioCalculation();
    }

    private void initTheScreenControllers() {

        schoolBusAccessController = new SchoolBusAccessController(getContext(), this);
        // The route controller gets the access controller and this fragment's handler so it can
        // post UI events such as REFRESH_COUNTERS_EVENT.
        schoolBusRouteController = new SchoolBusRouteController(getActivity(), this, schoolBusAccessController, processUiCommunicationHandler);

        mapController = new MapController(getActivity(), this);
        alarmController = new AlarmController(getActivity(), this);
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getActivity());
        busStatusDAO = BusStatusDAO.getInstance(getActivity());

        deviceLocationController = new DeviceLocationController(getActivity());

        // onBarcodeScannedEvent is a field initializer, so it already holds its lambda when this
        // runs from setViews.
        idBarcodeScannerController = new IdBarcodeScannerController(getActivity(),
                onBarcodeScannedEvent);
    }

    /**
     * Starts the access controller's scanners and the barcode scanner in continuous mode, then
     * records in the holder that scanners are on.
     */
    public void initScanners() {

        schoolBusAccessController.initScanners(busScreenHolder);
        idBarcodeScannerController.getScannerAPI().initializeForContinuousReading();
        busScreenHolder.setScannersEnabled(true);
    }

    public void stopScanners() {

        schoolBusAccessController.stopScanners();
        idBarcodeScannerController.getScannerAPI().stopScanner();
        busScreenHolder.setScannersEnabled(false);
    }

    public void refreshTheUsersOnBoardCounter(final int numberOfUsers) {
        // Can be called from any thread; the view update runs on the UI thread.
        requireActivity().runOnUiThread(() -> studentsOnBoardInput.setText("" + numberOfUsers));
    }

    /**
     * Stores the anonymous count in the holder, but the counter shows the user count read from the
     * stored bus status of the selected route.
     */
    public void refreshTheAnonymusStudentCounter(int anonymusStudentCounter) {

        BusStatus busStatus = busStatusDAO.getBusStatus(busScreenHolder.getRouteSelected().getRouteId().longValue());

        busScreenHolder.setAnonymousStudentCount(anonymusStudentCounter);

        ((Activity) requireContext()).runOnUiThread(() -> {
            studentsOnBoardInput.setText("" + busStatus.getUserCount());
        });
    }

    public void refreshUsersAtTheNextStopCounter(Stops currentStop, Stops stopByDistance) {
        Stops studentsAtThisStop;

        // When the stop found by distance is far from the device, the counters describe the
        // current stop; otherwise the nearby stop is used.
        if (stopByDistance.isFarFromTheDevice()) {
            studentsAtThisStop = currentStop;
        } else {
            studentsAtThisStop = stopByDistance;
        }

        // Both counts are scoped to the chosen stop, the route and the current trace id.
        int numberOfPassengersGettingOnTheBus = reaxiumUsersDAO
                .getCountOfPassengersGettingIN(studentsAtThisStop.getStopId().intValue(), busScreenHolder.getRouteSelected()
                        .getRouteId().intValue(), busScreenHolder.getTraceId());

        int numberOfPassengersGettingOFF = reaxiumUsersDAO
                .getCountOfPassengersGettingOUT(studentsAtThisStop.getStopId().intValue(), busScreenHolder.getRouteSelected()
                        .getRouteId().intValue(), busScreenHolder.getTraceId());

        routePanelViewHolder.setStudentsGettingIN(numberOfPassengersGettingOnTheBus);
        routePanelViewHolder.setStudentsGettingOUT(numberOfPassengersGettingOFF);
        routePanelViewHolder.setStopToDisplay(studentsAtThisStop);

        // Counters are stored in routePanelViewHolder first; the handler then reads them on the UI
        // thread in refreshCountersForNextStop.
        processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(
                RoutingGlobals.REFRESH_COUNTERS_EVENT, new AppBean()));
    }

    public void refreshTurnByTurnData(NextStep nextStep) {
        processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(RoutingGlobals.REFRESH_TURN_BY_TURN, nextStep));
    }

    /**
     * The panel is always refreshed. Voice runs only when turn-by-turn is active and the step is
     * new: a turning step speaks its own instruction, any other speaks the current one and then
     * the upcoming one, each with its step id.
     */
    public void refreshTurnByTurnOnScreen(NextStep nextStep) {

        navigationPanelView.refreshNavigation(nextStep);

        if (navigationVoiceAvailable) {

            if (nextStep != null && nextStep.isNewStep()) {

                if (nextStep.getCurrentStep().isTurning()) {
                    schoolBusRouteController.speakNavigation(nextStep.getCurrentNavigationForVoice(),
                            nextStep.getCurrentStep().getId());
                } else {
                    schoolBusRouteController.speakNavigation(nextStep.getCurrentNavigationForVoice(),
                            nextStep.getCurrentStep().getId());

                    schoolBusRouteController.speakNavigation(nextStep.getFutureNavigationForVoice(),
                            nextStep.getNextStep().getId());
                }
            }
        } else {
            if (nextStep != null) {
                Log.d(TAG, "Navigation voice disabled: " + nextStep.getCurrentNavigationForVoice());
            }
        }
    }

    public void refreshCountersForNextStop() {
        studentsGettingIN.setText(String.valueOf(routePanelViewHolder.getStudentsGettingIN()));
        studentsGettingOUT.setText(String.valueOf(routePanelViewHolder.getStudentsGettingOUT()));
        // Reads the values stored by refreshUsersAtTheNextStopCounter, for example "Main St,12,
        // #3, 07:45" when the stop time starts with "07:45".
        stopInfo.setText(routePanelViewHolder.getStopToDisplay().getStopName() + "," + routePanelViewHolder.getStopToDisplay().getStopNumber() + ", #" + routePanelViewHolder.getStopToDisplay().getStopOrder() + ", " + formatTime(routePanelViewHolder.getStopToDisplay().getStopTime()));
    }

    /**
     * Writes views directly, so it must run on the UI thread. Route type 1 treats school stops as
     * drop-off and route type 2 treats simple stops as drop-off; other stops are pick-up, and any
     * other route type changes nothing.
     */
    public void refreshTheUsersAtTheNextStopData(String actualStopOrder, Stops stopToVerify) {

        List<AccessControl> busOnBoardStudents = schoolBusRouteController.getTheUsersONTheBus(busScreenHolder.getRouteSelected().
                getRouteId(), busScreenHolder.getTraceId());

        int totalStudents = 0;

        switch (busScreenHolder.getRouteSelected().getRouteType()) {
            case 1: {
                // Affected dropoff list
                if (stopToVerify.getStopTypeId() == StopTypeEnum.SCHOOL_TYPE.getId()) {

                    dropOffIndicatorImage.setVisibility(View.VISIBLE);
                    pickUpIndicatorImage.setVisibility(View.INVISIBLE);
                    if (busOnBoardStudents != null) {
                        // Counts on-board records whose user is listed at the stop; the inner
                        // break counts each record once. On-board ids 4, 7, 9 against stop users
                        // 7, 9, 12 give 2.
                        for (AccessControl accessControl : busOnBoardStudents) {
                            for (User user : stopToVerify.getUsers()) {
                                if (accessControl.getUserId().longValue() == user.getUserId().longValue()) {
                                    totalStudents++;
                                    break;
                                }
                            }
                        }
                    }
                    String studentsGettingOffText = String.format(getString(R.string.students_getting_off), actualStopOrder);

                    GGUtil.replaceWordWithMeaning(getString(R.string.Students), studentsGettingOffText, getActivity());
                    studentsGettingIN.setText(String.valueOf(totalStudents));
                } else {

                    dropOffIndicatorImage.setVisibility(View.INVISIBLE);
                    pickUpIndicatorImage.setVisibility(View.VISIBLE);
                    String studentsGettingOnText = String.format(getString(R.string.students_getting_on), actualStopOrder);
                    GGUtil.replaceWordWithMeaning(getString(R.string.Students), studentsGettingOnText, getActivity());
                    // For pick-up the count is every user assigned to the stop, whether or not
                    // they have boarded.
                    studentsGettingIN.setText(String.valueOf(stopToVerify.getUsers().size()));

                }
            }
            break;
            case 2: {
                if (stopToVerify.getStopTypeId() == StopTypeEnum.SIMPLE.getId()) {

                    dropOffIndicatorImage.setVisibility(View.VISIBLE);
                    pickUpIndicatorImage.setVisibility(View.INVISIBLE);

                    if (busOnBoardStudents != null) {
                        for (AccessControl accessControl : busOnBoardStudents) {
                            for (User user : stopToVerify.getUsers()) {
                                if (accessControl.getUserId().longValue() == user.getUserId().longValue()) {
                                    totalStudents++;
                                    break;
                                }
                            }
                        }
                    }

                    String studentsGettingOffText = String.format(getString(R.string.students_getting_off), actualStopOrder);
                    GGUtil.replaceWordWithMeaning(getString(R.string.Students), studentsGettingOffText, getActivity());
                    studentsGettingIN.setText(String.valueOf(totalStudents));
                } else {

                    dropOffIndicatorImage.setVisibility(View.INVISIBLE);
                    pickUpIndicatorImage.setVisibility(View.VISIBLE);
                    String studentsGettingOnText = String.format(getString(R.string.students_getting_on), actualStopOrder);
                    GGUtil.replaceWordWithMeaning(getString(R.string.Students), studentsGettingOnText, getActivity());
                    studentsGettingIN.setText(String.valueOf(stopToVerify.getUsers().size()));
                }
            }
            break;
        }
    }

    /**
     * Drives the simulated bus along the holder's route polyline through every stop of the route.
     */
    private void runSimulation() {
        routeSimulatorThread = new RouteSimulatorThread(getActivity(), busScreenHolder.getRoutePolyLines(), busScreenHolder.getRouteSelected().getStops());
        routeSimulatorThread.start();
    }

    public void stopSimulation() {
        if (routeSimulatorThread != null) {
            routeSimulatorThread.stopTheProcess();
        }
    }

    /**
     * This method is in charge to get a route when a new version has been loaded in real time
     * And show it on the map
     */
    public void loadANewRouteInRealTime() {

        // Needs network and a last known device location; otherwise it only shows a toast. Both
        // callbacks hide the progress dialog.
        if (GGUtil.isNetworkAvailable(getContext())) {

            Response.Listener<JSONObject> onDirectionReceived = response -> {

                DirectionApiBean directionApiBean = JsonUtil.getEntityFromJSON(response,
                        new TypeToken<DirectionApiBean>() {
                        }.getType());

                // A null bean means the reply could not be parsed, an error message is shown as
                // is, and an empty route list is only logged.
                if (directionApiBean == null) {
                    GGUtil.showAToast(getContext(), R.string.bad_connection_message);
                } else if (directionApiBean.getErrorMessage() != null) {
                    GGUtil.showAToast(getContext(), directionApiBean.getErrorMessage());
                } else if (directionApiBean.getDirectionRouteApiBeanList().isEmpty()) {
                    Log.i(TAG, "Empty polyline");
                } else {
                    DirectionRouteApiBean directionRouteApiBean = directionApiBean.getDirectionRouteApiBeanList().get(0);

                    //Decode trace
                    List<LatLng> decodePolyLine = PolyUtil.decode(directionRouteApiBean.getOverViewPolyLine().getPoints());

                    // Only stops at or after the current one are simulated; with the current stop
                    // order 3 and stops 1 to 6, orders 3, 4, 5 and 6 are kept.
                    List<Stops> stops = new ArrayList<>();

                    for (Stops stop : busScreenHolder.getRouteSelected().getStops()) {
                        if (stop.getStopOrder() >= busScreenHolder.getActualStop().getStopOrder()) {
                            stops.add(stop);
                        }
                    }

                    // Replaces the simulator reference with one that follows the newly decoded
                    // route from the current position.
                    routeSimulatorThread = new RouteSimulatorThread(getActivity(), decodePolyLine, stops);
                    routeSimulatorThread.start();
                }

                hideProgressDialog();
            };

            Response.ErrorListener onDirectionsError = error -> {
                hideProgressDialog();
                GGUtil.showAToast(getContext(), R.string.bad_connection_message);
            };

            LatLng lastLocation = deviceLocationController.getLastDeviceLocationAvailable();
            if (lastLocation != null) {
                List<LatLng> waypoints = mapController.getWaypointsForARouteUpdatedInRealTime(busScreenHolder.getRouteSelected()
                        .getStops(), busScreenHolder.getActualStop());

                // The map controller fills the origin, destination and waypoint placeholders from
                // the last location and the remaining stops.
                String url = mapController.getRouteURLWithWayPoints("https://maps.googleapis.com/maps/api/directions/json?origin=@ORIGIN@&destination=@DESTINATION@&waypoints=@WAY_POINTS@&key=YOUR_API_KEY",
                        lastLocation, waypoints);

                Log.i(TAG, "Requesting the route directions with waypoints");

                //Requesting the http call to calculate the new route and update the screen
                JsonObjectRequestUtil jsObjRequest = new JsonObjectRequestUtil(Request.Method.GET,
                        url, onDirectionReceived, onDirectionsError);

                //To avoid problems with the cache, every time we request a new route,
                // we avoid using a cached response, it is necessary to have the most recent info
                jsObjRequest.setShouldCache(false);

                MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsObjRequest);
            } else {
                GGUtil.showAToast(getContext(), "No GPS Information Available");
            }
        } else {
            GGUtil.showAToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * The perimeter points are computed on a worker thread; BusScreenThreadHelper.execute later
     * stores the resulting map in the holder.
     */
    private void runStopRadioCalculation() {

        //Running the process to calculate the radio circle where we will scan the users around a stop
        busScreenThreadHelper = new BusScreenThreadHelper();
        StopProximityCirclesCalculatorThread stopProximityCircleCalculatorThread = new StopProximityCirclesCalculatorThread(busScreenThreadHelper,
                getActivity(), busScreenHolder.getRouteSelected().getStops());
        stopProximityCircleCalculatorThread.start();
    }

    /**
     * Runs on the UI thread. In simulation only simulated or MANUAL_GPS locations reach the route
     * controller; outside simulation every location does, unless the admin lock below applies.
     */
    public void updateMyPosition(final LocationObject locationObject) {
        requireActivity().runOnUiThread(() -> {
            if (!isTheAutomaticGPSLockedByAdministrator(locationObject)) {
                if (busScreenHolder != null && busScreenHolder.isASimulation()) {
                    if (locationObject.isASimulatedLocation() || "MANUAL_GPS".equals(locationObject.getProveedor())) {
                        schoolBusRouteController.handleNewPositions(locationObject);
                    }
                } else {
                    schoolBusRouteController.handleNewPositions(locationObject);
                }
            }
        });
    }

    /**
     * True only in simulation with blockGPSLocations set and a provider other than MANUAL_GPS, so
     * manual positions always pass the lock.
     */
    private boolean isTheAutomaticGPSLockedByAdministrator(LocationObject locationObject) {
        boolean automaticGPSLockedByAdministrator = false;

        if (busScreenHolder != null && busScreenHolder.isASimulation() && SchoolBusScreenFragment.blockGPSLocations) {
            //Check if the locations is automatic
            if (!"MANUAL_GPS".equals(locationObject.getProveedor())) {
                automaticGPSLockedByAdministrator = true;
            }
        }

        return automaticGPSLockedByAdministrator;
    }

    /**
     * This method is in charge to receive a new version for the selected route and alert user about it
     */
    public void updateTheRouteInRealTime(final Routes route) {

        // Changes apply only when the incoming route has the same id as the running one, with
        // Objects.equals also accepting two null ids.
        getActivity().runOnUiThread(() -> {
            Log.i(TAG, "llega una nueva version de ruta al sistema");

            if (Objects.equals(route.getRouteId(), busScreenHolder.getRouteSelected().getRouteId())) {
                // A running simulation is stopped first, since it follows the old stop layout; it
                // restarts on new directions at the end.
                if (busScreenHolder.isASimulation()) {
                    stopSimulation();
                }

                Log.i(TAG, "Es la misma ruta que se esta ejecutando en este momento, se refrescara la pantalla con la nueva ubicacion de las paradas");

                //Setting the new route
                busScreenHolder.setRouteSelected(route);

                // Sorts the new route's own stop list in place, which is the list the holder now
                // references, before caches and the radius map are rebuilt from it.
                Collections.sort(route.getStops());
                mapController.refreshCache(busScreenHolder);
                alarmController.refreshCache(busScreenHolder);

                // Unlike the initial load, the radius map is rebuilt here on the UI thread.
                Map<Integer, List<ReaxiumLatLng>> radioMap = getRadioMapOfTheStops(busScreenHolder.getRouteSelected().getStops());

                busScreenHolder.setStopsRadioMap(radioMap);

                mapController.refreshStopsOnTheMap();

                String routeWord = GGUtil.getWordMeaning(getString(R.string.Route), getActivity());

                schoolBusRouteController.spearEvent(ReaxiumVoiceHelper.ROUTE_CHANGED, routeWord);

                // Reprocesses the last known position so the current stop and counters reflect the
                // moved stops right away.
                schoolBusRouteController.processNewLocation(busScreenHolder.getSchoolBusActualLocation());

                if (busScreenHolder.isASimulation()) {
                    loadANewRouteInRealTime();
                }
            } else {
                Log.i(TAG, "No es la misma ruta que se esta ejecutando en este momento, por lo tanto se descartan cambios que afecten la funcionalidad de la ruta actual");
            }
        });
    }

    /**
     * This method is in charge to get the perimeter points for any of the stops
     * provided when the method is called
     */
    public Map<Integer, List<ReaxiumLatLng>> getRadioMapOfTheStops(List<Stops> stopList) {

        // Generating some points around the stops to understand where to try to look for the users
        Map<Integer, List<ReaxiumLatLng>> circlesForStops = new HashMap<>();
        StopRatio stopsRadioByStopType;

        List<ReaxiumLatLng> perimeterPointsOfACircle;
        LatLng locationStopLatLng;
        // The first stop starts at 10 m; each later stop starts at the StopRatio radius, 5 m. A
        // school stop with a 300 m maximum and a 5 m step gets rings 10..300 (59 rings) if first,
        // or 5..300 (60 rings) later.
        int radioMeters = 10;
        for (Stops stop : stopList) {

            //The radio will have to vary depending on the kind of stop (simple and school stop)
            stopsRadioByStopType = getStopsRadioByStopType(stop.getStopTypeId());

            perimeterPointsOfACircle = new ArrayList<>();

            // Stop coordinates are parsed from strings and must be valid numbers or parsing
            // throws.
            locationStopLatLng = new LatLng(Double.parseDouble(stop.getStopLatitude()),
                    Double.parseDouble(stop.getStopLongitude()));

            while (radioMeters <= stopsRadioByStopType.getMaxRadioMeters()) {

                perimeterPointsOfACircle
                        .addAll(GGUtil.getThePerimeterPointsOfaCircle(stop, radioMeters,
                                stopsRadioByStopType.getAngleIteration(), locationStopLatLng));
                radioMeters += stopsRadioByStopType.getRadioMetersToSum();
            }
            circlesForStops.put(stop.getStopOrder(), perimeterPointsOfACircle);

            radioMeters = stopsRadioByStopType.getRadioMeters();
        }
        return circlesForStops;
    }

    /**
     * This method is in charge to return the ratio object according to the stop type
     */
    private StopRatio getStopsRadioByStopType(int stopTypeId) {
        // Every stop type uses a 5 m start, 5 m step and 15 degree angle step; only the maximum
        // radius differs by type.
        StopRatio stopRatio = new StopRatio();
        stopRatio.setRadioMetersToSum(5);
        stopRatio.setRadioMeters(5);
        stopRatio.setAngleIteration(15);
        stopRatio.setMaxRadioMeters(StopProximityCirclesCalculatorThread.DEFAULT_LARGEST_RATIO_METERS);

        if (StopTypeEnum.SCHOOL_TYPE.getId() == stopTypeId) {
            // School stops search up to 300 m; any other type uses the calculator thread's default
            // largest radius.
            stopRatio.setMaxRadioMeters(300);
        }
        return stopRatio;
    }

    @Override
    public void doAction(int originCode, AppBean data) {
        switch (originCode) {
            // Once the map reports it is loaded, the stop radius circles are drawn, and in
            // simulation the simulator starts, so it never runs before the map exists.
            case MapController.MAP_LOADED:
                mapController.loadStopRadioCircleOnTheMap(busScreenHolder);

                if (busScreenHolder.isASimulation()) {
                    runSimulation();
                }
                break;
        }
    }

    public MapController getMapController() {
        return mapController;
    }

    public AlarmController getAlarmController() {
        return alarmController;
    }

    public void endRoute() {
        // The device id must parse as a long, and an actual stop must already be set in the
        // holder.
        schoolBusRouteController.endARouteInTheServer(busScreenHolder.getTraceId(), Long.parseLong(GGUtil.getDeviceId(getContext())), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId());
        quitRouteAndGo();
    }

    public void interruptRoute() {
        schoolBusRouteController.interruptARouteInTheServer(busScreenHolder.getTraceId(), Long.parseLong(GGUtil.getDeviceId(getContext())), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId());
        quitRouteAndGo();
    }

    /**
     * Local teardown after the server call: it marks the route ended, resets the GPS lock, stops
     * scanners and both thread pools, deletes the route's bus status and tracker rows, clears
     * ROUTE_IN_PROGRESS and stops any simulation.
     */
    private void quitRouteAndGo() {
        routeEnded = true;
        blockGPSLocations = false;
        stopScanners();
        getRouteController().destroyThreadPool();
        getSchoolBusAccessController().destroyThreadPool();
        busStatusDAO.deleteRecordsOfTheRoute(busScreenHolder.getRouteSelected().getRouteId());
        schoolBusRouteController.deleteTrackerPositions();
        getSharedPreferences().removeValue("ROUTE_IN_PROGRESS");

        if (busScreenHolder.isASimulation()) {
            stopSimulation();
        }
        busScreenHolder.setASimulation(false);
        chronometer.stop();

        // Minutes and remaining seconds from the chronometer; 125000 ms gives 2 minutes and 125 -
        // 120 = 5 seconds, shown as "2 min:5 sec".
        int elapsedMillis = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());

        String elapsedTime = String.format("%d min:%d sec",
                TimeUnit.MILLISECONDS.toMinutes(elapsedMillis),
                TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));

        chronometer.setText(elapsedTime);
        // The elapsed text goes into the holder, which is handed whole to the route summary
        // fragment.
        busScreenHolder.setElapsedTime(chronometer.getText().toString());

        Bundle anArgs = new Bundle();
        // Adding a complex type object
        anArgs.putSerializable("BUS_SCREEN_HOLDER", busScreenHolder);

        ((SchoolBusActivity) requireActivity()).runMyFragment(new RouteSummaryFragment(), anArgs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "MONITOR onActivity Result being called resultCode: " + resultCode + " resultCode" + resultCode);
    }

    /**
     * Handles the status events and the scanned barcodes coming from the id barcode scanner
     */
    private OnScanEvent onBarcodeScannedEvent = (status, data) -> {

        // Scanner lifecycle: once open, it registers for scan events; scanned data becomes a
        // barcode access attempt; after a reset, reading starts again.
        switch (status) {
            case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON:
                GGUtil.showAShortToast(getActivity(), "The scanner failed opening");
                break;
            case ScannerEvents.SCANNER_IS_OPEN:
                idBarcodeScannerController.getScannerAPI().registerForScanEvents();
                break;
            case ScannerEvents.NEW_DATA_SCANNED:
                schoolBusAccessController.executeUserAccessByBarcode(data, busScreenHolder);
                break;
            case ScannerEvents.SCAN_STOPPED_FOR_REINITIALIZATION:
                Log.i(TAG, "Starting barcode reading again after a reset");
                idBarcodeScannerController.getScannerAPI().startReading();
                break;
        }
    };

    public SchoolBusRouteController getRouteController() {
        return schoolBusRouteController;
    }

    public SchoolBusAccessController getSchoolBusAccessController() {
        return schoolBusAccessController;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Marks that the coming onResume follows an NFC intent so it does not reload the route,
        // then passes the intent to the access controller.
        onResumeCalledAfterScanner = true;
        schoolBusAccessController.onNFCIntent(intent);
    }

    @Override
    protected void initValues() {
    }

    @Override
    public void clearAllViewComponents() {
    }

    /**
     * Keeps the first five characters of the stop time, such as "07:45" from "07:45:00"; a shorter
     * string throws StringIndexOutOfBoundsException.
     */
    private String formatTime(String time) {
        return time.substring(0, 5);
    }

    /**
     * Receives the result of StopProximityCirclesCalculatorThread: execute stores its perimeter
     * point map in the holder, and errorRoutine shows the message as a short toast.
     */
    private class BusScreenThreadHelper extends JobActivityHandler {

        @Override
        protected void execute(AppBean appBean) {

            BusScreenBeanHelper busScreenBeanHelper = (BusScreenBeanHelper) appBean;
            Map<Integer, List<ReaxiumLatLng>> radioMap = busScreenBeanHelper.getPerimeterPointMap();
            busScreenHolder.setStopsRadioMap(radioMap);
        }

        @Override
        protected void errorRoutine(String errorMessage) {
            GGUtil.showAShortToast(SchoolBusScreenFragment.this.getActivity(), errorMessage);
        }
    }
}
