/*
 * Shows a searchable passenger list for a multi-route school bus trip and lets the operator record
 * a pick-up or drop-off for one passenger. Pin-pad or keyboard keys build the search text; a
 * search stores a LIKE pattern in the bus screen holder and starts a background loader whose
 * results come back through PassengersCalculationHandler and are appended to passengersList, which
 * the adapter shows. Tapping a row opens a detail panel, and its pick-up or drop-off button calls
 * the access controller, then re-reads the passenger's status and updates both the row and the
 * buttons. setDialogControllers must be called before the dialog is created, because onCreate
 * starts a search through busScreenHolder.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.schoolbus.ListFilter;
import braverix.reaxium_access_control.modules.schoolbus.adapter.PassengerListAdapter;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;
import braverix.reaxium_access_control.modules.schoolbus.loader.PassengersListLoaderMultipleRun;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SearchPassengersDialogMultipleRoute extends SiblingDialog {

    /**
     * Holds only the most recent page delivered by the loader, after filtering and sorting; it is
     * also the list first handed to the adapter.
     */
    private List<User> passengers = new ArrayList<>();
    private SchoolBusAccessMultipleRouteController schoolBusAccessController;
    private PassengerListAdapter passengerListAdapter;
    private BusScreenMultiRouteHolder busScreenHolder;

    private ReaxiumUsersDAO reaxiumUsersDAO;
    private PaginationRequest paginationRequest;
    private LinearLayoutManager linearLayoutManager;
    private TextView filterButton;
    private String passengerDialogTitle;
    private TextView passengerDialogTitleTextView;
    private LinearLayout closeDialog;

    private LinearLayout passengerInformationContainer;

    private TextView passengerFullName;
    private TextView passengerID;
    private TextView passengerGrade;
    private ImageView passengerPhoto;
    private TextView passengerBusinessName;

    private TextView emptyFieldForSearchList;

    private RelativeLayout pickUpContainer;
    private RelativeLayout dropOffContainer;

    private RecyclerView passengersRegisteredList;
    private LinearLayout loaderContainer;
    private User passengerSelected;
    /**
     * Accumulated list the adapter shows; click positions index into it, so its order must match
     * the rows on screen. Searches replace it with a new list, while later pages are appended to
     * it.
     */
    private List<User> passengersList = new ArrayList<>();

    private LinearLayout pinOrKeyboardContainer;

    private KeyboardAdapter keyboardAdapter;

    private PinPadAdapter pinPadAdapter;
    private Context mContext;
    private EditText searchStudentField;
    private LinearLayout keyboardContainer;
    private LinearLayout pinPadContainer;

    private static String KEYBOARD = "KEYBOARD";
    private static String PINPAD = "PINPAD";

    /**
     * Records which input last edited the search text; it picks between the pin-pad and keyboard
     * query variants for the loader and the sort button.
     */
    private String passengerFilterEditedBy = PINPAD;
    private String passengersQuery;
    private ListFilter<User> listFilter;
    private List<User> searchHelperList = new ArrayList<>();

    public static final String GET_ALL_PASSENGERS_FILTERED_SQL = "getAllPassengersFiltered.sql";
    public static final String GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL = "getAllPassengersFilteredByKeyboard.sql";

    public static final String LAST_NAME = "LAST NAME";
    public static final String SEARCH = "SEARCH";
    public static final String SORT_BY_LAST_NAME = "SORT BY: LAST NAME";
    public static final String SORT_BY_FIRST_NAME = "SORT BY: FIRST NAME";

    /**
     * listFilter may be null, in which case loaded pages are shown without the dialog's extra
     * filtering.
     */
    public SearchPassengersDialogMultipleRoute(Context context, ListFilter<User> listFilter) {
        super(context, R.style.SiblingDialog);
        mContext = context;
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
        this.listFilter = listFilter;
    }

    /**
     * Must run before the dialog is first shown: setViews ends with a search that reads routes,
     * stops, the trace id and the filter pattern from busScreenHolder.
     */
    public void setDialogControllers(SchoolBusAccessMultipleRouteController schoolBusAccessController, BusScreenMultiRouteHolder busScreenHolder) {
        this.schoolBusAccessController = schoolBusAccessController;
        this.busScreenHolder = busScreenHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_passangers_dialog);
        // Default paging of 25 rows starting at page 1 with no text filter; each new search
        // replaces this object.
        this.paginationRequest = new PaginationRequest(25, 1, null);
        // The title is applied in the show listener rather than here, so a title set after
        // creation is still picked up; a null or blank title leaves the layout's text.
        setViews();
        setOnShowListener(dialog -> {
            if (this.passengerDialogTitle != null && !"".equals(passengerDialogTitle.trim())) {
                passengerDialogTitleTextView.setText(this.passengerDialogTitle);
            }
        });
    }

    private void setViews() {
        passengerDialogTitleTextView = findViewById(R.id.passengerDialogTitle);
        closeDialog = findViewById(R.id.backButton);
        // The back button works in two steps: from the passenger detail panel it returns to the
        // keypad, and only from the keypad does it close the dialog.
        closeDialog.setOnClickListener(v -> {
            if (pinOrKeyboardContainer.getVisibility() == View.VISIBLE) {
                this.dismissThisDialog();
            } else {
                passengerInformationContainer.setVisibility(View.GONE);
                pinOrKeyboardContainer.setVisibility(View.VISIBLE);
            }
        });

        passengerInformationContainer = findViewById(R.id.passengerInformationContainer);

        passengerFullName = findViewById(R.id.passengerFullName);
        passengerID = findViewById(R.id.passengerID);
        passengerGrade = findViewById(R.id.passengerGrade);
        passengerPhoto = findViewById(R.id.passengerImage);
        passengerBusinessName = findViewById(R.id.passengerBusinessName);
        emptyFieldForSearchList = findViewById(R.id.emptyList);

        pickUpContainer = findViewById(R.id.pickUpContainer);
        dropOffContainer = findViewById(R.id.dropOffCOntainer);

        passengersRegisteredList = findViewById(R.id.passenger_list);
        linearLayoutManager = new LinearLayoutManager(mContext);
        passengersRegisteredList.setLayoutManager(linearLayoutManager);
        passengersRegisteredList.setHasFixedSize(true);
        loaderContainer = findViewById(R.id.loadingContainer);

        searchStudentField = findViewById(R.id.passenger_name_or_id);
        pinOrKeyboardContainer = findViewById(R.id.pin_or_keyboard_container);
        keyboardContainer = findViewById(R.id.keyBoardContainer);
        pinPadContainer = findViewById(R.id.pinPadContainer);

        pinPadAdapter = new PinPadAdapter(pinOrKeyboardContainer);
        this.filterButton = findViewById(R.id.filterbtn);
        // Pin-pad keys edit the search field directly. Delete drops the last character ("123"
        // becomes "12", an empty field stays empty); the alphabet key swaps to the keyboard;
        // search resets passengersList and reruns the query; commit clears the field; any other
        // key appends its value.
        pinPadAdapter.loadPinPadListener(pin -> {
            passengerFilterEditedBy = PINPAD;
            String text = searchStudentField.getText().toString();
            if (pin.isDelete()) {
                text = text.length() > 0 ? text.substring(0, text.length() - 1) : "";
                searchStudentField.setText(text);
            } else if (pin.isGoToAlphabet()) {
                pinPadContainer.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
            } else if (pin.isGoToSearch()) {
                passengersList = new ArrayList<>();
                runPassengerListCalculation();
            } else if (pin.isToGoCommit()) {
                searchStudentField.setText("");
            } else {
                text += pin.getValue();
                searchStudentField.setText(text);
            }
        });

        keyboardAdapter = new KeyboardAdapter(pinOrKeyboardContainer);
        // Same editing rules as the pin pad, but marks the text as keyboard-edited so the keyboard
        // query variant is used, and its mode key swaps back to the pin pad.
        keyboardAdapter.loadKeyboardListener(key -> {
            passengerFilterEditedBy = KEYBOARD;
            String text = searchStudentField.getText().toString();
            if (key.isDelete()) {
                text = text.length() > 0 ? text.substring(0, text.length() - 1) : "";
                searchStudentField.setText(text);
            } else if (key.isGoToNumeric()) {
                keyboardContainer.setVisibility(View.GONE);
                pinPadContainer.setVisibility(View.VISIBLE);
            } else if (key.isGoToSearch()) {
                passengersList = new ArrayList<>();
                runPassengerListCalculation();
            } else if (key.isGoToCommit()) {
                searchStudentField.setText("");
            } else {
                text += key.getValue();
                searchStudentField.setText(text);
            }
        });

        searchStudentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Pick-up and drop-off share one handler; which of the two is allowed is enforced only by
        // refreshPassengerStatusOnTheBus toggling their clickable state.
        pickUpContainer.setOnClickListener(v -> runAccessProcess());

        dropOffContainer.setOnClickListener(v -> runAccessProcess());

        // Re-sorts by running a full query synchronously in the click handler rather than through
        // the paged loader, and toggles the button title between the two orders.
        this.filterButton.setOnClickListener(v -> {
            String buttonTitle = filterButton.getText().toString();
            boolean fromPinpad = PINPAD.equals(passengerFilterEditedBy);
            List<User> passengerList = new ArrayList<>();

            // Six positional query parameters: the nearest stop's route id three times,
            // interleaved with the current stop id and trace id, and finally the LIKE pattern
            // saved by the last search, so the sort keeps the current search text.
            String[] arguments = new String[]{
                    busScreenHolder.getActualStopByDistance().getRouteId().intValue() + "",
                    busScreenHolder.getActualStop().getStopId().intValue() + "",
                    busScreenHolder.getActualStopByDistance().getRouteId().intValue() + "",
                    busScreenHolder.getTraceId() + "",
                    busScreenHolder.getActualStopByDistance().getRouteId().intValue() + "",
                    busScreenHolder.getPassengerIdBeingUsedForFilter() + ""
            };

            // order filter: 2 sorts by last name, 1 by first name
            if (buttonTitle.contains(LAST_NAME)) {
                if (fromPinpad) {
                    passengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_LAST_NAME);
                    passengersList.clear();
                    passengersList.addAll(passengerList);
                } else {
                    passengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_LAST_NAME);
                    passengersList.clear();
                    passengersList.addAll(passengerList);
                }
                // Passes true in the same slot loadRegisteredPassengers fills with the DTO's
                // last-record flag, after passengersList has been replaced with the same rows so
                // click positions stay aligned.
                passengerListAdapter.refreshData(passengerList, true, SEARCH);
                filterButton.setText(SORT_BY_FIRST_NAME);
            } else {
                if (PINPAD.equals(passengerFilterEditedBy)) {
                    passengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_FIRST_NAME);
                    passengersList.clear();
                    passengersList.addAll(passengerList);
                } else {
                    passengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_FIRST_NAME);
                    passengersList.clear();
                    passengersList.addAll(passengerList);
                }
                passengerListAdapter.refreshData(passengerList, true, SEARCH);
                filterButton.setText(SORT_BY_LAST_NAME);
            }
        });

        // The adapter has to exist before the first search starts, because the loader's result
        // handler refreshes it.
        this.loadPassengerListViewAdapters();
        this.runPassengerListCalculation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private void loadPassengerListViewAdapters() {
        passengerListAdapter = new PassengerListAdapter(mContext, new OnUserClickListener() {
            @Override
            public void onUserClicked(int selectedPassengerInListIndex) {
                // The position is resolved against passengersList, not the adapter's own copy, so
                // the two must list the same users in the same order.
                passengerSelected = passengersList.get(selectedPassengerInListIndex);
                loadPassengerSelected();
            }

            @Override
            public void onMoreUsersRequest() {
                // Loads the next page with the same paginationRequest object and without clearing
                // passengersList, so the rows delivered are appended to those already shown.
                List<Routes> routes = busScreenHolder.getRouteSelected();
                List<Stops> stops = busScreenHolder.getAllStops();
                List<String> routesString = routes.stream().map(route -> String.valueOf(route.getRouteId())).collect(Collectors.toList());
                // Stops whose stop type id is 2 are left out of the stop list sent to the loader;
                // the same rule is used in runPassengerListCalculation.
                List<String> stopsString = stops.stream().filter(stop -> stop.getStopTypeId() != 2).map(stop -> String.valueOf(stop.getStopId())).collect(Collectors.toList());
                String[] argumentsForQuery = new String[]{busScreenHolder.getActualStopByDistance().getStopId().intValue() + "",
                        busScreenHolder.getTraceId() + "",
                        busScreenHolder.getPassengerIdBeingUsedForFilter() + ""};
                boolean fromPinpad = PINPAD.equals(passengerFilterEditedBy);
                fetchPassengersFromDataBase(paginationRequest, routesString, stopsString, argumentsForQuery, fromPinpad);
            }

            @Override
            public void onUserClicked(int position, String userName) {

            }
        }, this.passengers);
        passengersRegisteredList.setAdapter(this.passengerListAdapter);
    }

    private void runPassengerListCalculation() {
        String searchText = searchStudentField.getText() != null ? searchStudentField.getText().toString() : "";
        // Wraps the text for a LIKE match: "12" becomes "%12%", and an empty field gives "%%". The
        // pattern is stored on the holder so paging, sorting and later queries reuse it.
        busScreenHolder.setPassengerIdBeingUsedForFilter("%" + searchText + "%");
        loaderContainer.setVisibility(View.VISIBLE);
        // Scrolls back to the top because the new result set starts from page 1.
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        List<Routes> routes = busScreenHolder.getRouteSelected();
        List<Stops> stops = busScreenHolder.getAllStops();
        List<String> routesString = routes.stream().map(route -> String.valueOf(route.getRouteId())).collect(Collectors.toList());
        List<String> stopsString =  stops.stream().filter(stop -> stop.getStopTypeId() != 2).map(stop -> String.valueOf(stop.getStopId())).collect(Collectors.toList());
        // Three positional parameters: the nearest stop's id, the trace id and the LIKE pattern.
        String[] argumentsForQuery = new String[] {
                busScreenHolder.getActualStopByDistance().getStopId().intValue() + "",
                busScreenHolder.getTraceId() + "",
                busScreenHolder.getPassengerIdBeingUsedForFilter() + ""
        };
        boolean fromPinpad = PINPAD.equals(passengerFilterEditedBy);
        // Every search restarts paging at page 1 with 25 rows. An empty field uses no text filter.
        if (searchText != null && !searchText.isEmpty()) {
            this.paginationRequest = new PaginationRequest(25, 1, searchText);
            fetchPassengersFromDataBase(paginationRequest,
                    routesString,
                    stopsString,
                    argumentsForQuery,
                    fromPinpad);
        } else {
            this.paginationRequest = new PaginationRequest(25, 1, null);
            fetchPassengersFromDataBase(paginationRequest,
                    routesString,
                    stopsString,
                    argumentsForQuery,
                    fromPinpad);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Clears the shown list before the new search so the reloaded first page does not append
        // to stale rows.
        this.passengersList = new ArrayList<>();
        this.runPassengerListCalculation();
        if (passengerSelected != null) {
            // Re-reads the selected passenger's status; if the query returns no row,
            // passengerSelected becomes null and the detail panel is left as it was.
            this.passengerSelected = this.getPassengerCurrentStatus(passengerSelected.getUserId());
            if (passengerSelected != null) {
                this.loadPassengerSelected();
            }
        }
    }

    @Override
    public void noticeOfAction() {
        super.noticeOfAction();
        // Returns the dialog to its idle state: empty search text, detail panel hidden, pin pad
        // shown instead of the keyboard.
        this.cleanKeyboardStatus();
    }

    private void cleanKeyboardStatus() {
        searchStudentField.setText("");
        passengerInformationContainer.setVisibility(View.GONE);
        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        keyboardContainer.setVisibility(View.GONE);
        pinPadContainer.setVisibility(View.VISIBLE);
    }

    private User getPassengerCurrentStatus(long passengerId) {
        // Parameters for getPassengerStatusOnTheBus.sql: nearest stop's route id, current stop id,
        // route id again, trace id and the passenger id; only the first returned row is used, and
        // no row gives null.
        String[] argumentsForQuery = new String[]{
                busScreenHolder.getActualStopByDistance().getRouteId().intValue() + "",
                busScreenHolder.getActualStop().getStopId().intValue() + "",
                busScreenHolder.getActualStopByDistance().getRouteId().intValue() + "",
                busScreenHolder.getTraceId(),
                passengerId + ""
        };
        List<User> passengers = findPassengers("getPassengerStatusOnTheBus.sql", argumentsForQuery);
        if(!passengers.isEmpty()) {
            return passengers.get(0);
        }
        return null;
    }

    public void setPassengersQuery(String passengersQuery) {
        this.passengersQuery = passengersQuery;
    }

    public void setPassengerDialogTitle(String passengerDialogTitle) {
        this.passengerDialogTitle = passengerDialogTitle;
    }

    void runAccessProcess () {
        if (passengerSelected != null) {
            // Manual selection in this dialog is recorded with the DOCUMENT_ID access type before
            // the controller runs the access.
            passengerSelected.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            passengerSelected.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            schoolBusAccessController.executeUserAccessWithoutSecurity(passengerSelected, busScreenHolder);
            // Status is re-read from the database after the access so the row and buttons show the
            // stored state; a null result here clears the selection, and later button taps do
            // nothing until a passenger is picked again.
            passengerSelected = this.getPassengerCurrentStatus(passengerSelected.getUserId());
            if (passengerSelected != null) {
                refreshPassengerListAfterAnAccess(passengerSelected);
                refreshPassengerStatusOnTheBus();
            }
        }
    }

    void refreshPassengerListAfterAnAccess(User userThatAccess) {
        // Passes refreshList the position the passenger held before the list was re-sorted; if the
        // passenger is not in the shown list, nothing is redrawn.
        int userIndexInList = updatePassengerOfTheList(userThatAccess);
        if(userIndexInList != -1) {
            sortThePassengerListByStopAction(passengersList);
            passengerListAdapter.refreshList(passengersList, userIndexInList);
        }
    }

    private int updatePassengerOfTheList(User passengerUpdated) {
        if (passengersList != null && !passengersList.isEmpty()) {
            // Linear search by user id comparing long values, taking the first match; the list
            // entry is replaced with the freshly loaded user object.
            int passengerIndex = IntStream.range(0, passengersList.size())
                    .filter(userIndex -> passengersList.get(userIndex).getUserId().longValue() == passengerUpdated.getUserId().longValue())
                    .findFirst()
                    .orElse(-1);
            if (passengerIndex != -1){
                passengersList.set(passengerIndex, passengerUpdated);
                return passengerIndex;
            }
        }
        return -1;
    }

    // highest stop action first
    private void sortThePassengerListByStopAction(List<User> passengerList){
        // Comparator swaps its arguments for descending order: actions 0, 5, 2 sort to 5, 2, 0.
        // Collections.sort is stable, so ties keep their query order.
        Collections.sort(passengerList, (passengerA, passengerB) -> Integer.compare(passengerB.getActionOnTheStop(), passengerA.getActionOnTheStop()));
    }

    private void loadRegisteredPassengers(PassengersDTO registeredPassengers, boolean isLastRecord) {
        this.passengers = registeredPassengers.getPassengers();
        List<User> users = new ArrayList<>();
        // The empty-state view is chosen from the raw page, before the dialog's list filter runs.
        if (!passengers.isEmpty()) {
            emptyFieldForSearchList.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        } else {
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            passengersRegisteredList.setVisibility(View.INVISIBLE);
        }
        // For each user, the pagination cursor is rewound and scanned fully, and route status and
        // seat data are copied onto that user when user_id matches, so the cost grows with users
        // times rows. The cursor is closed afterwards, so it is used once per page.
        Cursor cursor = paginationRequest.getCursor();
        for (User user : this.passengers) {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (cursor.getLong(cursor.getColumnIndex("user_id")) == user.getUserId()) {
                        fillOnRouteStatusInformation(user, cursor);
                        fillSeatingChartData(user, cursor);
                        users.add(user);
                    }
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Each page is filtered and sorted on its own before it is appended, so rows already on
        // screen from earlier pages keep their order ahead of the new ones.
        this.passengers = applyDialogDefaultListFilter(this.passengers);
        sortThePassengerListByStopAction(this.passengers);
        this.passengersList.addAll(passengers);
        passengerListAdapter.refreshData(this.passengersList, isLastRecord, SEARCH);
    }

    private void dismissThisDialog() {
        this.dismiss();
    }

    /**
     * Runs a named SQL file through the DAO and converts every row, with route status and seat
     * data, into a User.
     */
    private List<User> findPassengers(String findPassengerQuery, String[] args) {
        Cursor cursor = reaxiumUsersDAO.getPassengers(args, findPassengerQuery);
        return getPassengersWithRouteStatusInformationFromCursor(cursor);
    }

    /**
     * Each call starts a fresh thread with a new handler; the result reaches
     * loadRegisteredPassengers through PassengersCalculationHandler.operationResult.
     */
    public void fetchPassengersFromDataBase(PaginationRequest paginationRequest, String[] arguments,
                                            boolean fromPinpad) {
        PassengersCalculationHandler passengersHandler = new PassengersCalculationHandler();
        Runnable loadPassengers = new PassengersListLoaderMultipleRun(paginationRequest,
                passengersHandler, mContext, arguments, fromPinpad );
        Thread passengerLoader = new Thread(loadPassengers);
        passengerLoader.start();
    }

    /**
     * Variant used by the searches, which also passes the selected route ids and the filtered stop
     * ids to the loader.
     */
    public void fetchPassengersFromDataBase(PaginationRequest paginationRequest, List<String> routes, List<String> stops, String[] arguments,
                                            boolean fromPinpad) {
        PassengersCalculationHandler passengersHandler = new PassengersCalculationHandler();
        Runnable loadPassengers = new PassengersListLoaderMultipleRun(paginationRequest,
                passengersHandler, routes, stops, mContext, arguments, fromPinpad );
        Thread passengerLoader = new Thread(loadPassengers);
        passengerLoader.start();
    }

    /**
     * sortBy takes one of the DAO's ORDER_BY constants and is passed through with the query file
     * name and arguments.
     */
    private List<User> findPassengers(String findPassengerQuery, String[] args, int sortBy) {
        Cursor cursor = reaxiumUsersDAO.getPassengersWithOrderFilter(args, findPassengerQuery, sortBy);
        return getPassengersWithRouteStatusInformationFromCursor(cursor);
    }

    private List<User> applyDialogDefaultListFilter(List<User> passengerList) {
        // A null filter, a null list or an empty list returns the input unchanged without calling
        // the filter.
        if(this.listFilter != null && passengerList != null && !passengerList.isEmpty()) {
            passengerList = this.listFilter.filter(passengerList);
        }
        return passengerList;
    }

    private List<User> getPassengersWithRouteStatusInformationFromCursor(Cursor cursor) {
        List<User> users = new ArrayList<>();
        // A null cursor gives an empty list. The cursor is closed in the finally block even if
        // building a user throws, and an empty cursor is closed in the else branch.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    User user = reaxiumUsersDAO.fillAUser(cursor);
                    fillOnRouteStatusInformation(user, cursor);
                    fillSeatingChartData(user, cursor);
                    users.add(user);
                } while (cursor.moveToNext());
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return users;
    }

    private User fillOnRouteStatusInformation(User user, Cursor resultSet) {
        try {
            // in_out gives the starting stop action, which access_type then adjusts. Example:
            // in_out 1 with access IN away from the last stop becomes 0 with onBoard true; on the
            // last stop any IN passenger becomes 5 and sorts first.
            user.setActionOnTheStop(resultSet.getInt(resultSet.getColumnIndex("in_out")));
            String accessType = resultSet.getString(resultSet.getColumnIndex("access_type"));
            if (TrafficType.IN.getTrafficTypeName().equals(accessType)) {
                if (user.getActionOnTheStop() == 1) {
                    user.setActionOnTheStop(0);
                }
                if (busScreenHolder.isOnTheLastStop()) {
                    user.setActionOnTheStop(5);
                }
                user.setOnBoard(true);
            } else if (TrafficType.OUT.getTrafficTypeName().equals(accessType)) {
                if (user.getActionOnTheStop() == 2) {
                    user.setActionOnTheStop(0);
                }
            }

            // A positive id_route marks the user as related to the route; zero or less leaves the
            // flag as it was.
            if (resultSet.getInt(resultSet.getColumnIndex("id_route")) > 0) {
                user.setRelatedToTheRoute(true);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception triggered in fillOnRouteStatusInformation method");
        }

        try {
            // Department data sits in its own try block, so a row without department columns still
            // yields a usable user, only without a department.
            Department department = new Department();
            department.setDepartmentId(resultSet.getLong(resultSet.getColumnIndex("user_department_id")));
            department.setDepartmentName(resultSet.getString(resultSet.getColumnIndex("user_department_name")));
            department.setDepartmentTypeId(resultSet.getString(resultSet.getColumnIndex("user_department_type_id")));
            user.setDepartment(department);
        } catch (Exception e) {
            Log.e(TAG, "User without deparment, deparment data not loaded");
        }
        return user;
    }

    private void fillSeatingChartData(User user, Cursor resultSet) {
        try {

            final int assignedSeatColumnIndex = resultSet.getColumnIndex("assigned_seat");

            // The assigned_seat column is optional: when the query does not select it,
            // getColumnIndex returns -1 and the seat name is left unset.
            if (assignedSeatColumnIndex != -1) {
                final String assignedSeatName = resultSet.getString(assignedSeatColumnIndex);
                user.setAssignedSeatName(assignedSeatName);
            }
        } catch (Exception e) {
            Log.v(GGGlobalValues.TRACE_ID, "Failed to set assigned seat Name", e);
        }
    }

    void loadPassengerSelected () {
        // Swaps the keypad for the detail panel; the back button reverses this swap.
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.VISIBLE);
        if (passengerSelected.getNickname() != null && !passengerSelected.getNickname().isEmpty()) {
            // With a nickname the name reads as first, second, both last names, then a comma and
            // the nickname in quotes, for example: First Second Last1 Last2, "Nick".
            StringBuilder fullNameString = new StringBuilder()
                    .append(passengerSelected.getFirstName()).append(" ")
                    .append(passengerSelected.getSecondName()).append(" ")
                    .append(passengerSelected.getFirstLastName()).append(" ")
                    .append(passengerSelected.getSecondLastName()).append(", ")
                    .append("\"").append(passengerSelected.getNickname()).append("\"")
                    .append(" ");
            passengerFullName.setText(fullNameString);
        } else {
            passengerFullName.setText(passengerSelected.getFirstName() + " "
                    + passengerSelected.getSecondName() + " "
                    + passengerSelected.getFirstLastName() + " "
                    + passengerSelected.getSecondLastName());
        }
        passengerID.setText(passengerSelected.getDocumentId());
        String studentTypeId = passengerSelected.getDepartment().getDepartmentTypeId();
        String studentDeparmentName = passengerSelected.getDepartment().getDepartmentName();
        passengerGrade.setText(studentDeparmentName);
        // Department type "2" shows the department name in red, any other non-null type in gray,
        // and a null type leaves the current color.
        if (studentTypeId != null && "2".equals(studentTypeId)) {
            passengerGrade.setTextColor(Color.RED);
        } else if (studentTypeId != null) {
            passengerGrade.setTextColor(Color.GRAY);
        }

        passengerBusinessName.setText(passengerSelected.getBusiness().getBusinessName());

        // Glide shows the bundled avatar while the photo loads and when it fails to load.
        Glide
                .with(mContext)
                .load(passengerSelected.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(passengerPhoto);
        // Sets the pick-up and drop-off buttons from the selection's onBoard flag, then hides the
        // soft keyboard.
        this.refreshPassengerStatusOnTheBus();

        GGUtil.hideKeyboard(passengerInformationContainer, mContext);
    }

    void refreshPassengerStatusOnTheBus () {
        // Exactly one button is usable at a time: an on-board passenger can only be dropped off,
        // anyone else can only be picked up.
        if (passengerSelected.isOnBoard()) {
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

    /**
     * Receives the loader's outcome; both the success and the error path hide the loading overlay.
     */
    class PassengersCalculationHandler extends SimpleHandler {

        @Override
        public void operationResult(Object result) {
            // The result is cast to PassengersDTO, so the loader must deliver that type; its
            // last-records flag is passed on to the adapter.
            PassengersDTO passengersDTO = (PassengersDTO) result;
            loadRegisteredPassengers(passengersDTO, passengersDTO.isLastRecords());
            loaderContainer.setVisibility(View.GONE);
        }

        @Override
        public void errors(Object validationErrors) {
            Log.e(TAG, "Passenger list could not be loaded: " + validationErrors);
            loaderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Plain bean pairing a list of users with an exception, extending AppBean.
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
