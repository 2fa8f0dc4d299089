/*
 * Shows a full-screen passenger list for the bus across one or more selected routes, and lets the
 * operator search, sort and pick a passenger. It sends pick-up, drop-off or drop-off-all requests
 * to SchoolBusAccessMultipleRouteController. Callers must supply the controller, holder and route
 * id through setDialogControllers, and set the query name, title and students-on-board flag,
 * before the dialog is first shown, because onCreate reads them at once. onCreate binds the views,
 * builds the adapter and starts PassengerAccessInfoLoader on a worker thread. The loader builds
 * SQL from asset files, turns rows into User objects, marks flagged last accesses and posts a
 * PassengerAccessModel to PassengerListResolverHandler, which installs the list on the UI. refresh
 * repeats that load, while typing in the search field reruns a filtered query on the UI thread.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.RouteTypeEnum;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.PluginDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.schoolbus.ListFilter;
import braverix.reaxium_access_control.modules.schoolbus.adapter.PassengerListAdapter;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The passengers field is both the list the adapter shows and the list its click callback indexes
 * into, so every path that replaces it also calls refreshList.
 */
public class PassengersDialogMultipleRoute extends SiblingDialog {

    private static String NO_FILTER = "";
    /**
     * Replaced by search results and by loader results, and cleared in place when a search finds
     * nothing; onUserClicked reads from it by adapter index.
     */
    private List<User> passengers = new ArrayList();
    /**
     * Holds the latest filtered search result; it becomes passengers only when it is non-null and
     * non-empty.
     */
    private List<User> searchHelperList =  new ArrayList();

    private TextView emptyFieldForSearchList;

    private RecyclerView passengersRegisteredList;

    private BusScreenMultiRouteHolder busScreenMultiRouteHolder;

    private TextView filterButton;

    private TextView stopTimeInformationTextView;

    /**
     * A single route id used by the search, status and last-access queries, while the loader works
     * from every route in the holder's selection.
     */
    private Long routeId;

    private Context mContext;
    private LinearLayout loaderContainer;
    private LinearLayout accessSituationContainer;
    private TextView accessSituationMessage;

    /**
     * Created together with the dialog so that the loader thread has a target for its end and
     * crash messages.
     */
    private PassengerListResolverHandler passengerListResolverHandler = new PassengerListResolverHandler();
    /**
     * Set through setStudentsOnBoardDialog before show; the drop-off-all button can appear only
     * when this is true.
     */
    private boolean isStudentsOnBoardDialog = false;
    /**
     * Base name of an asset SQL file without extension. The loader appends .sql and the search
     * appends Filtered.sql, and the text of the name also decides which loader branch runs.
     */
    private String passengersQuery;
    private SchoolBusAccessMultipleRouteController schoolBusAccessController;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private RouteStopUsersDAO routeStopUsersDAO;
    private AccessControlDAO accessControlDAO;
    private ListFilter<User> listFilter;
    private String passengerDialogTitle;
    private TextView passengerDialogTitleTextView;
    private LinearLayout dropOffAllContainer;
    /**
     * Caches the result of isDropOffAllAllowed so that runPassengerListCalculation can show the
     * button again after a passenger click has hidden it.
     */
    private boolean isDropOffAllAllowed = false;
    private PluginDAO pluginDAO;

    /**
     * Takes the DAO singletons from the context. The ListFilter may be null, in which case
     * applyDialogDefaultListFilter passes lists through unchanged.
     */
    public PassengersDialogMultipleRoute(Context context, ListFilter<User> listFilter) {
        super(context, R.style.SiblingDialog);
        this.mContext = context;
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
        this.accessControlDAO = AccessControlDAO.getInstance(context);
        this.pluginDAO = PluginDAO.getInstance(context);
        this.listFilter = listFilter;
    }

    /**
     * Must run before show: onCreate reads the holder's route selection and stops, and the search
     * and access calls use all three values.
     */
    public void setDialogControllers(SchoolBusAccessMultipleRouteController schoolBusAccessController,
                                     BusScreenMultiRouteHolder busScreenMultiRouteHolder,
                                     Long routeId) {
        this.schoolBusAccessController = schoolBusAccessController;
        this.busScreenMultiRouteHolder = busScreenMultiRouteHolder;
        this.routeId = routeId;
    }

    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passangers_dialog);
        setViews();
        // Title parsing waits until show, so setPassengerDialogTitle may be called after creation.
        // For the title "Stop 4 Scheduled: 07:30", the time view gets "Scheduled: 07:30" and the
        // title becomes "Stop 4 " with its trailing space. The field is overwritten, so later
        // shows find no marker and keep the earlier time text.
        setOnShowListener(dialog -> {
            // Verifica si el título existe y parsea el horario programado
            if (this.passengerDialogTitle != null && !"".equals(this.passengerDialogTitle.trim())) {
                int scheduledIndex = this.passengerDialogTitle.indexOf("Scheduled: ");
                if (scheduledIndex != -1) {
                    // Extrae la información del horario programado
                    String scheduledTime = this.passengerDialogTitle.substring(scheduledIndex + "Scheduled: ".length());
                    stopTimeInformationTextView.setText("Scheduled: " + scheduledTime);
                    // Actualiza el título sin el horario
                    this.passengerDialogTitle = this.passengerDialogTitle.substring(0, scheduledIndex);
                }
                passengerDialogTitleTextView.setText(this.passengerDialogTitle);
            }
            GGUtil.hideKeyboard(mContext);
        });
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    /***************************************************************************************************
     * VIEW METHODS
     **************************************************************************************************/

    private LinearLayout closeDialog;
    private EditText searchStudentField;
    private LinearLayout passengerInformationContainer;
    private TextView passengerFullName, passengerBusinessName, passengerID, departmentName;
    private ImageView passengerPhoto;
    private PassengerListAdapter passengerListAdapter;
    private User passengerSelected;
    private RelativeLayout pickUpContainer;
    private RelativeLayout dropOffContainer;

    /**
     * Binds every view and listener, then builds the adapter and starts the first load. The
     * adapter has to exist before any search text arrives, because onTextChanged refreshes it.
     */
    private void setViews() {

        passengerDialogTitleTextView = findViewById(R.id.passengerDialogTitle);

        dropOffAllContainer = findViewById(R.id.dropOffButton);

        stopTimeInformationTextView = findViewById(R.id.stopTimeInformation);

        this.closeDialog = findViewById(R.id.backButton);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissThisDialog();
            }
        });

        passengerInformationContainer = findViewById(R.id.passengerInformationContainer);
        passengerFullName = findViewById(R.id.passengerFullName);
        passengerID = findViewById(R.id.passengerID);
        passengerPhoto = findViewById(R.id.passengerImage);
        passengerBusinessName = findViewById(R.id.passengerBusinessName);
        departmentName = findViewById(R.id.departmentName);

        emptyFieldForSearchList = findViewById(R.id.emptyList);

        pickUpContainer = findViewById(R.id.pickUpContainer);
        dropOffContainer = findViewById(R.id.dropOffCOntainer);

        this.passengersRegisteredList = findViewById(R.id.passenger_list);
        this.passengersRegisteredList.setLayoutManager(new LinearLayoutManager(this.mContext));

        this.accessSituationContainer = findViewById(R.id.accessSituationContainer);
        this.accessSituationMessage = findViewById(R.id.accessSituationMessage);

        this.loaderContainer = findViewById(R.id.loadingContainer);

        this.searchStudentField = findViewById(R.id.passenger_name_or_id);
        this.filterButton = findViewById(R.id.filterbtn);

        this.searchStudentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    GGUtil.hideKeyboard(mContext);
                }
            }
        });

        this.searchStudentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // These values must line up with the placeholders of the Filtered.sql asset:
                // route, stop, trace id, search text, route again, then search text again. Unlike
                // the loader, this query uses only routeId and not the whole route selection, and
                // it runs on the UI thread.
                String[] arguments = {
                        "" + routeId.intValue(),
                        "" + getTheStopIDDependingOnTheDistance(busScreenMultiRouteHolder),
                        "" + busScreenMultiRouteHolder.getTraceId(),
                        s.toString(),
                        "" + routeId.intValue(),
                        "" + s.toString()
                };

                // findPassengers already returns the rows sorted by first name; the default filter
                // is applied after that.
                searchHelperList = findPassengers(passengersQuery + "Filtered.sql", arguments);
                searchHelperList = applyDialogDefaultListFilter(searchHelperList);

                // An empty or null result clears the current list in place, so the adapter shows
                // nothing instead of keeping the stale rows.
                if (searchHelperList != null && !searchHelperList.isEmpty()) {
                    passengers = searchHelperList;
                } else {
                    passengers.clear();
                }

                passengerListAdapter.refreshList(passengers);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both buttons run the same access process; refreshPassengerStatusOnTheBus leaves only one
        // of them clickable, depending on whether the selected passenger is on board.
        this.pickUpContainer.setOnClickListener((View v) -> runAccessProcess());
        this.dropOffContainer.setOnClickListener((View v) -> runAccessProcess());

        // The label names the order that a tap will apply. While it reads LAST NAME, a tap sorts
        // by first last name and relabels the button to FIRST NAME, and the other way round. The
        // sort works in place on passengers, so a later search or reload discards it.
        this.filterButton.setOnClickListener((View v) -> {
            if(filterButton.getText().toString().contains("LAST NAME")) {
                sortThePassengerListByFirstNameOrLastName(passengers, false);
                passengerListAdapter.refreshList(passengers);
                filterButton.setText("SORT BY: FIRST NAME");
            } else {
                sortThePassengerListByFirstNameOrLastName(passengers, true);
                passengerListAdapter.refreshList(passengers);
                filterButton.setText("SORT BY: LAST NAME");
            }
        });

        this.dropOffAllContainer.setOnClickListener((View v) -> {

            // With an empty list there is nothing to drop off, so no confirmation opens.
            if(this.passengers.isEmpty()) {
                return;
            }

            DropOffAllDialog dropOffAllDialog = new DropOffAllDialog(
                    mContext,
                    android.R.style.Theme_NoTitleBar_Fullscreen,
                    new OnDialogButtonClickedListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Negative only closes the confirmation. Positive first runs the
                            // controller's drop-off-all for this dialog and then closes it.
                            switch (which){
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    runAccessProcessForDropOffAll();
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }
            );

            dropOffAllDialog.setCloseInCascade(false);
            dropOffAllDialog.show();
        });

        // The adapter is built before the load starts, so the handler's refreshList call has a
        // target.
        this.loadPassengerListViewAdapters();

        this.runPassengerListCalculation();

    }

    /**
     * Decides whether drop-off-all is visible, then attaches an adapter over the current
     * passengers list. The decision uses the session user's business, the type of the first
     * selected route and the current stop. The route selection must be non-empty, because index 0
     * is read.
     */
    private void loadPassengerListViewAdapters() {
        Stops actualStop = busScreenMultiRouteHolder.getActualStopByDistance();
        Stops actualStopByDistance = busScreenMultiRouteHolder.getActualStopByDistance();
        User user = GGUtil.getUserInSession(mContext);
        List<Routes> selectedRoute = busScreenMultiRouteHolder.getRouteSelected();
        int routeType = selectedRoute.get(0).getRouteType();
        String businessIdStr = String.valueOf(user.getBusiness().getBusinessId());

        // Short-circuits on the students-on-board flag, so the plugin lookup runs only for that
        // kind of dialog.
        boolean isAllowed = this.isStudentsOnBoardDialog && isDropOffAllAllowed(routeType, actualStop, actualStopByDistance, businessIdStr);
        this.isDropOffAllAllowed = isAllowed;
        setDropOffContainerVisibility(isAllowed);

        this.passengerListAdapter = new PassengerListAdapter(
                this.mContext,
                new OnUserClickListener() {
                    @Override
                    public void onUserClicked(int index) {
                        // Hides drop-off-all while one passenger is shown;
                        // runPassengerListCalculation shows it again when it is allowed.
                        dropOffAllContainer.setVisibility(View.GONE);
                        // The index comes from the adapter and refers to passengers, so this list
                        // must be the one last passed to refreshList.
                        passengerSelected = passengers.get(index);
                        loadPassengerSelected();
                    }

                    @Override
                    public void onUserClicked(int position, String uniqueAttr) {

                    }

                    @Override
                    public void onMoreUsersRequest() {

                    }
                },
                passengers);

        this.passengersRegisteredList.setAdapter(this.passengerListAdapter);
    }

    /**
     * True only when all of these hold: a plugin DAO exists, this is the students-on-board dialog,
     * and DROP_OFF_ALL_ALLOWED is on for the business. The route must also be pick-up, and either
     * stop must be a school stop the bus is currently at.
     */
    private boolean isDropOffAllAllowed(int routeType, Stops actualStop, Stops actualStopByDistance, String businessIdStr) {
        return this.pluginDAO != null && this.isStudentsOnBoardDialog &&
                this.pluginDAO.getFeatureByName("DROP_OFF_ALL_ALLOWED", businessIdStr) &&
                isPickUpRoute(routeType) &&
                (isSchoolStop(actualStop) || isSchoolStopByDistance(actualStopByDistance));
    }

    private boolean isPickUpRoute(int routeType) {
        return RouteTypeEnum.PICK_UP.getId() == routeType;
    }

    private boolean isSchoolStop(Stops actualStop) {
        // A school-type stop counts only while the stop reports that the bus is on it.
        return actualStop != null && StopTypeEnum.SCHOOL_TYPE.getId() == actualStop.getStopTypeId() && actualStop.isOnTheStop();
    }

    private boolean isSchoolStopByDistance(Stops actualStopByDistance) {
        return actualStopByDistance != null && StopTypeEnum.SCHOOL_TYPE.getId() == actualStopByDistance.getStopTypeId() && actualStopByDistance.isOnTheStop();
    }

    private void setDropOffContainerVisibility(boolean allowed) {
        this.dropOffAllContainer.setVisibility(allowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the list and the detail panel and shows the loader while the worker runs;
     * PassengerListResolverHandler reverses this. Each call starts a new thread, so when refreshes
     * overlap, the last handled message sets the list.
     */
    private void runPassengerListCalculation() {
        this.passengersRegisteredList.setVisibility(View.GONE);
        this.passengerInformationContainer.setVisibility(View.GONE);

        PassengerAccessInfoLoader passengerAccessInfoLoader = new PassengerAccessInfoLoader(this.passengerListResolverHandler);

        this.loaderContainer.setVisibility(View.VISIBLE);

        if (this.isDropOffAllAllowed){
            this.dropOffAllContainer.setVisibility(View.VISIBLE);
        }

        Thread thread = new Thread(passengerAccessInfoLoader);
        thread.start();
    }


    /**
     * Hands the whole drop-off to the controller, passing this dialog; no passenger has to be
     * selected.
     */
    void runAccessProcessForDropOffAll() {
        this.schoolBusAccessController.dropOffAll(this);
    }

    /**
     * Reruns the full background load, which also hides the detail panel of any passenger selected
     * before.
     */
    @Override
    public void refresh() {
        this.runPassengerListCalculation();
    }

    /**
     * Runs off the UI thread. It reads holder state and DAOs and reaches views only through the
     * messages it sends to the handler.
     */
    class PassengerAccessInfoLoader implements Runnable {
        private Handler handler;

        public PassengerAccessInfoLoader(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            PassengerAccessModel passengerAccessModel = new PassengerAccessModel();
            try {
                // The stop id used by the stop branch and for matching routes; it prefers the
                // distance-based stop unless that stop is far from the device.
                int theBestStop = getTheStopIDDependingOnTheDistance(busScreenMultiRouteHolder);

                List<Routes> routes = busScreenMultiRouteHolder.getRouteSelected();
                List<Stops> allStops = busScreenMultiRouteHolder.getAllStops();

                // Extraer IDs de rutas y stops
                List<String> routeIds = routes.stream()
                        .map(route -> String.valueOf(route.getRouteId()))
                        .collect(Collectors.toList());

                List<String> stopIds = allStops.stream()
                        .map(stop -> String.valueOf(stop.getStopId()))
                        .collect(Collectors.toList());

                String traceId = busScreenMultiRouteHolder.getTraceId();

                String executableQuery = "";
                List<String> arguments = new ArrayList<>();

                // The branch is chosen by a substring of the query name. A name that matches
                // neither branch leaves both the query and the arguments empty.
                if (passengersQuery.contains("getAllPassengersOnTheBusMultipleRun")) {
                    // Crear placeholders para rutas y stops
                    String routePlaceholders = TextUtils.join(",", Collections.nCopies(routeIds.size(), "?"));
                    String stopPlaceholders = TextUtils.join(",", Collections.nCopies(stopIds.size(), "?"));

                    String executableQueryFile = GGUtil.getFileContentFromAssetFolder(mContext, passengersQuery + ".sql");
                    executableQuery = String.format(executableQueryFile, routePlaceholders, stopPlaceholders, routePlaceholders, routePlaceholders);

                    // Agregar todos los argumentos necesarios
                    arguments.addAll(routeIds);
                    arguments.addAll(stopIds);
                    arguments.addAll(routeIds);
                    arguments.add(traceId);
                    arguments.addAll(routeIds);

                } else if (passengersQuery.contains("getAllPassengersRelatedToTheStopMultipleRun")) {
                    // The plain stop query is loaded first and is kept unless more than one
                    // selected route contains the stop.
                    executableQuery = GGUtil.getFileContentFromAssetFolder(mContext, passengersQuery + ".sql");

                    // Rutas seleccionadas que contienen la parada actual
                    Set<Long> commonRoutes = new HashSet<>();

                    for (Routes route : routes) {
                        if (route.getStops() != null) {
                            for (Stops stop : route.getStops()) {
                                if (stop.getStopId().longValue() == theBestStop) {
                                    commonRoutes.add(route.getRouteId());
                                    break;
                                }
                            }
                        }
                    }

                    // When more than one route shares the stop, the common-stop asset takes a ?
                    // list of every selected route id, not only the shared ones, followed by the
                    // stop and the trace id. Example: with 3 routes selected and two of them
                    // containing stop 5, the bound values are the 3 route ids, then 5, then the
                    // trace.
                    if (commonRoutes.size() > 1) {
                        String routePlaceholders = TextUtils.join(",", Collections.nCopies(routeIds.size(), "?"));
                        String commonStopQueryFile = GGUtil.getFileContentFromAssetFolder(mContext, "getAllPassengersRelatedToTheStopMultipleRunCommonStop.sql");
                        executableQuery = String.format(commonStopQueryFile, routePlaceholders);

                        arguments.addAll(routeIds);
                        arguments.add(String.valueOf(theBestStop));
                        arguments.add(traceId);
                    } else {
                        // With exactly one matching route, its id is bound with the stop and the
                        // trace id. With an empty set, next() throws NoSuchElementException, and
                        // the outer catch posts THE_PROCESS_CRASH.
                        Long commonRouteId = commonRoutes.iterator().next();
                        arguments.add(String.valueOf(commonRouteId));
                        arguments.add(String.valueOf(theBestStop));
                        arguments.add(traceId);
                    }
                }

                String[] argumentsArray = arguments.toArray(new String[0]);
                List<User> loadedPassengers = findPassengers(executableQuery, argumentsArray);

                // Filtrar usuarios según los filtros predeterminados
                loadedPassengers = applyDialogDefaultListFilter(loadedPassengers);

                // AQUI CALCULAMOS LA SITUACION DE ACCESO DE CADA USUARIO EN LA LISTA:
                for (User userInList : loadedPassengers) {
                    // Looks up each user's last access for routeId and the trace. Only a flagged
                    // access marks the user and attaches the situation text and id; other users
                    // keep what the cursor filled in.
                    AccessControl lastAccess = accessControlDAO.getLastAccess("" + userInList.getUserId().longValue(), routeId, busScreenMultiRouteHolder.getTraceId());
                    if (lastAccess != null && lastAccess.isFlaggedAccess()) {
                        userInList.setFlagWrong(true);
                        // getAccessSituationMessage returns a string resource id, or 0 when no
                        // AccessSituation matches.
                        int messageIdFromNumber = getAccessSituationMessage(lastAccess.getAccessSituationId());
                        userInList.setAccessSituationMessage(mContext.getString(messageIdFromNumber));
                        userInList.setAccessSituationId(lastAccess.getAccessSituationId());
                    }
                }

                // Collections.sort is stable, so within each action value the first-name order
                // from findPassengers is kept.
                sortThePassengerListByStopAction(loadedPassengers);

                passengerAccessModel.setUsers(loadedPassengers);
                // Results and failures leave this thread only as messages: THE_PROCESS_END carries
                // the users and THE_PROCESS_CRASH carries the exception.
                this.handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_END, passengerAccessModel));

            } catch (Exception exception) {
                passengerAccessModel.setException(exception);
                this.handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, passengerAccessModel));
            }
        }
    }


    public void setPassengersQuery(String passengersQuery) {
        this.passengersQuery = passengersQuery;
    }

    public void setPassengerDialogTitle(String passengerDialogTitle) {
        this.passengerDialogTitle = passengerDialogTitle;
    }

    /**
     * Does nothing until a passenger is picked. Stamps the document-id access type on the selected
     * User, then hands it, together with the holder, to the controller's access call.
     */
    void runAccessProcess() {
        if(this.passengerSelected != null) {
            this.passengerSelected.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            this.passengerSelected.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            this.schoolBusAccessController.executeUserAccessWithoutSecurity(this.passengerSelected, this.busScreenMultiRouteHolder);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /***************************************************************************************************
     * RESOLVING LISTS CURRENT STATUS
     **************************************************************************************************/

    private User getPassengerCurrentStatus(long userId) {

        // Runs the single-passenger status asset, binding routeId, current stop, routeId, trace id
        // and user id in that order. Returns the first row, or null when no row comes back.
        String getPassengerStatusOnTheBusSQLFile = "getPassengerStatusOnTheBus.sql";

        String arguments [] = {
                "" + routeId.intValue(),
                "" + getTheStopIDDependingOnTheDistance(busScreenMultiRouteHolder),
                "" + routeId.intValue(),
                busScreenMultiRouteHolder.getTraceId(),
                "" + userId
        };

        List<User> usersInList = findPassengers(getPassengerStatusOnTheBusSQLFile, arguments);

        if(usersInList != null && !usersInList.isEmpty()) {
            return usersInList.get(0);
        }
        return null;
    }

    /**
     * Sorts in place by actionOnTheStop, highest first. For example, actions 0, 2, 1 sort to 2, 1,
     * 0, so passengers whose action was reset to 0 end up last.
     */
    private void sortThePassengerListByStopAction(List<User> passengers) {
        Collections.sort(passengers, new Comparator<User>() {
            @Override
            public int compare(User l1, User l2) {
                if(l1.getActionOnTheStop() > l2.getActionOnTheStop()) {
                    return -1;
                } else if(l1.getActionOnTheStop() < l2.getActionOnTheStop()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Replaces passengers with the loaded list and switches between the empty label and the list;
     * INVISIBLE keeps the space of the list in the layout when it is empty.
     */
    private void loadRegisteredPassengers(List<User> registeredPassengers) {
        this.passengers = registeredPassengers;

        if(!registeredPassengers.isEmpty()) {
            this.emptyFieldForSearchList.setVisibility(View.GONE);
            this.passengersRegisteredList.setVisibility(View.VISIBLE);
        } else {
            this.emptyFieldForSearchList.setVisibility(View.VISIBLE);
            this.passengersRegisteredList.setVisibility(View.INVISIBLE);
        }

        this.passengerListAdapter.refreshList(this.passengers);
    }

    private void dismissThisDialog() {
        this.dismiss();
    }

    /**
     * The first argument is an asset file name in the search and status paths but the formatted
     * SQL text in the loader; both go unchanged to executeQueryRaw. Rows come back sorted by first
     * name, ignoring case.
     */
    private List<User> findPassengers(String sqlFile, String... arguments) {
        Cursor resultSet = this.reaxiumUsersDAO.executeQueryRaw(sqlFile, arguments);
        List<User> usersInList = getPassengersWithRouteStatusInformationFromCursor(resultSet);

        Collections.sort(usersInList, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
            }
        });
        return usersInList;
    }

    /**
     * Applies the injected ListFilter only to a non-null, non-empty list; any other input,
     * including null, is returned unchanged.
     */
    private List<User> applyDialogDefaultListFilter(List<User> passengers) {
        return this.listFilter != null && passengers != null && !passengers.isEmpty()?
                this.listFilter.filter(passengers):
                passengers;
    }

    /**
     * Builds one User per row, passing each through the route-status filler and the seating
     * filler. The cursor is closed on every path, even when filling a row throws. A null or empty
     * cursor yields an empty list.
     */
    private List<User> getPassengersWithRouteStatusInformationFromCursor(Cursor resultSet) {

        List<User> usersInStatusOnTheRoute = new ArrayList();

        if (resultSet != null && resultSet.moveToFirst()) {
            try {
                do {
                    User user = this.reaxiumUsersDAO.fillAUser(resultSet);
                    user = fillOnRouteStatusInformation(user, resultSet);
                    user = fillSeatingChartData(user, resultSet);
                    usersInStatusOnTheRoute.add(user);
                } while (resultSet.moveToNext());

            } finally {
                if (!resultSet.isClosed()) {
                    resultSet.close();
                }
            }
        } else if (resultSet != null && !resultSet.isClosed()) {
            resultSet.close();
        }

        return usersInStatusOnTheRoute;
    }

    /**
     * Reads route-status columns that only some queries return. The two try blocks are
     * independent: a failure in the first silently skips its remaining steps, but the department
     * data is still attempted.
     */
    private User fillOnRouteStatusInformation(User user, Cursor resultSet) {

        try {
            // A qué acción está relacionada
            user.setActionOnTheStop(resultSet.getInt(resultSet.getColumnIndex("in_out")));

            // A que ruta está relacionado ?
            user.setRelationToTheRoute(resultSet.getInt(resultSet.getColumnIndex("id_route")));

            // A qué parada hará alguna acción?
            user.setRelationToTheStop(resultSet.getInt(resultSet.getColumnIndex("id_stop")));

            // Consultamos el tipo de acción:
            String accessTypeName = resultSet.getString(resultSet.getColumnIndex("access_type"));
            // An IN access means the passenger is on board, and a pending action of 1 is reset to
            // 0; for OUT, an action of 2 is reset to 0. Example: in_out 1 with IN gives action 0
            // and onBoard true, while in_out 2 with IN keeps action 2.
            if(TrafficType.IN.getTrafficTypeName().equals(accessTypeName)) {

                if(user.getActionOnTheStop() == 1) {
                    user.setActionOnTheStop(0);
                }
                user.setOnBoard(true);
            } else if(TrafficType.OUT.getTrafficTypeName().equals(accessTypeName)) {
                if(user.getActionOnTheStop() == 2) {
                    user.setActionOnTheStop(0);
                }
            }

            // A que ruta está relacionado ?
            if(resultSet.getInt(resultSet.getColumnIndex("id_route")) > 0) {
                user.setRelatedToTheRoute(true);
            }

        } catch (Throwable t) {
        }

        try {
            // We get the deparment name and the deparment id:
            Department department = new Department();
            department.setDepartmentId(resultSet.getLong(resultSet.getColumnIndex("user_department_id")));
            department.setDepartmentName(resultSet.getString(resultSet.getColumnIndex("user_department_name")));
            department.setDepartmentTypeId(resultSet.getString(resultSet.getColumnIndex("user_department_type_id")));
            user.setDepartment(department);
        } catch (Exception e) {
            // Thrown by the queries that do not have the department information.
            Log.e(TAG, "User without deparment, deparment data not loaded");
        }
        return user;
    }

    private User fillSeatingChartData(User user, Cursor resultSet) {
        try {
            // assigned_seat is optional; any failure leaves the seat name unset.
            user.setAssignedSeatName(resultSet.getString(resultSet.getColumnIndex("assigned_seat")));
        } catch (Throwable t) {}
        return user;
    }

    /**
     * Shows the situation panel with the given text; AccessSituationMessageCalculationHandler
     * calls this with its result.
     */
    void updateAccessSituationMessage(String message) {
        this.accessSituationContainer.setVisibility(View.VISIBLE);
        this.accessSituationMessage.setText(message);
    }

    /**
     * Fills the detail panel from passengerSelected, which must already be set. A flagged-access
     * message set by the loader is shown only when it is non-empty.
     */
    void loadPassengerSelected() {
        this.accessSituationContainer.setVisibility(View.GONE);

        if(this.passengerSelected.getAccessSituationMessage() != null
                && !this.passengerSelected.getAccessSituationMessage().equals("")){
            this.accessSituationContainer.setVisibility(View.VISIBLE);
            this.accessSituationMessage.setText(this.passengerSelected.getAccessSituationMessage());
        } else {
            this.accessSituationContainer.setVisibility(View.GONE);
            this.accessSituationMessage.setText("");
        }

        this.passengerInformationContainer.setVisibility(View.VISIBLE);
        if(this.passengerSelected.getNickname() != null && !this.passengerSelected.getNickname().isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.passengerSelected.getFirstName())
                    .append(" ")
                    .append(this.passengerSelected.getSecondName())
                    .append(" ")
                    .append(this.passengerSelected.getFirstLastName())
                    .append(" ")
                    .append(this.passengerSelected.getSecondLastName())
                    .append(", ")
                    .append("\"")
                    .append(this.passengerSelected.getNickname())
                    .append("\" ");

            this.passengerFullName.setText(stringBuilder);
        } else {
            this.passengerFullName.setText(
                    this.passengerSelected.getFirstName() + " " +
                    this.passengerSelected.getSecondName() + " " +
                    this.passengerSelected.getFirstLastName() + " " +
                    this.passengerSelected.getSecondLastName()
            );
        }
        this.passengerID.setText(this.passengerSelected.getDocumentId());
        this.passengerBusinessName.setText(this.passengerSelected.getBusiness().getBusinessName());

        String departmentTypeId = this.passengerSelected.getDepartment().getDepartmentTypeId();
        String deparmentName = this.passengerSelected.getDepartment().getDepartmentName();
        this.departmentName.setText(deparmentName);

        // A department type of "2" shows in red and any other non-null type in gray; a null type
        // keeps the color left by the previous selection.
        if(departmentTypeId != null && "2".equals(departmentTypeId)) {
            this.departmentName.setTextColor(Color.RED);
        } else if(departmentTypeId != null) {
            this.departmentName.setTextColor(Color.GRAY);
        }

        // Glide shows the avatar thumbnail while the photo loads and when the photo fails to load.
        Glide
                .with(this.mContext)
                .load(this.passengerSelected.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(this.passengerPhoto);

        refreshPassengerStatusOnTheBus();

        GGUtil.hideKeyboard(this.passengerInformationContainer, this.mContext);
    }

    void refreshPassengerStatusOnTheBus() {
        // Only one button is clickable at a time: a passenger on board can only be dropped off,
        // and any other passenger can only be picked up. The gray background marks the disabled
        // button.
        if(this.passengerSelected.isOnBoard()) {
            this.dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
            this.dropOffContainer.setClickable(true);

            this.pickUpContainer.setClickable(false);
            this.pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
        } else {
            this.dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
            this.dropOffContainer.setClickable(false);

            this.pickUpContainer.setClickable(true);
            this.pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
        }
    }

    /***************************************************************************************************
     * PRIVATE METHODS
     **************************************************************************************************/

    private int getTheStopIDDependingOnTheDistance(BusScreenMultiRouteHolder busScreenMultiRouteHolder) {

        // Starts from the holder's actual stop and switches to the distance-based stop whenever
        // that stop is not far from the device. Example: with actual stop 7 and nearby stop 9 not
        // far away, the result is 9; if 9 is far, it is 7. Both stops must be non-null.
        Stops actualStop = busScreenMultiRouteHolder.getActualStop();

        Stops actualStopByDistance = busScreenMultiRouteHolder.getActualStopByDistance();
        if (!actualStopByDistance.isFarFromTheDevice()) {
            actualStop = busScreenMultiRouteHolder.getActualStopByDistance();
        }

        return actualStop.getStopId().intValue();
    }

    /**
     * true sorts by first name and false sorts by first last name; both sort in place and ignore
     * case.
     */
    private void sortThePassengerListByFirstNameOrLastName(List<User> passengerList, boolean filterBy) {
        if(filterBy) {
            Collections.sort(passengerList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                }
            });
        } else {
            Collections.sort(passengerList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    return o1.getFirstLastName().compareToIgnoreCase(o2.getFirstLastName());
                }
            });
        }
    }

    /***************************************************************************************************
     * HANDLERS
     **************************************************************************************************/

    class PassengerListResolverHandler extends SimpleHandler {

        /**
         * Receives the PassengerAccessModel posted by the loader, installs its users, and swaps
         * the loader view for the list.
         */
        @Override
        public void operationResult(Object result) {
            PassengerAccessModel passengerAccessModel = (PassengerAccessModel) result;
            loadRegisteredPassengers(passengerAccessModel.getUsers());
            loaderContainer.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        }

        @Override
        public void errors(Object result) {
            // On a load failure the exception is logged and an empty list is installed, so the
            // empty label appears.
            Log.e(TAG, "Passenger list could not be loaded", ((PassengerAccessModel) result).getException());
            loadRegisteredPassengers(new ArrayList<>());
            loaderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a String result and shows it in the access situation panel; errors are ignored.
     */
    class AccessSituationMessageCalculationHandler extends SimpleHandler {

        @Override
        public void operationResult(Object result) {
            String situationMessage = (String) result;
            updateAccessSituationMessage(situationMessage);
        }

        @Override
        public void errors(Object result) {

        }
    }

    /**
     * Scans every AccessSituation and keeps the description of the last one whose id matches; with
     * no match it returns 0.
     */
    private int getAccessSituationMessage (final int accessSuccessSituation) {
        int message = 0;

        AccessSituation [] accessSituationMessageEnumValues = AccessSituation.values();
        for (AccessSituation accessSituation : accessSituationMessageEnumValues) {
            if(accessSituation.getSituationId() == accessSuccessSituation){
                message = accessSituation.getSituationDescription();
            }
        }

        return message;
    }

    /**
     * Must be set before show, because loadPassengerListViewAdapters reads this flag during
     * onCreate.
     */
    public void setStudentsOnBoardDialog(boolean studentsOnBoardDialog) {
        this.isStudentsOnBoardDialog = studentsOnBoardDialog;
    }

    /**
     * Carrier posted from the loader thread to the handler: it holds the users on success or the
     * exception on failure.
     */
    class PassengerAccessModel extends AppBean {

        private List<User> users;
        private Exception exception;

        public List<User> getUsers() {
            return users;
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }
}
