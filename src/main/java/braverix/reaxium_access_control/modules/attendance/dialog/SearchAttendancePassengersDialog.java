/*
 * Searches passengers and records their attendance check-ins and check-outs from a dialog. An
 * on-screen pin pad or letter keyboard builds the search text. The search key runs
 * runPassengerListCalculation, which starts PassengersAttendanceListLoader on a new thread with a
 * fresh PaginationRequest. PassengersCalculationHandler passes the returned page to
 * loadRegisteredPassengers, which merges route status from the request's cursor, filters, sorts
 * and appends it to passengersList for the adapter. Tapping a row shows that passenger's details,
 * and the check-in/check-out buttons call AttendanceAccessController and then refresh the list and
 * button states. setDialogControllers must be called before a passenger is selected, because those
 * paths call the controller.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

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
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.attendance.controller.AttendanceAccessController;
import braverix.reaxium_access_control.modules.attendance.model.Attendance;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.schoolbus.ListFilter;
import braverix.reaxium_access_control.modules.schoolbus.adapter.PassengerListAdapter;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A SiblingDialog that also reacts to the base class's refresh and noticeOfAction hooks by
 * rerunning the search or resetting the input panel.
 */
public class SearchAttendancePassengersDialog extends SiblingDialog {

    /**
     * Passed as the mode argument on every refreshData call to the adapter.
     */
    public static final String SEARCH = "SEARCH";
    public static final String SORT_BY_FIRST_NAME = "SORT BY: FIRST NAME";
    public static final String SORT_BY_LAST_NAME = "SORT BY: LAST NAME";
    public static final String GET_ALL_PASSENGERS_FILTERED_SQL = "getAllPassengersFiltered.sql";
    public static final String GET_ALL_PASSENGERS_FILTERED_BY_KEYBOARD_SQL = "getAllPassengersFilteredByKeyboard.sql";
    /**
     * KEYBOARD and PINPAD are stored in passengerFilterEditedBy; only equality with PINPAD is
     * checked, to pick the editedByPinPad flag sent to the loader.
     */
    private static String KEYBOARD = "KEYBOARD";
    private static String PINPAD = "PINPAD";
    public static final String LAST_NAME = "LAST NAME";

    private String passengersQuery;

    private KeyboardAdapter keyboardAdapter;
    private PinPadAdapter pinPadAdapter;
    private LinearLayout keyboardContainer;
    private LinearLayout pinPadContainer;
    private TextView passengerFullName;
    private TextView passengerID;
    private TextView passengerGrade;
    private ImageView passengerPhoto;
    private LinearLayout closeDialog;
    private TextView passengerBusinessName;
    private LinearLayout pinOrKeyboardContainer;
    private LinearLayout passengerInformationContainer;

    private RelativeLayout checkInContainer;
    private RelativeLayout checkOutContainer;
    private TextView passengerDialogTitleTextView;
    private LinearLayout loaderContainer;

    private String passengerDialogTitle;
    private TextView emptyFieldForSearchList;

    private User passengerSelected;

    private Context mContext;

    /**
     * passengers holds the latest page after filtering; passengersList accumulates every page
     * shown, and row clicks index into it.
     */
    private List<User> passengers = new ArrayList<>();
    private List<User> passengersList = new ArrayList<>();
    private List<User> searchHelperList = new ArrayList<>();

    private RecyclerView passengersRegisteredList;
    private PassengerListAdapter passengerListAdapter;
    private LinearLayoutManager linearLayoutManager;

    private TextView filterButton;
    private EditText searchStudentField;
    /**
     * Replaced by each new search; loadRegisteredPassengers reads and closes its cursor.
     */
    private PaginationRequest paginationRequest;
    /**
     * Starts as PINPAD, so loads made before any key press send editedByPinPad as true.
     */
    private String passengerFilterEditedBy = PINPAD;

    private ReaxiumUsersDAO reaxiumUsersDAO;
    private ListFilter<User> listFilter;

    private DeviceDAO deviceDAO;
    private Attendance attendance;
    private AttendanceAccessController attendanceAccessController;

    /**
     * listFilter may be null, in which case applyDialogDefaultListFilter returns each page
     * unchanged.
     */
    public SearchAttendancePassengersDialog(Context context, ListFilter<User> listFilter) {
        super(context, R.style.SiblingDialog);
        mContext = context;
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
        this.listFilter = listFilter;
    }

    /**
     * Needed before any selection or check-button tap, since refreshPassengerStatusOnTheBus and
     * both click handlers call the controller.
     */
    public void setDialogControllers(AttendanceAccessController attendanceAccessController, Attendance attendance) {
        this.attendanceAccessController = attendanceAccessController;
        this.attendance = attendance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_attendance_passangers_dialog);
        // setViews ends by running a search that replaces this request with its own.
        paginationRequest = new PaginationRequest(25, 1, null);

        setViews();

        // The title is applied when the dialog shows, so a title set after onCreate still takes
        // effect; a null or blank title keeps the layout's text.
        setOnShowListener(dialog -> {
            if (passengerDialogTitle != null && !"".equals(passengerDialogTitle.trim())) {
                passengerDialogTitleTextView.setText(passengerDialogTitle);
            }
        });
    }

    private void setViews() {

        deviceDAO = DeviceDAO.getInstance(mContext);

        passengerDialogTitleTextView = findViewById(R.id.passengerDialogTitle);
        closeDialog = findViewById(R.id.backButton);
        // Back works in two levels: from the search input it dismisses the dialog, and from the
        // passenger details it returns to the search input.
        closeDialog.setOnClickListener(v -> {
            if (pinOrKeyboardContainer.getVisibility() == View.VISIBLE) {
                dismissThisDialog();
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

        checkInContainer = findViewById(R.id.pickUpContainer);
        checkOutContainer = findViewById(R.id.dropOffCOntainer);

        passengersRegisteredList = findViewById(R.id.passenger_list);
        linearLayoutManager = new LinearLayoutManager(mContext);
        passengersRegisteredList.setLayoutManager(linearLayoutManager);
        passengersRegisteredList.setHasFixedSize(true);

        loaderContainer = findViewById(R.id.loadingContainer);

        searchStudentField = findViewById(R.id.passenger_name_or_id);

        pinOrKeyboardContainer = findViewById(R.id.pin_or_keyboard_container);

        keyboardContainer = findViewById(R.id.keyBoardContainer);
        pinPadContainer = findViewById(R.id.pinPadContainer);

        // Both adapters are built on the same container, and the visibility of keyboardContainer
        // and pinPadContainer decides which one the user sees.
        pinPadAdapter = new PinPadAdapter(pinOrKeyboardContainer);
        filterButton = findViewById(R.id.filterbtn);

        //PIN PAD START LOGIC
        pinPadAdapter.loadPinPadListener(pin -> {
            // Digits are appended to the field, delete drops the last character (no change when
            // empty), the alphabet key switches to the letter keyboard, commit clears the field,
            // and search starts a new query. For example, "12" followed by delete gives "1".
            passengerFilterEditedBy = PINPAD;
            String searchText = searchStudentField.getText().toString();
            if (pin.isDelete()) {
                String textResult = "";
                if (!searchText.isEmpty()) {
                    textResult = searchText.substring(0, searchText.length() - 1);
                }
                searchStudentField.setText(textResult);
            } else if (pin.isGoToAlphabet()) {
                pinPadContainer.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
            } else if (pin.isGoToSearch()) {
                // loadRegisteredPassengers appends with addAll, so the list is reset first;
                // without it, new results would follow the previous search's rows.
                passengersList = new ArrayList<>();
                runPassengerListCalculation();
            } else if (pin.isToGoCommit()) {
                searchStudentField.setText("");
            } else {
                String result = searchText + pin.getValue();
                searchStudentField.setText(result);
            }
        });
        //PIN PAD END LOGIC

        //KEYBOARD START LOGIC
        keyboardAdapter = new KeyboardAdapter(pinOrKeyboardContainer);
        keyboardAdapter.loadKeyboardListener(key -> {
            // Marks the keyboard as the last editor, so this search and later page requests send
            // editedByPinPad as false.
            passengerFilterEditedBy = KEYBOARD;
            String searchText = searchStudentField.getText().toString();
            if (key.isDelete()) {
                String textResult = "";
                if (!searchText.isEmpty()) {
                    textResult = searchText.substring(0, searchText.length() - 1);
                }
                searchStudentField.setText(textResult);
            } else if (key.isGoToNumeric()) {
                keyboardContainer.setVisibility(View.GONE);
                pinPadContainer.setVisibility(View.VISIBLE);
            } else if (key.isGoToSearch()) {
                passengersList = new ArrayList<>();
                runPassengerListCalculation();
            } else if (key.isGoToCommit()) {
                searchStudentField.setText("");
            } else {
                String result = searchText + key.getValue();
                searchStudentField.setText(result);
            }
        });
        //KEYBOARD END LOGIC


        searchStudentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Typing alone triggers nothing; a query runs only from a search key, a refresh, or a
            // request for more rows.
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Check-out starts visible. refreshPassengerStatusOnTheBus changes only its background and
        // clickability, not its visibility.
        checkOutContainer.setVisibility(View.VISIBLE);

        // executeAccess is called even when no passenger is selected; the list update and button
        // refresh happen only with a selection. Both buttons share the same handler, and only the
        // one left clickable by refreshPassengerStatusOnTheBus responds to taps.
        checkInContainer.setOnClickListener(v -> {
            attendanceAccessController.executeAccess(passengerSelected, attendance);
            if (passengerSelected != null) {
                refreshPassengerListAfterAnAccess(passengerSelected);
                refreshPassengerStatusOnTheBus();
            }
        });

        // Same steps as check-in; the controller decides which access is recorded.
        checkOutContainer.setOnClickListener(v -> {
            attendanceAccessController.executeAccess(passengerSelected, attendance);
            if (passengerSelected != null) {
                refreshPassengerListAfterAnAccess(passengerSelected);
                refreshPassengerStatusOnTheBus();
            }
        });

        // The adapter must exist before the first search, because the result handler calls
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

    /**
     * The adapter starts on the passengers list. A row's index is resolved against passengersList,
     * the list last passed to refreshData.
     */
    private void loadPassengerListViewAdapters() {
        passengerListAdapter =
            new PassengerListAdapter(mContext, new OnUserClickListener() {
                @Override
                public void onUserClicked(int index, String editedBy) {

                }

                @Override
                public void onUserClicked(int index) {
                    passengerSelected = passengersList.get(index);
                    loadPassengerSelected();
                }

                // Reuses the current paginationRequest instead of creating one and leaves
                // passengersList intact, so this page's results are appended below the rows
                // already shown.
                @Override
                public void onMoreUsersRequest() {
                    String busServiceQuery;
                    String searchFieldText = "";
                    if (searchStudentField.getText() != null) {
                        searchFieldText = searchStudentField.getText().toString();
                    }
                    // The field text becomes a contains pattern: "ana" gives "%ana%", and an empty
                    // field gives "%%".
                    busServiceQuery = "%" + searchFieldText + "%";
                    String argument[] = {busServiceQuery};
                    boolean filteredByPinPad = PINPAD.equals(passengerFilterEditedBy);
                    fetchPassengersFromDataBase(paginationRequest, argument, filteredByPinPad);
                }

            }, passengers);

        passengersRegisteredList.setAdapter(passengerListAdapter);
    }

    /**
     * Starts a new query: shows the loader, scrolls to the top, builds the "%text%" pattern and a
     * new request with the same 25 and 1 arguments, then fetches on a worker thread.
     */
    private void runPassengerListCalculation() {
        String busServiceQuery;
        String searchFieldText = "";
        if (searchStudentField.getText() != null) {
            searchFieldText = searchStudentField.getText().toString();
        }
        busServiceQuery = "%" + searchFieldText + "%";
        loaderContainer.setVisibility(View.VISIBLE);
        // Jumps back to the first row, so the new results are seen from their start.
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        String argument[] = {busServiceQuery};
        boolean filteredByPinPad = PINPAD.equals(passengerFilterEditedBy);
        boolean searchFieldTextIsEmpty = searchFieldText.isEmpty();
        // Both branches send the same pattern and flag; they differ only in whether the request
        // carries the search text or null.
        if (!searchFieldTextIsEmpty) {
            // Every search starts from a new request. A non-empty search carries the search text;
            // an empty one carries none.
            paginationRequest = new PaginationRequest(25, 1, searchFieldText);
            fetchPassengersFromDataBase(paginationRequest, argument, filteredByPinPad);
        } else {
            paginationRequest = new PaginationRequest(25, 1, null);
            fetchPassengersFromDataBase(paginationRequest, argument, filteredByPinPad);
        }
    }

    /**
     * Reruns the current search from an empty list, and redraws the selected passenger's panel
     * from the object already held.
     */
    @Override
    public void refresh() {
        super.refresh();
        passengersList = new ArrayList<>();
        runPassengerListCalculation();
        if (passengerSelected != null) {
            loadPassengerSelected();
        }
    }

    /**
     * After the base notice, the input returns to its start state: empty text, pin pad shown,
     * details hidden. No search is run.
     */
    @Override
    public void noticeOfAction() {
        super.noticeOfAction();
        cleanKeyboardStatus();
    }

    /**
     * The pin pad, not the keyboard, is the panel restored here.
     */
    private void cleanKeyboardStatus() {
        searchStudentField.setText("");
        passengerInformationContainer.setVisibility(View.GONE);
        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        keyboardContainer.setVisibility(View.GONE);
        pinPadContainer.setVisibility(View.VISIBLE);
    }

    public void setPassengersQuery(String passengersQuery) {
        this.passengersQuery = passengersQuery;
    }

    public void setPassengerDialogTitle(String passengerDialogTitle) {
        this.passengerDialogTitle = passengerDialogTitle;
    }

    /**
     * Replaces the passenger in the latest page by user id, re-sorts the whole accumulated list by
     * stop action, and hands it to the adapter.
     */
    void refreshPassengerListAfterAnAccess(User spUserToChanginStatus) {
        updatePassengerOfTheList(spUserToChanginStatus);
        sortThePassengerListByStopAction(passengersList);
        passengerListAdapter.refreshList(passengersList);
    }

    /**
     * Scans in order and stops at the first user id match; ids are compared as long values, not as
     * Long references. The list is left unchanged when it is empty or has no match.
     */
    private void updatePassengerOfTheList(User spUserUpdated) {
        if (this.passengers != null && !this.passengers.isEmpty()) {
            int index = 0;
            for (User spUser : this.passengers) {
                if (spUser.getUserId().longValue() == spUserUpdated.getUserId().longValue()) {
                    this.passengers.set(index, spUserUpdated);
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Sorts in descending order of getActionOnTheStop. For example, values 0, 2, 1 become 2, 1, 0;
     * Collections.sort is stable, so equal values keep their order.
     */
    private void sortThePassengerListByStopAction(List<User> passengerList) {
        Collections.sort(passengerList, new Comparator<User>() {
            @Override
            public int compare(User p1, User p2) {
                return p1.getActionOnTheStop() > p2.getActionOnTheStop() ? -1 : (p1.getActionOnTheStop() < p2.getActionOnTheStop()) ? 1 : 0;
            }
        });
    }

    /**
     * For each passenger, the whole cursor is scanned from its first row, and every row with the
     * same user_id fills route status and seat data. With 25 passengers and 25 rows, that is 625
     * row visits.
     */
    private void loadRegisteredPassengers(PassengersDTO returnedPassengers, boolean noMoreUsersToFind) {
        passengers = returnedPassengers.getPassengers();
        List<User> passengersListHelper = new ArrayList<>();
        // This empty-state check sees the page before listFilter runs.
        if (passengers.isEmpty()) {
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            passengersRegisteredList.setVisibility(View.INVISIBLE);
        } else {
            emptyFieldForSearchList.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        }

        // The cursor belongs to the request and is closed below once the merge is done.
        Cursor returnedPassengersCursor = paginationRequest.getCursor();

        for (User passengerLoop : passengers) {

            if (returnedPassengersCursor != null && returnedPassengersCursor.moveToFirst()) {
                while (!returnedPassengersCursor.isAfterLast()) {
                    if (returnedPassengersCursor.getLong(returnedPassengersCursor.getColumnIndex("user_id")) == passengerLoop.getUserId()) {
                        fillOnRouteStatusInformation(passengerLoop, returnedPassengersCursor);
                        fillSeatingChartData(passengerLoop, returnedPassengersCursor);
                        passengersListHelper.add(passengerLoop);
                    }
                    returnedPassengersCursor.moveToNext();
                }
            }
        }

        if (returnedPassengersCursor != null && !returnedPassengersCursor.isClosed()) {
            returnedPassengersCursor.close();
        }

        // Filtering and sorting apply to this page only. Appended pages are not sorted against
        // each other until refreshPassengerListAfterAnAccess sorts the whole list.
        passengers = this.applyDialogDefaultListFilter(passengers);
        sortThePassengerListByStopAction(passengers);

        passengersList.addAll(passengers);
        // The adapter receives the whole accumulated list and the DTO's last-records flag.
        passengerListAdapter.refreshData(passengersList, noMoreUsersToFind, SEARCH);
    }

    private void dismissThisDialog() {
        this.dismiss();
    }

    /**
     * Runs the DAO query with its parameters and converts the cursor into users with route and
     * seat data.
     */
    private List<User> findPassengers(String query, String[] searchInfoParameters) {
        Cursor cursor = reaxiumUsersDAO.getPassengers(searchInfoParameters, query);
        return getPassengersWithRouteStatusInformationFromCursor(cursor);
    }

    /**
     * Each call starts its own thread and handler. No earlier load is cancelled, so each result is
     * appended when its handler reports.
     */
    public void fetchPassengersFromDataBase(PaginationRequest paginationRequest, String[] searchArgs, boolean editedByPinPad) {
        PassengersCalculationHandler passengersCalculationHandler = new PassengersCalculationHandler();
        new Thread(new PassengersAttendanceListLoader(paginationRequest, passengersCalculationHandler, mContext, searchArgs,
            editedByPinPad)).start();
    }

    /**
     * Like findPassengers above, but passes the sort argument to the DAO's ordered query.
     */
    private List<User> findPassengers(String query, String[] searchInfoParameters, int sort) {
        Cursor cursor = reaxiumUsersDAO.getPassengersWithOrderFilter(searchInfoParameters, query, sort);
        return getPassengersWithRouteStatusInformationFromCursor(cursor);
    }

    /**
     * Filters only when a filter is set and the list is non-empty; otherwise the same list object
     * is returned.
     */
    private List<User> applyDialogDefaultListFilter(List<User> passengers) {
        if (listFilter != null && passengers != null && !passengers.isEmpty()) {
            return listFilter.filter(passengers);
        }
        return passengers;
    }

    /**
     * Builds one user per row with fillAUser and adds route and seat data. The cursor is closed on
     * every path: when empty, when done, or when an exception escapes, through the finally block.
     */
    private List<User> getPassengersWithRouteStatusInformationFromCursor(Cursor cursor) {
        List<User> passengers = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    User spUser = reaxiumUsersDAO.fillAUser(cursor);
                    fillOnRouteStatusInformation(spUser, cursor);
                    fillSeatingChartData(spUser, cursor);
                    passengers.add(spUser);
                } while (cursor.moveToNext());
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return passengers;
    }

    /**
     * in_out sets the stop action. An IN access clears action 1 to 0 and marks the passenger on
     * board, and an OUT access clears action 2 to 0. For example, in_out 1 with IN gives action 0
     * and onBoard true, while in_out 2 with IN keeps 2. An id_route above 0 marks the passenger as
     * related to the route.
     */
    private User fillOnRouteStatusInformation(User passenger, Cursor resultSet) {
        try {
            passenger.setActionOnTheStop(resultSet.getInt(resultSet.getColumnIndex("in_out")));
            String tType = resultSet.getString(resultSet.getColumnIndex("access_type"));
            // The constant name is compared first, so a null access_type matches neither branch
            // instead of throwing.
            if (TrafficType.IN.getTrafficTypeName().equals(tType)) {
                if (passenger.getActionOnTheStop() == 1) {
                    passenger.setActionOnTheStop(0);
                }
                passenger.setOnBoard(true);
            } else if (TrafficType.OUT.getTrafficTypeName().equals(tType)) {
                if (passenger.getActionOnTheStop() == 2) {
                    passenger.setActionOnTheStop(0);
                }
            }
            if (resultSet.getInt(resultSet.getColumnIndex("id_route")) > 0) {
                passenger.setRelatedToTheRoute(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception triggered in fillOnRouteStatusInformation method");
        }

        // Kept in a separate try, so department data is still read when the route fields fail, and
        // the other way round.
        try {
            Department passengerDepartment = new Department();
            passengerDepartment.setDepartmentId(resultSet.getLong(resultSet.getColumnIndex("user_department_id")));
            passengerDepartment.setDepartmentName(resultSet.getString(resultSet.getColumnIndex("user_department_name")));
            passengerDepartment.setDepartmentTypeId(resultSet.getString(resultSet.getColumnIndex("user_department_type_id")));
            passenger.setDepartment(passengerDepartment);
        } catch (Exception e) {
            Log.e(TAG, "User without deparment, deparment data not loaded");
        }

        return passenger;
    }

    /**
     * Reads assigned_seat; on failure the error is logged with the global trace tag, and the
     * passenger keeps its previous seat name.
     */
    private void fillSeatingChartData(User spUser, Cursor resultSet) {
        try {
            spUser.setAssignedSeatName(resultSet.getString(resultSet.getColumnIndex("assigned_seat")));
        } catch (Exception exception) {
            Log.e(GGGlobalValues.TRACE_ID, "Failed to set assigned seat Name", exception);
        }
    }

    /**
     * Switches from the search input to the details panel and fills it from passengerSelected,
     * which must be non-null and have a department and a business.
     */
    void loadPassengerSelected() {
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.VISIBLE);

        // With a nickname, first "Ana", second "Maria", last names "Ruiz" and "Gil", and nickname
        // "Annie", the text is Ana Maria Ruiz Gil, "Annie" with a trailing space.
        if (passengerSelected.getNickname() != null && !passengerSelected.getNickname().isEmpty()) {
            StringBuilder passengerFullNameStringBuilder =
                new StringBuilder()
                    .append(passengerSelected.getFirstName()).append(" ")
                    .append(passengerSelected.getSecondName()).append(" ")
                    .append(passengerSelected.getFirstLastName()).append(" ")
                    .append(passengerSelected.getSecondLastName()).append(", ")
                    .append("\"").append(passengerSelected.getNickname()).append("\" ");
            passengerFullName.setText(passengerFullNameStringBuilder);
        } else {
            passengerFullName.setText(passengerSelected.getFirstName() + " " +
                passengerSelected.getSecondName() + " " +
                passengerSelected.getFirstLastName() + " " +
                passengerSelected.getSecondLastName());
        }

        passengerID.setText(passengerSelected.getDocumentId());

        String departmentTypeId = passengerSelected.getDepartment().getDepartmentTypeId();
        String departmentName = passengerSelected.getDepartment().getDepartmentName();
        passengerGrade.setText(departmentName);

        // Type "2" shows the grade in red, any other non-null type in gray, and a null type leaves
        // the current colour.
        if ("2".equals(departmentTypeId)) {
            passengerGrade.setTextColor(Color.RED);
        } else if (departmentTypeId != null) {
            passengerGrade.setTextColor(Color.GRAY);
        }
        passengerBusinessName.setText(passengerSelected.getBusiness().getBusinessName());
        // Glide shows the avatar thumbnail while loading and when the photo fails to load.
        Glide.with(mContext).load(passengerSelected.getPhoto())
            .placeholder(R.drawable.user_avatar_thumnail).error(R.drawable.user_avatar_thumnail).into(passengerPhoto);
        refreshPassengerStatusOnTheBus();
        // Hides the soft keyboard so it does not cover the details.
        GGUtil.hideKeyboard(passengerInformationContainer, mContext);
    }

    /**
     * When the controller reports the passenger as on attendance, check-out is enabled and
     * check-in greyed out; otherwise the reverse. Each background matches its button's
     * clickability.
     */
    void refreshPassengerStatusOnTheBus() {
        boolean isOnAttendance = attendanceAccessController.isOnAttendance(passengerSelected, attendance);
        if (isOnAttendance) {
            checkOutContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
            checkOutContainer.setClickable(true);
            checkInContainer.setClickable(false);
            checkInContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
        } else {
            checkOutContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
            checkOutContainer.setClickable(false);
            checkInContainer.setClickable(true);
            checkInContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
        }
    }

    /**
     * Receives the loader's outcome. A success must carry a PassengersDTO, or the cast throws.
     */
    class PassengersCalculationHandler extends SimpleHandler {

        @Override
        public void operationResult(Object object) {
            PassengersDTO returnedPassengers = (PassengersDTO) object;
            loadRegisteredPassengers(returnedPassengers, returnedPassengers.isLastRecords());
            loaderContainer.setVisibility(View.GONE);
        }

        /**
         * On error the loader is hidden and the list already shown stays unchanged.
         */
        @Override
        public void errors(Object object) {
            Log.e(TAG, "Error loading passengers: " + object);
            loaderContainer.setVisibility(View.GONE);
        }
    }
}
