package braverix.reaxium_access_control.modules.schoolbus.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.handlers.ReaxiumVoiceHelper;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.WarningAccessPlayerSingleton;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.BusScreenMultipleRouteBeanHelper;
import braverix.reaxium_access_control.model.BusStatus;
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
import braverix.reaxium_access_control.modules.admin.threads.StopProximityCirclesCalculatorThreadMultipleRoute;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.NavigationPanelView;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.controller.AlarmMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.controller.IdBarcodeScannerController;
import braverix.reaxium_access_control.modules.schoolbus.controller.MapMultipleRunController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenSkipConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.OnMultipleRouteOptionsPanelDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.PassengersDialogMultipleRoute;
import braverix.reaxium_access_control.modules.schoolbus.dialog.SearchPassengersDialogMultipleRoute;
import braverix.reaxium_access_control.modules.schoolbus.globals.RoutingGlobals;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.schoolbus.model.RoutePanelViewHolder;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;
import braverix.reaxium_access_control.modules.turnbyturn.listeners.OnTurnByTurnViewEvent;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Fragmento principal para la pantalla de conducción del autobús escolar (School Bus Screen).
 * <p>
 * Gestiona el mapa, accesos RFID, contadores, y navegación.
 * </p>
 *
 * Esta pantalla coordina los elementos principales de la interfaz de usuario del
 * sistema school bus, incluyendo:
 * <ul>
 *   <li>Inicialización de controladores (mapa, acceso, alarmas, rutas)</li>
 *   <li>Lectura RFID y códigos de barras</li>
 *   <li>Actualización de contadores de pasajeros a bordo</li>
 *   <li>Simulación y manejo de GPS</li>
 *   <li>Gestión de navegación giro a giro</li>
 * </ul>
 *
 * Utiliza múltiples controladores especializados.
 */
public class SchoolMultipleRunsBusScreenFragment extends BaseMainFragment implements OnServiceResponse {

    /**
     * Barra amarilla con la información de la parada
     */
    private LinearLayout barYellowStopInformation;

    /**
     * Interface de usuario con información sobre la parada actual
     */
    private TextView stopInfo;

    private boolean navigationVoiceAvailable;

    /**
     * Controlador del mapa del viaje.
     */
    private MapMultipleRunController mapController;

    /**
     * Controlador de las validaciones de acceso del autobús
     */
    private SchoolBusAccessMultipleRouteController schoolBusAccessController;

    /**
     * Controlador de las rutas del autobús y la navegación
     */
    private SchoolBusMultipleRouteController schoolBusMultipleRouteController;

    private FullScreenSkipConfirmationDialog fullScreenConfirmationDialog;

    /**
     * Controller de la alarma del autobus
     */
    private AlarmMultipleRouteController alarmController;

    /**
     * Manejador que recibe el resultado del cálculo de los radios de las paradas
     */
    private BusScreenThreadHelper busScreenThreadHelper;

    /**
     * El fragmento del mapa
     */
    private SupportMapFragment mapFragment;

    /**
     * Vista con la informacion de la ruta a ejecutar por el bus
     */
    private TextView routeInfo;

    /**
     * El contenedor de la informacion de los pasajeros en la parada siguiente
     */
    private RelativeLayout studentsOnTheNextStopContainer;

    /**
     * Acceso a las operaciones con la tabla de users en la BD local
     */
    private ReaxiumUsersDAO reaxiumUsersDAO;

    /**
     * Acceso a las operaciones con la tabla de estado del autobus en la BD local
     */
    private BusStatusDAO busStatusDAO;

    /**
     * Controlador de la ubicacion basica del usuario
     */
    private DeviceLocationController deviceLocationController;

    /**
     * Vista con el chronometer para medir el tiempo de una ruta
     */
    protected Chronometer chronometer;

    /**
     * Imagen del logo de la compañía
     */
    private ImageView businessLogo;

    /**
     * Hilo para simular una ruta con datos mockeados
     */
    private RouteSimulatorThread routeSimulatorThread;

    /**
     * Controlador del escáner de códigos de barras de los carnets
     */
    private IdBarcodeScannerController studentIdBarcodeScannerController;

    /**
     * Indica si onResume se llama después de interceptar una lectura del escáner en onNewIntent,
     * en cuyo caso no se vuelve a cargar la ruta
     */
    private boolean onResumeCalledAfterScanner = false;

    /**
     * Panel completo para mostrar la ventana de
     * información sobre la ruta y las instrucciones
     * de navegación
     */
    private NavigationPanelView navigationPanelView;

    /**
     * Barra que contiene información del número de pasajeros en el autobus
     */
    private LinearLayout studentsOnBoardContainer;

    /**
     * Botón utilizado para abrir los options disponibles sobre la ruta
     */
    private LinearLayout optionsPanelButton;

    /**
     * Campo de texto con la cantidad de pasajeros de la parada siguiente que se subiran el bus
     */
    private TextView studentsGettingIN;

    /**
     * Campo de texto con la cantidad de pasajeros de la parada siguiente que bajaran del bus
     */
    private TextView studentsGettingOUT;

    /**
     * Popup de las opciones principales de la ruta
     */
    private OnMultipleRouteOptionsPanelDialog onRouteOptionsPanelDialog;

    /**
     * Indicador visual del estado del cambio del bloqueo de la localizacion por GPS
     */
    private ImageView gpsAvailable;

    private ImageLoader mImageLoader;
    private Bundle savedInstanceState;
    private LinearLayout endRouteContainer;
    /**
     * Bandera para saber cuando fue terminada una ruta
     */
    private static boolean routeEnded = false;

    /**
     * Bandera para validar si la ubicacion se bloqueo para no dar
     * ubicaciones desde el mapa
     */
    public static boolean blockGPSLocations = false;

    /**
     * Contenedor del mapa principal
     */
    private RelativeLayout mapContainer;

    /**
     * Indicador visual del estudiante que debe salir en la siguiente parada
     */
    private ImageView dropOffIndicatorImage;

    /**
     * Indicador visual del estudiante que debe ser recogido en la siguiente parada
     */
    private ImageView pickUpIndicatorImage;
    private Button mockRFID;
    private List<String> rfidsMock;

    private RoutePanelViewHolder routePanelViewHolder;

    /**
     * Bound to the main looper, so each case touches views and scanners on the UI thread. msg.obj
     * is cast to AppBean before the switch, so senders must pass an AppBean or null; unknown codes
     * are ignored.
     */
    private Handler processUiCommunicationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AppBean data = ((AppBean) msg.obj);
            switch (msg.what) {

                case RoutingGlobals.REFRESH_COUNTERS_EVENT:
                    SchoolMultipleRunsBusScreenFragment.this.refreshCountersForNextStop();
                    break;
                case RoutingGlobals.SHOW_PASSENGERS_OF_THE_STOP:
                    // Shows the stop's passenger dialog, then resumes barcode reading.
                    getRouteController().showPassengersDialogRelatedToTheStop();
                    studentIdBarcodeScannerController.getScannerAPI().startReading();
                    break;
                case RoutingGlobals.LEFT_STOP_NOTIFICATION:
                    studentIdBarcodeScannerController.getScannerAPI().stopReading();
                    break;
            }
        }
    };
    private LinearLayout searchContainer;
    private RelativeLayout gpsSwitch;
    private TextView studentsOnBoardInput;
    private BusScreenMultiRouteHolder busScreenMultiRouteHolder;
    private ImageView iconConnection;
    private TextView connectionStatus;
    /**
     * Result codes: 1 registers for scan events, 2 carries a scanned value to validate access, 3
     * restarts reading after a reset, -1 reports that the scanner failed to open. Any other code
     * is ignored.
     */
    private OnScanEvent onBarcodeScannedEvent = (resultCode, value) -> {
        switch (resultCode) {
            case ScannerEvents.SCANNER_IS_OPEN:
                studentIdBarcodeScannerController.getScannerAPI().registerForScanEvents();
                break;
            case ScannerEvents.NEW_DATA_SCANNED:
                schoolBusAccessController.executeUserAccessByBarcode(value, busScreenMultiRouteHolder);
                break;
            case ScannerEvents.SCAN_STOPPED_FOR_REINITIALIZATION:
                Log.i(TAG, "Starting barcode reading again after a reset");
                studentIdBarcodeScannerController.getScannerAPI().startReading();
                break;
            case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON:
                GGUtil.showAShortToast(getActivity(), "The scanner failed opening");
                break;
        }
    };

    /**
     * @return {@link IdBarcodeScannerController}
     */
    public IdBarcodeScannerController getStudentIdBarcodeScannerController() {
        return studentIdBarcodeScannerController;
    }

    @Override
    public String getMyTag() {
        return SchoolMultipleRunsBusScreenFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.school_bus_screen_title;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.school_bus_app_fragment;
    }

    @Override
    public Boolean onBackPressed() {
        // Back ends the route through the route controller and is always consumed.
        schoolBusMultipleRouteController.endTheRoute();
        return Boolean.TRUE;
    }

    @Override
    protected void initValues() {
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected void setViews(View row) {
        // Builds the controllers and the holder first; the route title below reads the holder.
        initOnCreate();

        ((SchoolBusActivity) getActivity()).hideBackButton();

        ((SchoolBusActivity) getActivity()).setFragmentInTheScreen(this);

        // routeEnded is static, so a new screen clears the value left by a previously ended route.
        routeEnded = false;

        FragmentManager fm = getChildFragmentManager();

        mapController = new MapMultipleRunController(getActivity(), this);

        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        routeInfo = row.findViewById(R.id.routeInformation);
        stopInfo = row.findViewById(R.id.stopInformation);
        chronometer = row.findViewById(R.id.chronometer);
        studentsGettingIN = row.findViewById(R.id.studentsGettingIN);
        studentsGettingOUT = row.findViewById(R.id.studentsGettingOut);
        studentsOnBoardContainer = row.findViewById(R.id.students_on_board_container);
        optionsPanelButton = row.findViewById(R.id.optionsPanelButton);

        studentsOnTheNextStopContainer = row.findViewById(R.id.studentsOnTheNextStopContainer);
        studentsOnBoardInput = row.findViewById(R.id.studentsInCount);
        gpsSwitch = row.findViewById(R.id.gpsSwicht);
        gpsAvailable = row.findViewById(R.id.gpsAvailable);
        String routeTitle = buildRouteTitleFromRouteList();
        routeInfo.setText(routeTitle);

        searchContainer = row.findViewById(R.id.searchContainer);

        businessLogo = row.findViewById(R.id.business_logo);
        endRouteContainer = row.findViewById(R.id.endRouteContainer);
        mapContainer = row.findViewById(R.id.mapContainer);

        dropOffIndicatorImage = row.findViewById(R.id.dropDownIndicator);
        pickUpIndicatorImage = row.findViewById(R.id.pickUpIndicator);
        mockRFID = row.findViewById(R.id.mockRFID);
        iconConnection = row.findViewById(R.id.connectionIcon);
        connectionStatus = row.findViewById(R.id.connectionStatus);
        barYellowStopInformation = row.findViewById(R.id.barYellowStopInformation);

        mImageLoader = MySingletonUtil.getInstance(getActivity()).getImageLoader();
        routePanelViewHolder = new RoutePanelViewHolder();



        navigationPanelView = new NavigationPanelView(getActivity(), row, new OnTurnByTurnViewEvent() {
            @Override
            public void turnByTurnActivated() {

            }

            @Override
            public void turnByTurnDeactivated() {

            }
        });
    }

    /***
     * Construye el titulo con los numeros de las rutas seleccionadas, separados por " - "
     */
    private String buildRouteTitleFromRouteList() {
        // Example: route numbers 12 and 7A give "12 - 7A". No separator follows the last number,
        // and an empty selection gives an empty title.
        StringBuilder title = new StringBuilder();
        List<Routes> routeSelected = busScreenMultiRouteHolder.getRouteSelected();
        int routeSize = routeSelected.size();
        for (int i = 0; i < routeSize; i++) {
            Routes routes = routeSelected.get(i);
            title.append(routes.getRouteNumber());
            if (i < routeSize - 1) {
                title.append(" - ");
            }
        }
        return title.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());

        // The observer is bound to the view lifecycle, so updates stop when the view is destroyed.
        connectionLiveData.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                // Connection types other than 1 and 2 leave the icon unchanged. Offline shows the
                // Wi-Fi-off icon with red text.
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
        mockRFID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The RFID list is loaded from the database once and reused while it is non-empty.
                if (rfidsMock == null || rfidsMock.isEmpty()) {
                    rfidsMock = reaxiumUsersDAO.getAllRFIDonderControl();
                }

                Random random = new Random();
                String usersRFID = rfidsMock.get(random.nextInt(rfidsMock.size()));
                SecurityObject securityObject = new SecurityObject();
                securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
                securityObject.setCardId(Long.parseLong(usersRFID));

            }
        });


        mapFragment.getMapAsync(googleMap -> {
            mapController.configureMap(googleMap, busScreenMultiRouteHolder, this);
        });

        optionsPanelButton.setOnClickListener(view -> {
            onRouteOptionsPanelDialog = new OnMultipleRouteOptionsPanelDialog(
                    getActivity(),
                    android.R.style.Theme_NoTitleBar_Fullscreen,
                    busScreenMultiRouteHolder,
                    getAlarmController(),
                    getSharedPreferences(),
                    schoolBusAccessController,
                    (dialogInterface, i) -> {

                        if (i == Dialog.BUTTON_NEGATIVE) {
                            dialogInterface.dismiss();
                        }
                    },
                    schoolBusMultipleRouteController,
                    SchoolMultipleRunsBusScreenFragment.this);

            onRouteOptionsPanelDialog.setViewDetails(busScreenMultiRouteHolder.getActionDialogViewDetails());
            onRouteOptionsPanelDialog.show();

        });

        searchContainer.setOnClickListener(view -> {
            SearchPassengersDialogMultipleRoute searchPassengersDialogMultipleRoute = new SearchPassengersDialogMultipleRoute(getActivity(), null);
            searchPassengersDialogMultipleRoute.setPassengerDialogTitle("RIDERS REGISTERED");
            searchPassengersDialogMultipleRoute.setDialogControllers(schoolBusAccessController, busScreenMultiRouteHolder);
            searchPassengersDialogMultipleRoute.setPassengersQuery("getAllPassengers");
            searchPassengersDialogMultipleRoute.setCloseProtection(true);
            searchPassengersDialogMultipleRoute.setRefreshProtection(true);
            searchPassengersDialogMultipleRoute.show();
        });

        endRouteContainer.setOnClickListener(view -> {

            if (!"0".equals(studentsOnBoardInput.getText())) {
                WarningAccessPlayerSingleton.getInstance(getContext()).initRingTone();
            }

            schoolBusMultipleRouteController.endTheRoute();
        });

        studentsOnBoardContainer.setOnClickListener(view -> {
            PassengersDialogMultipleRoute passengersDialog = new PassengersDialogMultipleRoute(getActivity(), null);
            passengersDialog.setStudentsOnBoardDialog(true);
            passengersDialog.setPassengerDialogTitle(getContext().getString(R.string.passengers_on_board));
            passengersDialog.setPassengersQuery("getAllPassengersOnTheBusMultipleRun");
            // The dialog is tied to the route of the nearest stop, so getActualStopByDistance must
            // be non-null when this is tapped.
            passengersDialog.setDialogControllers(schoolBusAccessController, busScreenMultiRouteHolder, busScreenMultiRouteHolder.getActualStopByDistance().getRouteId());
            passengersDialog.setViewDetails(busScreenMultiRouteHolder.getActionDialogViewDetails());
            passengersDialog.show();
        });

        studentsOnTheNextStopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolBusMultipleRouteController.showPassengersDialogRelatedToTheStop();
            }
        });

        businessLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself on the first layout pass. The map area's screen
                // position and measured size are captured once, after measurement, and dialogs
                // later read them from the holder.
                mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewDetails vd = new ViewDetails();

                final int[] location = new int[2];
                mapContainer.getLocationOnScreen(location);

                vd.setCoordinate_x(location[0]);

                vd.setCoordinate_y(location[1]);

                vd.setHeight(mapContainer.getMeasuredHeight());

                vd.setWidth(mapContainer.getMeasuredWidth());

                busScreenMultiRouteHolder.setActionDialogViewDetails(vd);
            }
        });

        // The GPS lock switch is shown only for simulations.
        if (!busScreenMultiRouteHolder.isASimulation()) {
            gpsSwitch.setVisibility(View.GONE);
        } else {
            gpsSwitch.setVisibility(View.VISIBLE);
        }

        gpsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap navigationImage = null;
                // blockGPSLocations is static, so the toggle is shared by every instance. It holds
                // until toggled again or until quitRouteAndGo clears it; the black icon marks the
                // locked state.
                if (blockGPSLocations) {
                    blockGPSLocations = false;
                    navigationImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation);
                } else {
                    blockGPSLocations = true;
                    navigationImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.navigation_black);
                }
                gpsAvailable.setImageBitmap(navigationImage);

            }
        });

        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

    }

    @Override
    public void onResume() {
        super.onResume();

        //Se valida si la ruta del bus no ha terminado
        if (!routeEnded) {

            //Si el onResume fue llamado después de haber interceptado un barcode o un RFID, no se recarga la ruta
            if (!onResumeCalledAfterScanner) {
                GGUtil.launchAndroidLocationSubscriptionService(getActivity());
                // The holder must exist and the alarm cache must be refreshed before the route
                // controller loads the route from it.
                getFromSavedBundleAndSetTheEnvironment();

                schoolBusMultipleRouteController.loadRouteOnMemoryAndScreen(busScreenMultiRouteHolder);
            }

            // onStop marks the scanners disabled, so they are set up again on every resume that
            // follows a stop.
            if (!busScreenMultiRouteHolder.isScannersEnabled()) {
                initScanners();
            }

        } else {
            // The same driver is passed to a new SchoolBusActivity, and the current activity is
            // finished so this ended screen is not shown again.
            Bundle goToChoseRouteBundle = new Bundle();
            goToChoseRouteBundle.putSerializable("USER_VALUE", busScreenMultiRouteHolder.getDriver());
            GGUtil.goToScreen(getContext(), goToChoseRouteBundle, SchoolBusActivity.class);
            requireActivity().finish();
        }
        // Cleared on every resume, so only the single resume right after onNewIntent skips the
        // reload.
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
        stopScanners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The holder is stored under BUS_SCREEN_HOLDER, the key
        // getFromSavedBundleAndSetTheEnvironment reads. super is called only with a non-null
        // bundle.
        if (outState != null) {
            cleanUpScreenDataHolder();
            outState.putSerializable("BUS_SCREEN_HOLDER", busScreenMultiRouteHolder);
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * These fields are cleared on the live holder, not on a copy. The running screen also loses
     * them after a state save until they are set again, and the saved holder carries none of them.
     */
    private void cleanUpScreenDataHolder() {
        busScreenMultiRouteHolder.setTurnByTurnJsonObject(null);
        busScreenMultiRouteHolder.setRoutePolyLines(null);
        busScreenMultiRouteHolder.setDriverRoutePositionToTheCurrentNextStop(null);
        busScreenMultiRouteHolder.setBusStatus(null);
        busScreenMultiRouteHolder.setTraceId(null);
        busScreenMultiRouteHolder.setActualStop(null);
        busScreenMultiRouteHolder.setActualStopByDistance(null);
        busScreenMultiRouteHolder.setSchoolBusActualLocation(null);
        busScreenMultiRouteHolder.setStopsRadioMap(null);
    }

    /**
     * Guarda el bundle restaurado para usarlo cuando se reanude la pantalla
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onViewStateRestored(savedInstanceState);
    }

    private void getFromBundleAndSetTheEnvironment() {
        busScreenMultiRouteHolder = new BusScreenMultiRouteHolder();
        busScreenMultiRouteHolder.setDriver((User) getArguments().getSerializable("USER_VALUE"));
        busScreenMultiRouteHolder.setRouteSelected((List<Routes>) getArguments().getSerializable("ROUTE"));
        busScreenMultiRouteHolder.setSchoolBusActualLocation(schoolBusMultipleRouteController.getLastDeviceLocationOnDataBase());

        // The in-progress route ids are saved only on API 24 and later, where streams are
        // available; on older devices the key is not written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<Long> routesSelectedId = busScreenMultiRouteHolder.getRouteSelected().stream().map(Routes::getRouteId).collect(Collectors.toList());
            getSharedPreferences().saveLongList("ROUTE_MULTIPLE_IN_PROGRESS", routesSelectedId);
        }

        // SIMULATION defaults to false when the argument is missing.
        try {
            busScreenMultiRouteHolder.setASimulation(
                    getArguments().getBoolean("SIMULATION", false));
        } catch (Exception e) {
        }
    }

    private void getFromSavedBundleAndSetTheEnvironment() {
        if (busScreenMultiRouteHolder == null) {
            // Only reached when no holder exists. Then savedInstanceState must be non-null and
            // hold BUS_SCREEN_HOLDER, since both the bundle and the restored holder are
            // dereferenced. Only the location is set again after restoring.
            busScreenMultiRouteHolder = (BusScreenMultiRouteHolder) savedInstanceState.getSerializable("BUS_SCREEN_HOLDER");
            busScreenMultiRouteHolder.setSchoolBusActualLocation(schoolBusMultipleRouteController.getLastDeviceLocationOnDataBase());
        }
        // The alarm cache is refreshed on every full resume, whether the holder was just restored
        // or already present.
        alarmController.refreshCache(busScreenMultiRouteHolder);
    }

    /**
     * Order matters. The controllers must exist before the bundle is read, because the holder's
     * first location comes from the route controller. The radius calculation needs the selected
     * routes already in the holder.
     */
    private void initOnCreate() {

        initTheScreenControllers();
        getFromBundleAndSetTheEnvironment();
        runStopRadioCalculation();
    }

    /**
     * Inicializa los controladores asociados con esta pantalla:
     * - Controlador de acceso escolar
     * - Controlador multi-ruta
     * - Controlador de mapa
     * - Controlador de alarmas
     * - DAOs y controladores de ubicación
     * - Controlador de escáner de ID
     */
    private void initTheScreenControllers() {
        schoolBusAccessController = new SchoolBusAccessMultipleRouteController(getContext(), this);
        schoolBusMultipleRouteController = new SchoolBusMultipleRouteController(getActivity(), this, schoolBusAccessController, processUiCommunicationHandler);
        mapController = new MapMultipleRunController(getActivity(), this);
        alarmController = new AlarmMultipleRouteController(getActivity(), this);
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getActivity());
        busStatusDAO = BusStatusDAO.getInstance(getActivity());
        deviceLocationController = new DeviceLocationController(getActivity());
        studentIdBarcodeScannerController = new IdBarcodeScannerController(getActivity(), onBarcodeScannedEvent);
    }

    /**
     * Inicializa los escáneres (RFID y código de barras)
     */
    public void initScanners() {
        schoolBusAccessController.initScanners(busScreenMultiRouteHolder);
        studentIdBarcodeScannerController.getScannerAPI().initializeForContinuousReading();
        // The flag is set only after both scanners are started; stopScanners clears it, and
        // onResume checks it.
        busScreenMultiRouteHolder.setScannersEnabled(true);
    }

    public void stopScanners() {
        schoolBusAccessController.stopScanners();
        studentIdBarcodeScannerController.getScannerAPI().stopScanner();
        busScreenMultiRouteHolder.setScannersEnabled(false);
    }

    /**
     * Refresca el contador de pasajeros a bordo
     *
     * @param count -> Nuevo contador de pasajeros
     */
    public void refreshTheUsersOnBoardCounter(final int count) {
        // Posted to the UI thread so background callers can update the counter.
        requireActivity().runOnUiThread(() -> studentsOnBoardInput.setText("" + count));
    }

    /**
     * Guarda el contador de estudiantes anónimos y refresca el contador de pasajeros a bordo
     *
     * @param anonymousAccessCounter -> Nuevo contador de estudiantes anónimos
     */
    public void refreshTheAnonymusStudentCounter(int anonymousAccessCounter) {
        // The counter shows the stored user count for the route of the nearest stop, not the
        // anonymous count passed in; getActualStopByDistance must be non-null.
        BusStatus busStatus = busStatusDAO.getBusStatus(busScreenMultiRouteHolder.getActualStopByDistance().getRouteId());
        busScreenMultiRouteHolder.setAnonymousStudentCount(anonymousAccessCounter);

        ((Activity) requireContext()).runOnUiThread(() -> studentsOnBoardInput.setText("" + busStatus.getUserCount()));
    }

    /**
     * Refresca el contador de usuarios que suben y bajan en el proximo stop
     */
    public void refreshUsersAtTheNextStopCounter(Stops nextStop) {
        nextStop.isFarFromTheDevice().booleanValue();
        // Counts are recalculated only while the bus is at the stop; otherwise the panel keeps the
        // last values.
        if (nextStop.isOnTheStop()) {
            int studentsGettingIN = 0;
            int studentsGettingOUT = 0;

            // En las paradas de tipo 1 y 2 se suman los pasajeros de todas las rutas seleccionadas
            if (nextStop.getStopTypeId() == 2 || nextStop.getStopTypeId() == 1) {
                // Each selected route is queried separately with the same trace id and the results
                // are added, e.g. 3 boarding on one route and 2 on another show 5.
                List<Routes> routeSelectedByTheDriver = busScreenMultiRouteHolder.getRouteSelected();
                for (Routes routeSelected : routeSelectedByTheDriver) {
                    Long routeIdToConsult = routeSelected.getRouteId();

                    int gettingIn = reaxiumUsersDAO.getCountOfPassengersGettingIN(nextStop.getStopId().intValue(), routeIdToConsult.intValue(), busScreenMultiRouteHolder.getTraceId());
                    int gettingOut = reaxiumUsersDAO.getCountOfPassengersGettingOUT(nextStop.getStopId().intValue(), routeIdToConsult.intValue(), busScreenMultiRouteHolder.getTraceId());
                    studentsGettingIN += gettingIn;
                    studentsGettingOUT += gettingOut;

                }
            } else {
                // Other stop types count only the route the stop was stamped with in
                // runStopRadioCalculation.
                Long routeIdToConsult = nextStop.getRouteId();
                studentsGettingIN = reaxiumUsersDAO.getCountOfPassengersGettingIN(nextStop.getStopId().intValue(), routeIdToConsult.intValue(), busScreenMultiRouteHolder.getTraceId());
                studentsGettingOUT = reaxiumUsersDAO.getCountOfPassengersGettingOUT(nextStop.getStopId().intValue(), routeIdToConsult.intValue(), busScreenMultiRouteHolder.getTraceId());
            }

            // Stored in routePanelViewHolder so refreshCountersForNextStop can read them later on
            // the main thread.
            routePanelViewHolder.setStudentsGettingIN(studentsGettingIN);
            routePanelViewHolder.setStudentsGettingOUT(studentsGettingOUT);
            routePanelViewHolder.setStopToDisplay(nextStop);

            // The DAO queries run on the caller's thread. The text views are updated on the main
            // thread, through the handler case that calls refreshCountersForNextStop.
            processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(
                    RoutingGlobals.REFRESH_COUNTERS_EVENT, new AppBean()));
        }
    }

    /**
     * Metodo que mantiene refrescada la informacion referente al proximo stop
     */
    public void refreshCountersForNextStop() {
        studentsGettingIN.setText("" + routePanelViewHolder.getStudentsGettingIN());
        studentsGettingOUT.setText("" + routePanelViewHolder.getStudentsGettingOUT());
    }

    /**
     * Hilo para calcular los radios de los stops.
     */
    private void runStopRadioCalculation() {
        busScreenThreadHelper = new BusScreenThreadHelper();

        List<Routes> routes = busScreenMultiRouteHolder.getRouteSelected();
        List<Stops> allStops = new ArrayList<>();
        for (Routes route : routes) {
            List<Stops> routeStops = route.getStops();
            for (Stops stop : routeStops) {
                // Each stop object of the selected routes is stamped in place with its route's id.
                // Later per-route lookups, such as the next-stop passenger counts, read this id
                // from the stop.
                stop.setRouteId(route.getRouteId());
                allStops.add(stop);
            }
        }

        // The radius calculation runs on its own thread. Its result arrives in
        // BusScreenThreadHelper.execute, which replaces the holder's stops radio map.
        StopProximityCirclesCalculatorThreadMultipleRoute threadStopCalculation = new StopProximityCirclesCalculatorThreadMultipleRoute(busScreenThreadHelper, getActivity(), allStops);
        threadStopCalculation.start();
    }

    /**
     * Actualiza la ubicación propia en el mapa y procesa la nueva posición
     *
     * @param locationObject Nueva ubicación del dispositivo
     */
    public void updateMyPosition(final LocationObject locationObject) {
        // Posted to the UI thread so this can be called from any thread; handleNewPositions then
        // runs on the UI thread.
        requireActivity().runOnUiThread(() -> {
            // Primero verificar si el GPS automático está bloqueado y la ubicación proviene del GPS automático
            if (!isTheAutomaticGPSLockedByAdministrator(locationObject)) {
                // Procesar la ubicación solo si no está bloqueada
                if (busScreenMultiRouteHolder != null && busScreenMultiRouteHolder.isASimulation()) {
                    // In a simulation, only simulated or MANUAL_GPS locations move the bus and
                    // real device fixes are ignored. Outside a simulation, every location that
                    // passes the lock check is handled.
                    if (locationObject.isASimulatedLocation() || "MANUAL_GPS".equals(locationObject.getProveedor())) {
                        schoolBusMultipleRouteController.handleNewPositions(locationObject);
                    }
                } else {
                    schoolBusMultipleRouteController.handleNewPositions(locationObject);
                }
            }
        });
    }

    /**
     * Verifica si debe bloquearse el GPS automático basado en el estado de bloqueo y el tipo de proveedor
     *
     * @param locationObject Objeto de ubicación a verificar
     * @return true si el GPS automático está bloqueado y la ubicación debe ser ignorada
     */
    private boolean isTheAutomaticGPSLockedByAdministrator(LocationObject locationObject) {
        boolean isGPSLocked = false;
        // Verificar si estamos en modo simulación y si el GPS automático está bloqueado
        if (busScreenMultiRouteHolder != null &&
                busScreenMultiRouteHolder.isASimulation() &&
                blockGPSLocations &&
                !"MANUAL_GPS".equals(locationObject.getProveedor())) {
            isGPSLocked = true;
        }

        return isGPSLocked;
    }


    /**
     * Actualiza completamente la ruta en tiempo real, reemplazando la versión
     * anterior con la nueva. Este método se ejecuta cuando hay un cambio en la
     * ruta que requiere una reconfiguración completa del mapa y la navegación.
     *
     * @param newRouteVersion nueva version de la ruta
     */
    public void updateTheRouteInRealTime(final Routes newRouteVersion) {
        getActivity().runOnUiThread(() -> {
            Log.i(TAG, "llega una nueva version de ruta al sistema");

            for (Routes route : busScreenMultiRouteHolder.getRouteSelected()) {
                if (!Objects.equals(newRouteVersion.getRouteId(), route.getRouteId())) {
                    Log.i(TAG, "No es la misma ruta que se esta ejecutando en este momento, por lo tanto se descartan cambios que afecten la funcionalidad de la ruta actual");
                    continue;
                }

                Log.i(TAG, "Es la misma ruta que se esta ejecutando en este momento, se refrescara la pantalla con la nueva ubicacion de las paradas");

                // A running simulation is stopped before the stops change, and it is not restarted
                // here.
                if (busScreenMultiRouteHolder.isASimulation()) {
                    stopSimulation();
                }

                // Organizar los stops y actualizar referencias
                Collections.sort(newRouteVersion.getStops());
                for (Stops stop : newRouteVersion.getStops()) {
                    stop.setRouteId(route.getRouteId());
                }
                route.getStops().clear();
                route.getStops().addAll(newRouteVersion.getStops());

                mapController.refreshCache(busScreenMultiRouteHolder);

                Map<Integer, List<ReaxiumLatLng>> radioMapOfTheStops = getRadioMapOfTheStops(busScreenMultiRouteHolder.getAllStops());

                // Actualizar mapa de perímetros
                busScreenMultiRouteHolder.setStopsRadioMap(radioMapOfTheStops);
                // The perimeter map is rebuilt for all stops before the stops are redrawn, so the
                // map shows the new circles.
                mapController.refreshStopsOnTheMap();

                String routeWord = GGUtil.getWordMeaning(
                        getString(R.string.Route), getActivity());

                // Notificar al usuario sobre el cambio
                schoolBusMultipleRouteController.spearEvent(
                        ReaxiumVoiceHelper.ROUTE_CHANGED, routeWord);

                // Procesar de nuevo la ubicación actual con la nueva ruta
                schoolBusMultipleRouteController.processNewLocation(busScreenMultiRouteHolder.getSchoolBusActualLocation());


            }
        });
    }

    /**
     * Genera mapa con los puntos perimetrales para cada parada de la ruta,
     * construyendo circulos de radio creciente alrededor de cada parada
     *
     * @param stops
     * @return un mapa con los puntos perimetrales para cada una de las parada
     */
    public Map<Integer, List<ReaxiumLatLng>> getRadioMapOfTheStops(List<Stops> stops) {

        Map<Integer, List<ReaxiumLatLng>> result = new HashMap<>();

        StopRatio stopRatio = null;

        // The first stop's rings start at 10 m. Every later stop starts at the previous stop's
        // radioMeters, which is always 5, so only the first stop in the list skips the 5 m ring.
        int newStartRadio = 10;

        for (Stops stop : stops) {
            stopRatio = getStopsRadioByStopType(stop.getStopTypeId());

            List<ReaxiumLatLng> perimeterPoints = new ArrayList<>();

            LatLng center = new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude()));

            // Rings run from the start radius up to and including the maximum, in radioMetersToSum
            // steps. For example, the first regular stop gets 10, 15, ..., 150 m (29 rings), a
            // later regular stop gets 5..150 m (30 rings), and a later school stop gets 5..300 m
            // (60 rings).
            for (int i = newStartRadio; i <= stopRatio.getMaxRadioMeters(); i += stopRatio.getRadioMetersToSum()) {
                List<ReaxiumLatLng> perimeterCirclePoints = GGUtil.getThePerimeterPointsOfaCircle(stop, i, stopRatio.getAngleIteration(), center);
                perimeterPoints.addAll(perimeterCirclePoints);
            }

            // Points are keyed by stop id, so stops of different selected routes that share an
            // order each keep their own points.
            result.put(stop.getStopId().intValue(), perimeterPoints);

            // Only the first iteration uses the initial 10; this sets the start radius for every
            // stop that follows.
            newStartRadio = stopRatio.getRadioMeters();
        }

        return result;
    }


    /**
     * Obtiene la configuración de radio para un tipo de parada específico
     *
     * @param stopTypeId ID del tipo de parada
     * @return Configuración de radio para el tipo de parada
     */
    private StopRatio getStopsRadioByStopType(int stopTypeId) {
        StopRatio stopRatio = new StopRatio();


        // Defaults for every stop type: rings every 5 m, an angle step of 15, up to 150 m. Only a
        // school stop extends to 300 m.
        stopRatio.setRadioMetersToSum(5);
        stopRatio.setRadioMeters(5);
        stopRatio.setAngleIteration(15);
        stopRatio.setMaxRadioMeters(StopProximityCirclesCalculatorThreadMultipleRoute.DEFAULT_LARGEST_RATIO_METERS);

        if (StopTypeEnum.SCHOOL_TYPE.getId() == stopTypeId) {
            stopRatio.setMaxRadioMeters(300);
        }

        return stopRatio;
    }

    /**
     * Maneja acciones genéricas como respuesta a eventos
     *
     * @param appAction Código de acción
     * @param data      Datos asociados al evento
     */
    @Override
    public void doAction(int appAction, AppBean data) {

        switch (appAction) {
            case MapMultipleRunController.MAP_LOADED:
                // The simulation starts only after the stop circles are drawn.
                mapController.loadStopRadioCircleOnTheMapForMultipleRuns(busScreenMultiRouteHolder);
                if (busScreenMultiRouteHolder.isASimulation()) {
                    runSimulation();
                }
                break;
        }
    }

    /**
     * Simula el movimiento del bus con un hilo particular,
     * insertando localizaciones simuladas al sistema
     */
    private void runSimulation() {
        // A single route uses its own polyline, looked up by route id, and its own stops. With
        // several routes, all polylines are joined and all stops are passed.
        if (busScreenMultiRouteHolder.getRouteSelected().size() == 1) {
            Long routeId = busScreenMultiRouteHolder.getRouteSelected().get(0).getRouteId();

            List<LatLng> polyline = busScreenMultiRouteHolder.getRoutePolyLines().get(routeId);

            List<Stops> routeSelectedStops = busScreenMultiRouteHolder.getRouteSelected().get(0).getStops();

            routeSimulatorThread = new RouteSimulatorThread(getActivity(), polyline, routeSelectedStops);
            routeSimulatorThread.start();

        } else {

            List<LatLng> latLngList = mergeRoutePolylines(busScreenMultiRouteHolder.getRoutePolyLines());

            List<Stops> routeSelectedStops = busScreenMultiRouteHolder.getAllStops();

            routeSimulatorThread = new RouteSimulatorThread(getActivity(), latLngList, routeSelectedStops);
            routeSimulatorThread.start();
        }
    }

    /**
     * Une todas las polilíneas de las rutas en una sola lista
     *
     * @param routePolyLines Mapa de polilíneas de rutas
     * @return Lista unificada de LatLng
     */
    private List<LatLng> mergeRoutePolylines(Map<Long, List<LatLng>> routePolyLines) {
        List<LatLng> allLatLngList = new ArrayList<>();
        // The joined order follows the map's values() iteration, which need not match the
        // selection order.
        Collection<List<LatLng>> allCoordinates = routePolyLines.values();
        for (List<LatLng> routePolyline : allCoordinates) {
            allLatLngList.addAll(routePolyline);
        }
        return allLatLngList;
    }

    /**
     * Da detenimiento a la simulación del movimiento,
     * deteniendo el hilo de la misma
     */
    public void stopSimulation() {
        // Does nothing when no simulation thread was created.
        if (routeSimulatorThread != null) {
            routeSimulatorThread.stopTheProcess();
        }
    }

    /**
     * @return {@link MapMultipleRunController}
     */
    public MapMultipleRunController getMapController() {
        return mapController;
    }

    /**
     * @return {@link AlarmMultipleRouteController}
     */
    public AlarmMultipleRouteController getAlarmController() {
        return alarmController;
    }

    /**
     * Metodo utilizado para marcar el fin de una ruta y generar toda la data correspondiente
     * para el resumen de la ruta
     */
    public void endRoute() {
        List<Routes> routes = busScreenMultiRouteHolder.getRouteSelected();

        // With no selected routes, nothing is sent to the server and the screen is left directly.
        if (!routes.isEmpty()) {
            processNextRoute(0, routes);
        } else {
            quitRouteAndGo();
        }
    }

    /**
     * Finaliza en el servidor cada ruta de la lista de forma recursiva y al terminar sale de la ruta
     *
     * @param index       inicial
     * @param allRoutes
     */
    private void processNextRoute(int index, List<Routes> allRoutes) {
        // Reached with index equal to the size after the last route's callback; an empty list is
        // handled before the first call.
        if (index >= allRoutes.size()) {
            // Base case - all routes processed

            quitRouteAndGo();

            return;
        }

        Routes routes = allRoutes.get(index);

        Log.d("RouteEnd", "Processing route ID: " + routes.getRouteId() + " with trace ID: " + busScreenMultiRouteHolder.getTraceId());

        // Routes are ended one at a time, in list order. The next call starts only from this
        // callback, so quitRouteAndGo runs after the last route's callback and never runs if a
        // callback does not fire. The same actual stop id is sent for every route, so
        // getActualStop must be non-null here.
        schoolBusMultipleRouteController.endARouteInTheServer(
                busScreenMultiRouteHolder.getTraceId(),
                Long.parseLong(GGUtil.getDeviceId(getContext())),
                busScreenMultiRouteHolder.getActualStop().getStopId(),
                routes.getRouteId(), () -> processNextRoute(index + 1, allRoutes)
        );
    }

    /**
     * Metodo utilizado para interrumpir las rutas en curso
     */
    public void interruptRoute() {
        List<Routes> routes = busScreenMultiRouteHolder.getRouteSelected();

        if (!routes.isEmpty()) {
            processNextinterruptRoute(0, routes);
        } else {
            quitRouteAndGo();
        }
    }

    /**
     * Interrumpe en el servidor cada ruta de la lista de forma recursiva y al terminar sale de la ruta
     *
     * @param index       inicial
     * @param allRoutes
     */
    private void processNextinterruptRoute(int index, List<Routes> allRoutes) {
        if (index >= allRoutes.size()) {
            quitRouteAndGo();

            return;
        }

        Routes routes = allRoutes.get(index);

        Log.d("RouteInterrup", "Processing route ID: " + routes.getRouteId() + " with trace ID: " + busScreenMultiRouteHolder.getTraceId());

        // Same sequencing as processNextRoute: each interruption waits for the previous callback,
        // and getActualStop must be non-null.
        schoolBusMultipleRouteController.interruptARouteInTheServer(
                busScreenMultiRouteHolder.getTraceId(),
                Long.parseLong(GGUtil.getDeviceId(getContext())),
                busScreenMultiRouteHolder.getActualStop().getStopId(),
                routes.getRouteId(), () -> processNextinterruptRoute(index + 1, allRoutes)
        );
    }

    /**
     * Libera los recursos de la ruta, calcula el tiempo transcurrido y abre el resumen de la ruta
     */
    private void quitRouteAndGo() {
        // routeEnded is static and set first, so any later onResume of this screen goes back to
        // route selection instead of reloading the route.
        routeEnded = true;
        blockGPSLocations = false;
        stopScanners();
        getRouteController().destroyThreadPool();
        getSchoolBusAccessController().destroyThreadPool();

        // Bus status rows are deleted per selected route. The tracker deletion and the preference
        // removal take no route argument, and run once for each route.
        for (Routes route : busScreenMultiRouteHolder.getRouteSelected()) {
            busStatusDAO.deleteRecordsOfTheRoute(route.getRouteId());
            schoolBusMultipleRouteController.deleteTrackerPositions();
            getSharedPreferences().removeValue("ROUTE_MULTIPLE_IN_PROGRESS");
        }

        if (busScreenMultiRouteHolder.isASimulation()) {
            stopSimulation();
        }
        busScreenMultiRouteHolder.setASimulation(false);

        chronometer.stop();
        // Worked example: 125,000 ms gives "2 min:5 sec". Minutes are not wrapped into hours, so
        // 3,725,000 ms gives "62 min:5 sec". The seconds part is the remainder after whole
        // minutes.
        int elapsedMillis = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
        String elapsedTime = String.format("%d min:%d sec",
                TimeUnit.MILLISECONDS.toMinutes(elapsedMillis),
                TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));
        chronometer.setText(elapsedTime);
        // The holder keeps the formatted text read back from the stopped chronometer; the summary
        // screen receives it with the holder.
        busScreenMultiRouteHolder.setElapsedTime(chronometer.getText().toString());

        Bundle summaryBundle = new Bundle();
        // The summary gets this same holder instance, after its simulation flag was cleared and
        // its elapsed time set.
        summaryBundle.putSerializable("BUS_SCREEN_HOLDER", busScreenMultiRouteHolder);
        ((SchoolBusActivity) requireActivity()).runMyFragment(new RouteSummaryMultipleRunFragment(), summaryBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "MONITOR onActivity Result being called resultCode: " + resultCode + " resultCode" + resultCode);

    }

    /**
     * Metodo que se llama cada vez que el controlador escucha un intent, y lo pasa al acceso para validar si fue RFID
     *
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "MONITOR on new intent called");
        // Set before the intent is handed on, so the resume that follows keeps the loaded route.
        onResumeCalledAfterScanner = true;
        schoolBusAccessController.onNFCIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are never consumed here.
        return false;
    }

    /**
     * @return {@link SchoolBusMultipleRouteController}
     */
    public SchoolBusMultipleRouteController getRouteController() {
        return schoolBusMultipleRouteController;
    }

    /**
     * @return {@link SchoolBusAccessMultipleRouteController}
     */
    public SchoolBusAccessMultipleRouteController getSchoolBusAccessController() {
        return schoolBusAccessController;
    }

    /**
     * Recibe el resultado del cálculo de radios de paradas hecho en segundo plano
     */
    private class BusScreenThreadHelper extends JobActivityHandler {

        @Override
        protected void errorRoutine(String e) {
            // Calculation errors are only shown as a short toast.
            GGUtil.showAShortToast(getActivity(), e);
        }

        @Override
        protected void execute(AppBean action) {
            final BusScreenMultipleRouteBeanHelper busBean = (BusScreenMultipleRouteBeanHelper) action;
            Map<Integer, List<ReaxiumLatLng>> perimeterPointMap = busBean.getPerimeterPointMap();
            // Replaces the whole radius map with the background calculation's result.
            busScreenMultiRouteHolder.setStopsRadioMap(perimeterPointMap);
        }
    }
}
