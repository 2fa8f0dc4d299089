/*
 * Shows a searchable list of passengers for the current bus route and stop, and lets the operator
 * mark a chosen passenger as picked up or dropped off. Text typed on the on-screen pin pad or
 * keyboard becomes a pattern stored on the BusScreenHolder. A PassengersListLoader then runs on a
 * worker thread, and PassengersCalculationHandler passes each page to loadRegisteredPassengers,
 * which adds route status, filters, sorts and appends to passengersList. Row clicks index into
 * passengersList, so it must stay in the adapter's order. setDialogControllers must be called
 * before the dialog is created, because onCreate runs the first search through busScreenHolder.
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
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.schoolbus.ListFilter;
import braverix.reaxium_access_control.modules.schoolbus.adapter.PassengerListAdapter;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessController;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.schoolbus.loader.PassengersListLoader;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPassengersDialog extends SiblingDialog {

    public static final String GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL = "getAllPassengersFilteredByKeyboard.sql";
    public static final String GET_ALL_PASSENGERS_FILTERED_SQL = "getAllPassengersFiltered.sql";
    public static final String SORT_BY_FIRST_NAME = "SORT BY: FIRST NAME";
    public static final String SORT_BY_LAST_NAME = "SORT BY: LAST NAME";
    public static final String LAST_NAME = "LAST NAME";
    public static final String SEARCH = "SEARCH";

    private SchoolBusAccessController schoolBusAccessController;
    /**
     * Holds the latest page from the loader after filtering and sorting. The adapter is also given
     * this list at construction, but reassigning the field later does not reach the adapter.
     */
    private List<User> passengers = new ArrayList<>();
    /**
     * Accumulated rows in the order the adapter shows them. onUserClicked reads it by position, so
     * every refresh, sort or replacement must also go to the adapter.
     */
    private List<User> passengersList = new ArrayList<>();

    private RecyclerView passengersRegisteredList;
    private PassengerListAdapter passengerListAdapter;
    private TextView passengerDialogTitleTextView;
    private String passengersQuery;
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    private PinPadAdapter pinPadAdapter;
    private EditText searchStudentField;
    private LinearLayout pinPadContainer;
    private String passengerDialogTitle;
    private LinearLayout keyboardContainer;
    private TextView emptyFieldForSearchList;
    private LinearLayout pinOrKeyboardContainer;
    private KeyboardAdapter keyboardAdapter;
    private LinearLayout closeDialog;
    private LinearLayout loaderContainer;
    private BusScreenHolder busScreenHolder;

    /*Passenger Information View*/
    private LinearLayout passengerInformationContainer;
    private User passengerSelected;
    private TextView passengerFullName;
    private TextView passengerID;
    private TextView passengerGrade;
    private ImageView passengerPhoto;
    private TextView passengerBusinessName;
    private RelativeLayout pickUpContainer;
    private RelativeLayout dropOffContainer;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private TextView filterButton;
    private List<User> searchHelperList = new ArrayList<>();
    private static String PINPAD = "PINPAD";
    private static String KEYBOARD = "KEYBOARD";
    /**
     * Records which input surface last edited the search text. It chooses between the pin-pad and
     * keyboard query variants in the loader and in the sort button. It defaults to the pin pad,
     * matching the pin pad shown first.
     */
    private String passengerFilterEditedBy = PINPAD;
    private PaginationRequest paginationRequest;
    private ListFilter<User> listFilter;

    /**
     * listFilter may be null, in which case applyDialogDefaultListFilter returns pages unfiltered.
     */
    public SearchPassengersDialog(Context context, ListFilter<User> listFilter) {
        super(context, R.style.SiblingDialog);
        mContext = context;
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(mContext);
        this.listFilter = listFilter;
    }

    /**
     * Must run before the dialog is first shown, since onCreate starts a search that dereferences
     * busScreenHolder, and runAccessProcess needs the controller.
     */
    public void setDialogControllers(SchoolBusAccessController schoolBusAccessController, BusScreenHolder busScreenHolder) {
        this.schoolBusAccessController = schoolBusAccessController;
        this.busScreenHolder = busScreenHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_passangers_dialog);
        // Default paging is 25 rows from page 1 with no search text. It is replaced whenever a
        // search runs.
        paginationRequest = new PaginationRequest(25, 1, null);
        setViews();
        // The custom title is applied only when it is non-blank; otherwise the layout's own title
        // text stays.
        setOnShowListener(dialog -> {
            if (passengerDialogTitle != null && !"".equals(passengerDialogTitle.trim())) {
                passengerDialogTitleTextView.setText(passengerDialogTitle);
            }
        });
    }

    private void setViews() {
        passengerDialogTitleTextView = findViewById(R.id.passengerDialogTitle);
        closeDialog = findViewById(R.id.backButton);
        // Back acts in two steps: from the passenger detail panel it returns to the keypad, and
        // only from the keypad does it close the dialog.
        closeDialog.setOnClickListener(v -> {
            if(pinOrKeyboardContainer.getVisibility() == View.VISIBLE){
                dismissThisDialog();
            }else{
                passengerInformationContainer.setVisibility(View.GONE);
                pinOrKeyboardContainer.setVisibility(View.VISIBLE);
            }
        });

        /*Passenger Information View*/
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
        filterButton = findViewById(R.id.filterbtn);

        // Each pin press marks the pin pad as the editing surface before acting, so a later search
        // or sort uses the pin-pad query.
        pinPadAdapter.loadPinPadListener((pin) -> {
             passengerFilterEditedBy = PINPAD;
            String text = searchStudentField.getText().toString();
            if (pin.isDelete()) {
                // Delete drops the last character, for example "123" becomes "12". On empty text
                // it leaves "" instead of failing in substring.
                String newText = text.length() > 0 ? text.substring(0, text.length() - 1) : "";
                searchStudentField.setText(newText);
            } else if (pin.isGoToAlphabet()) {
                pinPadContainer.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
            } else if (pin.isGoToSearch()) {
                // A new search starts from an empty list, because loadRegisteredPassengers appends
                // pages rather than replacing them.
                passengersList = new ArrayList<>();
                runPassengerListCalculation();
            } else if (pin.isToGoCommit()) {
                searchStudentField.setText("");
            } else {
                String newText = text + pin.getValue();
                searchStudentField.setText(newText);
            }
        });

        keyboardAdapter = new KeyboardAdapter(pinOrKeyboardContainer);
        // Mirrors the pin pad handler, but marks the keyboard as the editing surface and switches
        // back to the numeric pad.
        keyboardAdapter.loadKeyboardListener(key -> {
            passengerFilterEditedBy = KEYBOARD;
            String text = searchStudentField.getText().toString();
            if (key.isDelete()) {
                String newText = text.length() > 0 ? text.substring(0, text.length() - 1) : "";
                searchStudentField.setText(newText);
            } else if (key.isGoToNumeric()) {
                keyboardContainer.setVisibility(View.GONE);
                pinPadContainer.setVisibility(View.VISIBLE);
            } else if (key.isGoToSearch()) {
                passengersList = new ArrayList<>();
                runPassengerListCalculation();
            } else if (key.isGoToCommit()) {
                searchStudentField.setText("");
            } else {
                String newText = text + key.getValue();
                searchStudentField.setText(newText);
            }
        });

        searchStudentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });

        pickUpContainer.setOnClickListener(v -> runAccessProcess());
        dropOffContainer.setOnClickListener(v -> runAccessProcess());
        // Toggles the sort order. It reloads the full filtered list synchronously on the click
        // thread and replaces the list instead of paging it. The label shows the next order: while
        // it mentions LAST NAME, a last-name query runs and the label flips to first name, and the
        // reverse.
        filterButton.setOnClickListener(v-> {
            String buttonText = filterButton.getText().toString();
            boolean isPinPadActivated = PINPAD.equals(passengerFilterEditedBy);

            List<User> passengerListFiltered = new ArrayList<>();

            // Six positional query arguments: route id three times, stop id, trace id, and the
            // search pattern last saved on the holder by runPassengerListCalculation.
            String [] arguments = new String[]{
                    busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                    busScreenHolder.getActualStop().getStopId().intValue()+"",
                    busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                    busScreenHolder.getTraceId()+"",
                    busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                    busScreenHolder.getPassengerIdBeingUsedForFilter()
            };

            if(buttonText.contains(LAST_NAME)){
                List<User> filteredPassengerList;
                if(isPinPadActivated){
                    filteredPassengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_LAST_NAME);
                    // passengersList is refilled with the same rows given to the adapter, so click
                    // positions keep matching the displayed order.
                    passengersList.clear();
                    passengersList.addAll(filteredPassengerList);
                }else{
                    filteredPassengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_LAST_NAME);
                    passengersList.clear();
                    passengersList.addAll(filteredPassengerList);
                }

                // Passing true tells the adapter that every record is loaded, since this query is
                // not paged.
                passengerListAdapter.refreshData(filteredPassengerList, true, SEARCH);
                filterButton.setText(SORT_BY_FIRST_NAME);
            }else {
                List<User> filteredPassengerList;
                if(PINPAD.equals(passengerFilterEditedBy)){
                    filteredPassengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_FIRST_NAME);
                    passengersList.clear();
                    passengersList.addAll(filteredPassengerList);
                }else{
                    filteredPassengerList = findPassengers(GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL, arguments, ReaxiumUsersDAO.ORDER_BY_FIRST_NAME);
                    passengersList.clear();
                    passengersList.addAll(filteredPassengerList);
                }

                passengerListAdapter.refreshData(filteredPassengerList, true, SEARCH);
                filterButton.setText(SORT_BY_LAST_NAME);
            }
        });

        // The adapter must exist before the first search, because the handler's result calls
        // refreshData on it.
        loadPassengerListViewAdapters();
        runPassengerListCalculation();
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
        // The adapter starts with the passengers list, which is empty at this point. Rows arrive
        // later through refreshData.
        passengerListAdapter = new PassengerListAdapter(mContext, new OnUserClickListener() {
            @Override public void onUserClicked( int position ) {

                // Resolves the clicked row through passengersList, which holds the same order the
                // adapter was last given.
                passengerSelected = SearchPassengersDialog.this.passengersList.get(position);
                loadPassengerSelected();
            }

            @Override
            public void onMoreUsersRequest() {
                String searchText;
                if (SearchPassengersDialog.this.searchStudentField.getText() != null) {
                    searchText = SearchPassengersDialog.this.searchStudentField.getText().toString();
                }

                // Rebuilt from the holder so the next page uses the same route, stop, trace and
                // search pattern as the search that created paginationRequest.
                String [] arguments = new String[]{
                        busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                        busScreenHolder.getActualStop().getStopId().intValue()+"",
                        busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                        busScreenHolder.getTraceId()+"",
                        busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                        busScreenHolder.getPassengerIdBeingUsedForFilter()
                };

                boolean isPinPadActivated = PINPAD.equals(passengerFilterEditedBy);
                // Reuses the current paginationRequest instead of creating a new one, so the next
                // page keeps the search text and page size of the active search.
                fetchPassengersFromDataBase(paginationRequest, arguments, isPinPadActivated);
            }

            @Override public void onUserClicked( int position, String listName ) {

            }
        }, SearchPassengersDialog.this.passengers);

        passengersRegisteredList.setAdapter(passengerListAdapter);
    }

    /**
     * Starts a fresh search from the current field text. It shows the loader, scrolls to the top
     * and hands the query to a worker thread.
     */
    private void runPassengerListCalculation() {
        String searchText = "";
        if (searchStudentField.getText() != null) {
            searchText = searchStudentField.getText().toString();
        }
        // The text is wrapped in percent signs and stored on the holder, for example "12" becomes
        // "%12%" and empty text becomes "%%". Later page requests and sorts reuse that pattern.
        busScreenHolder.setPassengerIdBeingUsedForFilter("%"+searchText+"%");
        loaderContainer.setVisibility(View.VISIBLE);
        linearLayoutManager.scrollToPositionWithOffset(0,0);
        String [] arguments = new String[]{
                busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                busScreenHolder.getActualStop().getStopId().intValue()+"",
                busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                busScreenHolder.getTraceId()+"",
                busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                busScreenHolder.getPassengerIdBeingUsedForFilter()
        };
        boolean isPinPadActivated = PINPAD.equals(passengerFilterEditedBy);
        if(searchText != null && !searchText.isEmpty()){
            // Every search restarts paging at page 1, with 25 rows per page. A non-empty search
            // carries the text; an empty one carries none.
            paginationRequest = new PaginationRequest(25,1,searchText);
            fetchPassengersFromDataBase(paginationRequest, arguments, isPinPadActivated);
        }else{
            paginationRequest = new PaginationRequest(25,1,null);
            fetchPassengersFromDataBase(paginationRequest, arguments, isPinPadActivated);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        this.passengersList = new ArrayList<>();
        this.runPassengerListCalculation();
        if(passengerSelected != null){
            this.passengerSelected = this.getPassengerCurrentStatus(this.passengerSelected.getUserId());
            if(this.passengerSelected != null) {
                this.loadPassengerSelected();
            }
        }
    }

    @Override
    public void noticeOfAction() {
        super.noticeOfAction();
        cleanKeyboardStatus();
    }

    private void cleanKeyboardStatus() {
        searchStudentField.setText("");
        passengerInformationContainer.setVisibility(View.GONE);
        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        keyboardContainer.setVisibility(View.GONE);
        pinPadContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up one passenger's current on-bus status using route, stop, route again, trace id and
     * user id. It returns the first row, or null when the query finds nothing.
     */
    private User getPassengerCurrentStatus(long passengerID) {
        List<User> passengerList = this.findPassengers("getPassengerStatusOnTheBus.sql"
                ,new String[]{busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                        busScreenHolder.getActualStop().getStopId().intValue()+"",
                        busScreenHolder.getRouteSelected().getRouteId().intValue()+"",
                        busScreenHolder.getTraceId(),
                        ""+passengerID});
        return !passengerList.isEmpty()? passengerList.get(0) : null;
    }

    /**
     * Merges one loaded page into the list. For each passenger it scans the pagination cursor from
     * the first row and copies route status and seat data from every row whose user_id matches,
     * mutating the User objects in place. Then it closes that cursor, applies the dialog filter,
     * sorts, appends to passengersList and refreshes the adapter.
     */
    private void loadRegisteredPassengers(PassengersDTO passengersDTO, boolean allRecordsLoaded) {
        passengers = passengersDTO.getPassengers();
        List<User> usersList = new ArrayList<>();

        // Toggles the empty-result message based on this page alone, even though earlier pages may
        // already be in passengersList.
        if(!passengers.isEmpty()){
            emptyFieldForSearchList.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        }else{
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            passengersRegisteredList.setVisibility(View.INVISIBLE);
        }
        Cursor cursor = paginationRequest.getCursor();
        //Create the list to be added to the recycler
        for(User user: passengers){
            // moveToFirst rewinds the cursor for every passenger, so each user is matched against
            // all rows. The cost is passengers times rows per page.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    if (!cursor.isAfterLast()) {
                        if (cursor.getLong(cursor.getColumnIndex("user_id")) == user.getUserId()) {
                            this.fillOnRouteStatusInformation(user, cursor);
                            this.fillSeatingChartData(user, cursor);
                            usersList.add(user);
                        }
                        cursor.moveToNext();
                    }else{
                        break;
                    }
                } while (!cursor.isAfterLast());
            }
        }

        // The cursor carried by the request is closed here after the merge.
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        //Filter passengers from data base
        passengers = this.applyDialogDefaultListFilter(passengers);

        //Sort passengers list
        this.sortThePassengerListByStopAction(passengers);
        // Appends rather than replaces, so callers that start a new search clear passengersList
        // first.
        passengersList.addAll(passengers);

        // allRecordsLoaded comes from the DTO and tells the adapter whether more pages can still
        // be requested.
        passengerListAdapter.refreshData(passengersList, allRecordsLoaded, SEARCH);
    }

    private void dismissThisDialog() {
        this.dismiss();
    }

    /**
     * Runs a query synchronously and converts every row into a User with route status and seat
     * data.
     */
    private List<User> findPassengers(String findPassengerQuery, String [] arguments){
        Cursor cursor = reaxiumUsersDAO.getPassengers(arguments, findPassengerQuery);
        return this.getPassengersWithRouteStatusInformationFromCursor(cursor);
    }

    /**
     * Each call gets its own handler and a plain new thread. Results return through
     * PassengersCalculationHandler, which then updates the views.
     */
    public void fetchPassengersFromDataBase(PaginationRequest paginationRequest, String [] argument, boolean pinPadFilter) {
        PassengersCalculationHandler fetchPassengerCalculationHandler = new PassengersCalculationHandler();
        PassengersListLoader passengersListLoader = new PassengersListLoader(paginationRequest, fetchPassengerCalculationHandler,  mContext, argument, pinPadFilter);
        new Thread(passengersListLoader).start();
    }

    /**
     * Same as the two-argument form, but passes an order constant to the DAO, such as first or
     * last name.
     */
    private List<User> findPassengers(String findPassengerQuery, String [] arguments, int order){
        Cursor cursor = reaxiumUsersDAO.getPassengersWithOrderFilter(arguments, findPassengerQuery, order);
        return this.getPassengersWithRouteStatusInformationFromCursor(cursor);
    }

    /**
     * Sorts in place, highest actionOnTheStop first. For example, values 0, 5 and 2 end up as 5,
     * 2, 0, so passengers marked 5 on the last stop lead the list. Collections.sort is stable, so
     * equal values keep their query order.
     */
    private void sortThePassengerListByStopAction(List<User> passengerList) {
        Collections.sort(passengerList, (passenger1, passenger2) ->
                Integer.compare( passenger2.getActionOnTheStop(), passenger1.getActionOnTheStop()));

    }

    /**
     * Null or empty input skips the filter and is returned as is.
     */
    private List<User> applyDialogDefaultListFilter(List<User> passengers){
        if(listFilter != null && passengers != null && !passengers.isEmpty()){
            return listFilter.filter(passengers);
        }
        return passengers;
    }

    /**
     * Builds Users from every row and closes the cursor on every path, including an empty result
     * or an exception while filling a row. A null cursor yields an empty list.
     */
    private List<User> getPassengersWithRouteStatusInformationFromCursor( Cursor cursor ) {
        List<User> users = new ArrayList<>();
        if(cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    User user = reaxiumUsersDAO.fillAUser(cursor);
                    this.fillOnRouteStatusInformation(user, cursor);
                    this.fillSeatingChartData(user, cursor);
                    users.add(user);
                } while (cursor.moveToNext());
            }finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return users;
    }

    /**
     * Derives on-route status from the row's in_out and access_type columns. With access IN, an
     * in_out of 1 becomes 0, the last stop forces 5, and the user is marked on board. With access
     * OUT, an in_out of 2 becomes 0. For example, IN with in_out 1 gives 0 on a middle stop and 5
     * on the last stop.
     */
    private User fillOnRouteStatusInformation(User user, Cursor resultSet){
        try {
            user.setActionOnTheStop(resultSet.getInt(resultSet.getColumnIndex("in_out")));
            String accessType = resultSet.getString(resultSet.getColumnIndex("access_type"));
            if (TrafficType.IN.getTrafficTypeName().equals(accessType)) {
                if (user.getActionOnTheStop() == 1) {
                    user.setActionOnTheStop(0);
                }
                if (this.busScreenHolder.isOnTheLastStop()) {
                    user.setActionOnTheStop(5);
                }
                user.setOnBoard(true);
            } else if (TrafficType.OUT.getTrafficTypeName().equals(accessType)) {
                if (user.getActionOnTheStop() == 2) {
                    user.setActionOnTheStop(0);
                }
            }
            // A positive id_route marks the passenger as related to this route; zero or negative
            // leaves the flag unchanged.
            int idRouteTemp = resultSet.getInt(resultSet.getColumnIndex("id_route"));

            if(idRouteTemp > 0){
                user.setRelatedToTheRoute(true);
            }
        }catch (Exception e){
            Log.e(TAG, "Exception triggered in fillOnRouteStatusInformation method");
        }


        // Department loading has its own try block, so rows without department columns still keep
        // the route status set above.
        try{
            Department department = new Department();
            department.setDepartmentId(resultSet.getLong(resultSet.getColumnIndex("user_department_id")));
            department.setDepartmentName(resultSet.getString(resultSet.getColumnIndex("user_department_name")));
            department.setDepartmentTypeId(resultSet.getString(resultSet.getColumnIndex("user_department_type_id")));
            user.setDepartment(department);
        }catch (Exception e){
            Log.e(TAG, "User without deparment, deparment data not loaded");
        }
        return user;
    }

    private void fillSeatingChartData(User user, Cursor resultSet){
        try {
            // getColumnIndex returns -1 when the query has no assigned_seat column, so the seat
            // name is set only for queries that select it.
            final int assignSeatNameColumnIndex = resultSet.getColumnIndex("assigned_seat");
            if (assignSeatNameColumnIndex != -1) {
                user.setAssignedSeatName(resultSet.getString(assignSeatNameColumnIndex));
            }
        }catch (Exception otherException){
            Log.v(GGGlobalValues.TRACE_ID, "Failed to set assigned seat Name", otherException);
        }
    }


    /**
     * Swaps the keypad for the detail panel and fills it from passengerSelected, which must be
     * non-null. The nickname form appends the nickname in quotes after the four name parts.
     */
    void loadPassengerSelected() {
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.VISIBLE);

        if(passengerSelected.getNickname() != null && !passengerSelected.getNickname().isEmpty()){
            StringBuilder nicknameUserSelectedBuilder = new StringBuilder();
            nicknameUserSelectedBuilder.append(passengerSelected.getFirstName()).append(" ")
                    .append(passengerSelected.getSecondName()).append(" ")
                    .append(passengerSelected.getFirstLastName()).append(" ")
                    .append(passengerSelected.getSecondLastName()).append(", ")
                    .append("\"").append(passengerSelected.getNickname()).append("\" ");

            passengerFullName.setText(nicknameUserSelectedBuilder);
        }else{
            passengerFullName.setText(
                    passengerSelected.getFirstName() + " " +
                            passengerSelected.getSecondName() + " " +
                            passengerSelected.getFirstLastName() + " " +
                            passengerSelected.getSecondLastName()
            );
        }

        passengerID.setText(passengerSelected.getDocumentId());
        String departmentType = passengerSelected.getDepartment().getDepartmentTypeId();
        String departmentName = passengerSelected.getDepartment().getDepartmentName();
        passengerGrade.setText(departmentName);
        // Department type "2" shows the grade in red and any other non-null type in gray. A null
        // type leaves the current color.
        if(departmentType != null && "2".equals(departmentType)){
            passengerGrade.setTextColor(Color.RED);
        }else if(departmentType != null ){
            passengerGrade.setTextColor(Color.GRAY);
        }
        passengerBusinessName.setText(passengerSelected.getBusiness().getBusinessName());
        Glide.with(mContext).
                load(passengerSelected.getPhoto()).
                placeholder(R.drawable.user_avatar_thumnail).
                error(R.drawable.user_avatar_thumnail).
                into(passengerPhoto);
        this.refreshPassengerStatusOnTheBus();
        GGUtil.hideKeyboard(this.passengerInformationContainer, mContext);
    }

    /**
     * Only one action button is clickable at a time. On-board passengers can only be dropped off,
     * and others can only be picked up. Both buttons call runAccessProcess, so this clickable
     * state alone decides which action applies.
     */
    void refreshPassengerStatusOnTheBus() {
        if(passengerSelected.isOnBoard()){
            dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
            dropOffContainer.setClickable(true);
            pickUpContainer.setClickable(false);
            pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
        }else{
            dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
            dropOffContainer.setClickable(false);
            pickUpContainer.setClickable(true);
            pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
        }
    }

    /**
     * Tags the selection as a document-id access and runs it through the controller. It then
     * re-reads the passenger's status from the database, so the list entry and buttons reflect the
     * stored result. If that lookup returns nothing, passengerSelected becomes null and further
     * button presses do nothing.
     */
    void runAccessProcess() {
        if(this.passengerSelected != null){
            passengerSelected.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            passengerSelected.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            schoolBusAccessController.executeUserAccessWithoutSecurity(this.passengerSelected, this.busScreenHolder);
            this.passengerSelected = getPassengerCurrentStatus(passengerSelected.getUserId());
            if(this.passengerSelected != null) {
                this.refreshPassengerListAfterAnAccess(passengerSelected);
                this.refreshPassengerStatusOnTheBus();
            }
        }
    }

    /**
     * Replaces the stale list entry, re-sorts by the new stop action and lets the adapter redraw
     * from the returned index. A passenger not in the list changes nothing.
     */
    void refreshPassengerListAfterAnAccess(User userThatAccess) {
        int passengerListIndex = this.updatePassengerOfTheList(userThatAccess);
        if(passengerListIndex != -1) {
            this.sortThePassengerListByStopAction(this.passengersList);
            this.passengerListAdapter.refreshList(this.passengersList, passengerListIndex);
        }
    }

    /**
     * Linear search by user id that replaces the first match in place and returns its index. It
     * returns -1 for an empty list or no match. Ids are compared with longValue, so equal ids held
     * in separate Long objects still match.
     */
    private int updatePassengerOfTheList(User passengerUpdated) {
        if(this.passengersList != null && !this.passengersList.isEmpty()){
            int index = 0;
            for(User user: this.passengersList){
                if(user.getUserId().longValue() == passengerUpdated.getUserId().longValue()){
                    this.passengersList.set(index, passengerUpdated);
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    public void setPassengersQuery(String passengersQuery) {
        this.passengersQuery = passengersQuery;
    }

    public void setPassengerDialogTitle(String passengerDialogTitle) {
        this.passengerDialogTitle = passengerDialogTitle;
    }

    /**
     * Receives loader results. A success is cast to PassengersDTO and merged as the next page.
     */
    class PassengersCalculationHandler extends SimpleHandler{

        @Override
        public void operationResult(Object object) {
            PassengersDTO passengersDTO = (PassengersDTO)object;
            loadRegisteredPassengers(passengersDTO, passengersDTO.isLastRecords());
            loaderContainer.setVisibility(View.GONE);
        }

        @Override
        public void errors(Object errorMessages) {
            // On failure the loader is hidden and the empty message shown, while rows already
            // listed stay in place.
            Log.e(TAG, "Passenger list could not be loaded: " + errorMessages);
            loaderContainer.setVisibility(View.GONE);
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bundles a list of users with an exception that may have come from loading them.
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
