/*
 * Shows the passengers of the selected route for the bus's current stop, lets the operator search
 * and sort them, pick one to see their details, and record a pick-up, drop-off or drop-off-all. On
 * creation, setViews wires the listeners, builds the adapter and starts PassengerAccessInfoLoader
 * on a new thread. That loader runs the query named by passengersQuery plus ".sql", applies the
 * optional ListFilter, marks passengers whose last access was flagged, sorts the list, and sends
 * it as a Handler message to PassengerListResolverHandler, which fills the list.
 * setDialogControllers, setPassengersQuery and setStudentsOnBoardDialog must be called before the
 * dialog is first shown, because onCreate reads busScreenHolder, the query name and the
 * drop-off-all flag straight away. The passengers field is shared by the adapter, the search
 * watcher, the sort button and the row click listener.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import braverix.reaxium_access_control.enums.RouteTypeEnum;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.PluginDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.schoolbus.ListFilter;
import braverix.reaxium_access_control.modules.schoolbus.adapter.PassengerListAdapter;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessController;
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rebuilds the list on refresh() by rerunning the same background load, so the SiblingDialog
 * caller can ask for fresh data after an access is recorded.
 */
public class PassengersDialog extends SiblingDialog {

    private LinearLayout dropOffAllContainer;
    private TextView passengerBusinessName;
    private TextView passengerFullName;
    private TextView passengerID;
    private TextView departmentName;
    private TextView emptyFieldForSearchList;
    private EditText searchStudentField;
    private LinearLayout passengerInformationContainer;
    private LinearLayout closeDialog;
    private RelativeLayout pickUpContainer;
    private RelativeLayout dropOffContainer;
    private TextView passengerDialogTitleTextView;
    private TextView stopTimeInformationTextView;
    private String passengerDialogTitle;
    private ImageView passengerPhoto;
    private TextView filterButton;
    private RecyclerView passengersRegisteredList;
    /**
     * List currently shown and indexed by row clicks; the search watcher and
     * loadRegisteredPassengers replace the reference, and each replacement is followed by
     * refreshList so the adapter sees the new list.
     */
    private List<User> passengers = new ArrayList<>();
    /**
     * Holds the latest search result before it is copied into passengers.
     */
    private List<User> searchHelperList = new ArrayList<>();
    private BusScreenHolder busScreenHolder;
    private SchoolBusAccessController schoolBusAccessController;
    private User passengerSelected;
    private LinearLayout loaderContainer;
    private LinearLayout accessSituationContainer;
    private TextView accessSituationMessage;

    private ReaxiumUsersDAO reaxiumUsersDAO;
    /**
     * Created when the dialog object is built, so the Handler binds to the Looper of the
     * constructing thread, and loader results are handled there.
     */
    private PassengerListResolverHandler passengerListResolverHandler = new PassengerListResolverHandler();
    /**
     * Base query name without extension; ".sql" is appended for the full list and "Filtered.sql"
     * for searches.
     */
    private String passengersQuery;
    private Context mContext;
    /**
     * Only when set to true can the drop-off-all button become visible; see isDropOffAllAllowed.
     */
    private boolean isStudentsOnBoardDialog = false;

    /**
     * Fetches the DAO instances up front; listFilter may be null, in which case lists pass through
     * unfiltered.
     */
    public PassengersDialog(final Context context, ListFilter<User> listFilter) {

        super(context, R.style.SiblingDialog);
        this.mContext = context;
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
        accessControlDAO = AccessControlDAO.getInstance(context);
        pluginDAO = PluginDAO.getInstance(context);
        this.listFilter = listFilter;
    }

    /**
     * Must run before the dialog is shown, since setViews and the loader dereference
     * busScreenHolder at once.
     */
    public void setDialogControllers(SchoolBusAccessController schoolBusAccessController, BusScreenHolder busScreenHolder) {
        this.schoolBusAccessController = schoolBusAccessController;
        this.busScreenHolder = busScreenHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.passangers_dialog);

        setViews();

        // Runs each time the dialog appears, after the views exist.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                if (passengerDialogTitle != null && !"".equals(passengerDialogTitle.trim())) {

                    // Splits a title such as "Stop 4 Scheduled: 07:30" into "Stop 4 " for the
                    // title and "Scheduled: 07:30" for the stop time line. The stored title is
                    // shortened, so a later show finds no marker and the stop time text keeps its
                    // earlier value.
                    int i = passengerDialogTitle.indexOf("Scheduled: ");
                    if (i != -1) {
                        String s = passengerDialogTitle.substring(i + "Scheduled: ".length());
                        stopTimeInformationTextView.setText("Scheduled: " + s);
                        passengerDialogTitle = passengerDialogTitle.substring(0, i);
                    }
                    passengerDialogTitleTextView.setText(passengerDialogTitle);
                }

                GGUtil.hideKeyboard(mContext);
            }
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

    private RouteStopUsersDAO routeStopUsersDAO;
    private AccessControlDAO accessControlDAO;
    private PluginDAO pluginDAO;
    private ListFilter<User> listFilter;

    /**
     * Order matters here: listeners first, then the adapter, and only then the background load.
     * runPassengerListCalculation reads isDropOffAllAllowed and the result handler calls the
     * adapter, so both must already exist.
     */
    private void setViews() {

        passengerDialogTitleTextView = (TextView) findViewById(R.id.passengerDialogTitle);
        dropOffAllContainer = (LinearLayout) findViewById(R.id.dropOffButton);
        stopTimeInformationTextView = (TextView) findViewById(R.id.stopTimeInformation);

        closeDialog = (LinearLayout) findViewById(R.id.backButton);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissThisDialog();
            }
        });

        passengerInformationContainer = (LinearLayout) findViewById(R.id.passengerInformationContainer);
        passengerFullName = (TextView) findViewById(R.id.passengerFullName);
        passengerID = (TextView) findViewById(R.id.passengerID);
        passengerPhoto = (ImageView) findViewById(R.id.passengerImage);
        passengerBusinessName = (TextView) findViewById(R.id.passengerBusinessName);
        departmentName = (TextView) findViewById(R.id.departmentName);
        emptyFieldForSearchList = (TextView) findViewById(R.id.emptyList);
        pickUpContainer = (RelativeLayout) findViewById(R.id.pickUpContainer);
        dropOffContainer = (RelativeLayout) findViewById(R.id.dropOffCOntainer);
        passengersRegisteredList = (RecyclerView) findViewById(R.id.passenger_list);
        passengersRegisteredList.setLayoutManager(new LinearLayoutManager(mContext));

        accessSituationContainer = (LinearLayout) findViewById(R.id.accessSituationContainer);
        accessSituationMessage = (TextView) findViewById(R.id.accessSituationMessage);

        loaderContainer = (LinearLayout) findViewById(R.id.loadingContainer);
        searchStudentField = (EditText) findViewById(R.id.passenger_name_or_id);
        filterButton = (TextView) findViewById(R.id.filterbtn);

        searchStudentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    GGUtil.hideKeyboard(mContext);
                }
            }
        });

        // Every text change reruns the filtered query synchronously on the UI thread and replaces
        // the shown list.
        searchStudentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Binding order is route id, stop id, trace id, search text, route id, search
                // text, and it must match the placeholders of the "Filtered.sql" query.
                String[] findPassengerBindings = new String[]{"" + busScreenHolder.getRouteSelected().getRouteId().intValue(), "" + getTheStopIDDependingOnTheDistance(busScreenHolder), "" + busScreenHolder.getTraceId(), s.toString(), "" + busScreenHolder.getRouteSelected().getRouteId().intValue(), "" + s.toString()};
                searchHelperList = findPassengers(passengersQuery + "Filtered.sql", findPassengerBindings);
                searchHelperList = applyDialogDefaultListFilter(searchHelperList);

                // A null or empty search result clears the current list in place instead of
                // replacing it, so the adapter shows nothing.
                if (searchHelperList != null && !searchHelperList.isEmpty()) {
                    passengers = searchHelperList;
                } else {
                    passengers.clear();
                }

                passengerListAdapter.refreshList(passengers);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both buttons call the same method; refreshPassengerStatusOnTheBus leaves only one of
        // them clickable, so the controller receives the passenger and decides the direction.
        this.pickUpContainer.setOnClickListener((v) -> {
            runAccessProcess();
        });

        this.dropOffContainer.setOnClickListener((View v) -> {
            runAccessProcess();
        });


        // The label shows the next sort to apply: a label containing "LAST NAME" sorts by last
        // name and switches to "FIRST NAME", and the other label does the reverse. The list is
        // sorted in place.
        filterButton.setOnClickListener((View v) -> {
            String t = filterButton.getText().toString();
            if (t.contains("LAST NAME")) {
                sortThePassengerListByFirstNameOrLastName(passengers, false);
                passengerListAdapter.refreshList(passengers);
                filterButton.setText("SORT BY: FIRST NAME");
            } else {
                sortThePassengerListByFirstNameOrLastName(passengers, true);
                passengerListAdapter.refreshList(passengers);
                filterButton.setText("SORT BY: LAST NAME");
            }

        });

        // Does nothing on an empty list; otherwise asks for confirmation, and only the positive
        // button runs the drop-off-all.
        dropOffAllContainer.setOnClickListener((v) -> {
            if (!passengers.isEmpty()) {
                final DropOffAllDialog dropOffAllDialog = new DropOffAllDialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen, (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            runAccessProcessForDropOffAll();
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                });
                dropOffAllDialog.setCloseInCascade(false);
                dropOffAllDialog.show();
            }
        });

        loadPassengerListViewAdapters();
        runPassengerListCalculation();
    }

    /**
     * Works out once per creation whether drop-off-all is offered, using the business of the user
     * in session, then binds the adapter to the current passengers list.
     */
    private void loadPassengerListViewAdapters() {
        Stops actualStop = busScreenHolder.getActualStop();
        Stops actualStopByDistance = busScreenHolder.getActualStopByDistance();
        User userInSession = GGUtil.getUserInSession(mContext);
        int idRouteType = busScreenHolder.getRouteSelected().getRouteType();
        String businessId = String.valueOf(userInSession.getBusiness().getBusinessId());
        isDropOffAllAllowed = isDropOffAllAllowed(idRouteType, actualStop, actualStopByDistance, businessId);
        setDropOffContainerVisibility(isDropOffAllAllowed);
        passengerListAdapter = new PassengerListAdapter(mContext, new OnUserClickListener() {
            @Override
            public void onMoreUsersRequest() {

            }

            @Override
            public void onUserClicked(int position, String listName) {

            }

            // Hides drop-off-all while one passenger is selected; userIndex indexes the passengers
            // list the adapter was last refreshed with.
            @Override
            public void onUserClicked(int userIndex) {
                dropOffAllContainer.setVisibility(View.GONE);
                passengerSelected = passengers.get(userIndex);
                loadPassengerSelected();
            }
        }, passengers);
        passengersRegisteredList.setAdapter(passengerListAdapter);
    }

    @Override
    public void refresh() {
        runPassengerListCalculation();
    }

    /**
     * Uses the stop found by distance unless it is marked far from the device, then falls back to
     * the stop from getActualStop. The stop found by distance must not be null.
     */
    private int getTheStopIDDependingOnTheDistance(BusScreenHolder busScreenHolder) {
        Stops actualStop = busScreenHolder.getActualStop();
        Stops actualStopByDistance = busScreenHolder.getActualStopByDistance();
        if (actualStopByDistance.isFarFromTheDevice()) {
            actualStopByDistance = actualStop;
        }
        return actualStopByDistance.getStopId().intValue();
    }

    /**
     * A true flag sorts by first name and false by first last name, both ignoring case and in
     * place.
     */
    private void sortThePassengerListByFirstNameOrLastName(List<User> passengers, boolean firstNameOrLastName) {
        if (firstNameOrLastName) {
            Collections.sort(passengers, new Comparator<User>() {
                public int compare(User o1, User o2) {
                    return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                }
            });
        } else {
            Collections.sort(passengers, new Comparator<User>() {
                public int compare(User o1, User o2) {
                    return o1.getFirstLastName().compareToIgnoreCase(o2.getFirstLastName());
                }
            });
        }
    }

    /**
     * Sorts by actionOnTheStop from high to low, e.g. actions 0, 5, 2 become 5, 2, 0.
     * Collections.sort is stable, so passengers with equal actions keep the first-name order from
     * findPassengers.
     */
    private void sortThePassengerListByStopAction(final List<User> passengers) {
        Collections.sort(passengers, new Comparator<User>() {
            public int compare(User a, User b) {
                if (a.getActionOnTheStop() > b.getActionOnTheStop()) {
                    return -1;
                } else if (a.getActionOnTheStop() < b.getActionOnTheStop()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * An empty list shows the empty-list label; INVISIBLE, unlike GONE, keeps the list's layout
     * space.
     */
    private void loadRegisteredPassengers(List<User> userList) {
        this.passengers = userList;
        if (!userList.isEmpty()) {
            emptyFieldForSearchList.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        } else {
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            passengersRegisteredList.setVisibility(View.INVISIBLE);
        }
        passengerListAdapter.refreshList(passengers);
    }

    private void dismissThisDialog() {
        this.dismiss();
    }

    /**
     * Looks up one passenger with bindings route id, stop id, route id, trace id, passenger id,
     * and returns the first row, or null when the query finds none.
     */
    private User getPassengerCurrentStatus(long passengerId) {
        String[] findPassengers = new String[]{"" + busScreenHolder.getRouteSelected().getRouteId().intValue(), "" + getTheStopIDDependingOnTheDistance(busScreenHolder), "" + busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId(), "" + passengerId};

        List<User> users = findPassengers("getPassengerStatusOnTheBus.sql", findPassengers);

        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }
        return null;
    }

    /**
     * The DAO runs the named query with the bindings; the users built from the rows are always
     * returned sorted by first name, ignoring case.
     */
    private List<User> findPassengers(String findPassengerQuery, String[] findPassengerBindings) {
        Cursor cursor = reaxiumUsersDAO.getPassengers(findPassengerBindings, findPassengerQuery);
        List<User> users = getPassengersWithRouteStatusInformationFromCursor(cursor);
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
            }
        });
        return users;
    }

    /**
     * A null or empty list, or a missing filter, returns the input unchanged.
     */
    private List<User> applyDialogDefaultListFilter(List<User> users) {
        if (this.listFilter != null && users != null && !users.isEmpty()) {
            users = this.listFilter.filter(users);
        }
        return users;
    }

    private List<User> getPassengersWithRouteStatusInformationFromCursor(Cursor cursor) {
        List<User> passengerList = new ArrayList<User>();
        // A null cursor or one with no rows yields an empty list. The cursor is closed once it
        // has been used.
        if (cursor == null) {
            return passengerList;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return passengerList;
        }

        // The finally block closes the cursor even when filling a user throws; the exception still
        // propagates to the caller.
        try {
            do {
                User user = reaxiumUsersDAO.fillAUser(cursor);
                user = fillOnRouteStatusInformation(user, cursor);
                user = fillSeatingChartData(user, cursor);
                passengerList.add(user);
            } while (cursor.moveToNext());
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return passengerList;
    }

    /**
     * Fills route status from the in_out, id_route, id_stop and access_type columns. Any failure
     * in this first block, such as a missing column, is swallowed and leaves the user partly
     * filled.
     */
    private User fillOnRouteStatusInformation(User user, Cursor cursor) {
        try {
            user.setActionOnTheStop(cursor.getInt(cursor.getColumnIndex("in_out")));
            user.setRelationToTheRoute(cursor.getInt(cursor.getColumnIndex("id_route")));
            user.setRelationToTheStop(cursor.getInt(cursor.getColumnIndex("id_stop")));

            String accessType = cursor.getString(cursor.getColumnIndex("access_type"));

            // Adjust the pending stop action according to the passenger's last traffic direction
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

            // Only a positive id_route marks the user as related to the route.
            if (cursor.getInt(cursor.getColumnIndex("id_route")) > 0) {
                user.setRelatedToTheRoute(true);
            }
        } catch (Throwable ex) {

        }

        // Kept in its own try so missing department columns cannot undo the route status read
        // above.
        try {
            Department department = new Department();
            department.setDepartmentId(cursor.getLong(cursor.getColumnIndex("user_department_id")));
            department.setDepartmentName(cursor.getString(cursor.getColumnIndex("user_department_name")));
            department.setDepartmentTypeId(cursor.getString(cursor.getColumnIndex("user_department_type_id")));
            user.setDepartment(department);
        } catch (Exception ex) {
            Log.e(TAG, "User without deparment, deparment data not loaded");
        }

        return user;
    }

    /**
     * When the assigned_seat column cannot be read, the seat is left unset and the user is still
     * returned.
     */
    private User fillSeatingChartData(User user, Cursor cursor) {
        try {
            user.setAssignedSeatName(cursor.getString(cursor.getColumnIndex("assigned_seat")));
        } catch (Throwable ex) {

        }
        return user;
    }

    /**
     * Give the name without extension; the suffixes are added where the queries run.
     */
    public void setPassengersQuery(String passengersQuery) {
        this.passengersQuery = passengersQuery;
    }

    /**
     * A title may end with "Scheduled: " and a time, which onShow moves to the stop time line.
     */
    public void setPassengerDialogTitle(String passengerDialogTitle) {
        this.passengerDialogTitle = passengerDialogTitle;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the access situation box with the given text.
     */
    void updateAccessSituationMessage(String accessSituationMessageText) {
        this.accessSituationContainer.setVisibility(View.VISIBLE);
        this.accessSituationMessage.setText(accessSituationMessageText);
    }

    /**
     * Needs passengerSelected set, with a business and a department, since both are dereferenced
     * below.
     */
    void loadPassengerSelected() {
        this.accessSituationContainer.setVisibility(View.GONE);

        if (passengerSelected.getAccessSituationMessage() != null && !passengerSelected.getAccessSituationMessage().equals("")) {
            this.accessSituationContainer.setVisibility(View.VISIBLE);
            this.accessSituationMessage.setText(passengerSelected.getAccessSituationMessage());
        } else {
            this.accessSituationContainer.setVisibility(View.GONE);
            this.accessSituationMessage.setText("");
        }

        this.passengerInformationContainer.setVisibility(View.VISIBLE);
        // With a nickname the name reads like "First Second Last SecondLast, "Nick" "; without
        // one, the four name parts are joined by spaces.
        if (passengerSelected.getNickname() != null && !passengerSelected.getNickname().isEmpty()) {
            StringBuilder nickname = new StringBuilder();
            nickname.append(passengerSelected.getFirstName());
            nickname.append(" ");
            nickname.append(passengerSelected.getSecondName());
            nickname.append(" ");
            nickname.append(passengerSelected.getFirstLastName());
            nickname.append(" ");
            nickname.append(passengerSelected.getSecondLastName());
            nickname.append(", ");
            nickname.append("\"");
            nickname.append(passengerSelected.getNickname());
            nickname.append("\" ");
            this.passengerFullName.setText(nickname);
        } else {
            this.passengerFullName.setText(passengerSelected.getFirstName() + " " + passengerSelected.getSecondName() + " " + passengerSelected.getFirstLastName() + " " + passengerSelected.getSecondLastName());
        }

        this.passengerID.setText(passengerSelected.getDocumentId());
        this.passengerBusinessName.setText(passengerSelected.getBusiness().getBusinessName());
        String deparmentTypeId = passengerSelected.getDepartment().getDepartmentTypeId();
        String departmentName = passengerSelected.getDepartment().getDepartmentName();
        this.departmentName.setText(departmentName);

        // Department type "2" is drawn red and any other non-null type gray; a null type leaves
        // the previous color.
        if (deparmentTypeId != null && "2".equals(deparmentTypeId)) {
            this.departmentName.setTextColor(Color.RED);
        } else if (deparmentTypeId != null) {
            this.departmentName.setTextColor(Color.GRAY);
        }

        // Glide shows the default avatar while loading and when the photo fails to load.
        Glide.with(mContext)
                .load(passengerSelected.getPhoto())
                .placeholder(R.drawable.user_avatar_thumnail)
                .error(R.drawable.user_avatar_thumnail)
                .into(passengerPhoto);
        // Updates which of pick-up or drop-off is enabled for this passenger, then hides the
        // keyboard.
        refreshPassengerStatusOnTheBus();
        GGUtil.hideKeyboard(passengerInformationContainer, mContext);
    }

    /**
     * A passenger on board gets only drop-off enabled; any other passenger gets only pick-up. The
     * gray background marks the disabled button.
     */
    void refreshPassengerStatusOnTheBus() {
        if (passengerSelected.isOnBoard()) {
            dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
            dropOffContainer.setClickable(true);
            pickUpContainer.setClickable(false);
            pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
        } else {
            dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
            dropOffContainer.setClickable(false);
            pickUpContainer.setClickable(true);
            pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
        }
    }

    /**
     * Does nothing when no passenger is selected; otherwise marks the access as a document-id
     * access before the controller records it without the security check.
     */
    void runAccessProcess() {
        if (passengerSelected != null) {
            passengerSelected.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            passengerSelected.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            schoolBusAccessController.executeUserAccessWithoutSecurity(passengerSelected, busScreenHolder);
        }
    }

    /**
     * Hands this dialog to the controller, which performs the drop-off-all.
     */
    void runAccessProcessForDropOffAll() {
        schoolBusAccessController.dropOffAll(this);
    }

    /**
     * Hides the list and detail panel and shows the loader until PassengerListResolverHandler
     * reports back; the query runs on a plain new Thread.
     */
    private void runPassengerListCalculation() {
        this.passengersRegisteredList.setVisibility(View.GONE);
        this.passengerInformationContainer.setVisibility(View.GONE);
        PassengerAccessInfoLoader passengerAccessInfoLoader = new PassengerAccessInfoLoader(passengerListResolverHandler);
        this.loaderContainer.setVisibility(View.VISIBLE);

        // Can only show the button; hiding it is left to setDropOffContainerVisibility and the row
        // click.
        if(isDropOffAllAllowed){
            this.dropOffAllContainer.setVisibility(View.VISIBLE);
        }

        new Thread(passengerAccessInfoLoader).start();
    }

    /**
     * Set once in loadPassengerListViewAdapters and reused on each refresh.
     */
    private boolean isDropOffAllAllowed;
    private PassengerListAdapter passengerListAdapter;

    /**
     * All conditions must hold: the plugin DAO exists, this is the on-board dialog, the feature is
     * enabled for the business, the route is a pick-up route, and either stop is a school stop the
     * bus is on.
     */
    private boolean isDropOffAllAllowed(int idRouteType, Stops actualStop, Stops actualStopByDistance, String businessId) {
        return this.pluginDAO != null && this.isStudentsOnBoardDialog && this.pluginDAO.getFeatureByName("DROP_OFF_ALL_ALLOWED", businessId) && isPickUpRoute(idRouteType) && (isSchoolStop(actualStop) || isSchoolStopByDistance(actualStopByDistance));
    }

    private boolean isPickUpRoute(int idRouteType) {
        return RouteTypeEnum.PICK_UP.getId() == idRouteType;
    }

    private boolean isSchoolStop(Stops actualStop) {
        return actualStop != null && StopTypeEnum.SCHOOL_TYPE.getId() == actualStop.getStopTypeId() && actualStop.isOnTheStop();
    }

    private boolean isSchoolStopByDistance(Stops actualStopByDistance) {
        return actualStopByDistance != null && StopTypeEnum.SCHOOL_TYPE.getId() == actualStopByDistance.getStopTypeId() && actualStopByDistance.isOnTheStop();
    }

    private void setDropOffContainerVisibility(boolean isDropOffAllAllowed) {
        this.dropOffAllContainer.setVisibility(isDropOffAllAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans every situation and keeps the last match; it returns 0 when none match. 0 is not a
     * valid resource id, so the loader's getString then throws and the load ends on the crash
     * path.
     */
    private int getAccessSituationMessage(int accessSituationId) {
        AccessSituation[] values = AccessSituation.values();
        int messageTranslation = 0;
        for (AccessSituation accessSituation : values) {
            if (accessSituation.getSituationId() == accessSituationId) {
                messageTranslation = accessSituation.getSituationDescription();
            }
        }
        return messageTranslation;
    }

    /**
     * Read when the dialog is created, so set it before the first show.
     */
    public void setStudentsOnBoardDialog(boolean isStudentsOnBoardDialog) {
        this.isStudentsOnBoardDialog = isStudentsOnBoardDialog;
    }

    class PassengerAccessInfoLoader implements Runnable {

        private Handler handler;

        public PassengerAccessInfoLoader(Handler handler) {
            this.handler = handler;
        }

        /**
         * Runs off the UI thread and reads busScreenHolder, the DAOs and the filter directly. The
         * result or the exception goes back only through the handler message.
         */
        @Override
        public void run() {
            PassengerAccessModel passengerAccessModel = new PassengerAccessModel();

            try {
                // Binding order is route id, stop id, route id, trace id, route id, matching the
                // ".sql" query.
                String[] findPassengerStudentsOnTheBusParams = new String[]{"" + busScreenHolder.getRouteSelected().getRouteId().intValue(), "" + getTheStopIDDependingOnTheDistance(busScreenHolder), "" + busScreenHolder.getRouteSelected().getRouteId().intValue(), "" + busScreenHolder.getTraceId(), "" + busScreenHolder.getRouteSelected().getRouteId().intValue()};
                List<User> passengers = findPassengers(passengersQuery + ".sql", findPassengerStudentsOnTheBusParams);
                passengers = applyDialogDefaultListFilter(passengers);

                // For each passenger, the last access on this route and trace is fetched; when
                // that access is flagged, the passenger is marked wrong and given the message text
                // and situation id.
                for (User user : passengers) {
                    AccessControl accessControl = accessControlDAO.getLastAccess("" + user.getUserId().longValue(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
                    if (accessControl != null && accessControl.isFlaggedAccess()) {
                        user.setFlagWrong(true);
                        int accessSituationMessage = getAccessSituationMessage(accessControl.getAccessSituationId());
                        user.setAccessSituationMessage(mContext.getString(accessSituationMessage));
                        user.setAccessSituationId(accessControl.getAccessSituationId());
                    }
                }

                // Sorting happens after flagging, so the final order is by stop action, with ties
                // in first-name order.
                sortThePassengerListByStopAction(passengers);
                passengerAccessModel.setUsers(passengers);

                handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_END, passengerAccessModel));
            } catch (Exception ex) {
                passengerAccessModel.setException(ex);
                handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, passengerAccessModel));
            }
        }
    }

    /**
     * Expects a String and shows it as the access situation message; errors are ignored.
     */
    class AccessSituationMessageCalculationHandler extends SimpleHandler {
        @Override
        public void operationResult(Object object) {
            updateAccessSituationMessage((String) object);
        }

        @Override
        public void errors(Object object) {
            return;
        }
    }

    /**
     * Runs on the thread whose Looper the handler was bound to, so it may touch the dialog's
     * views.
     */
    class PassengerListResolverHandler extends SimpleHandler {
        @Override
        public void operationResult(Object object) {
            PassengerAccessModel passengerAccessModel = (PassengerAccessModel) object;
            loadRegisteredPassengers(passengerAccessModel.getUsers());
            loaderContainer.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        }

        /**
         * On failure, only the loader is hidden; the list keeps whatever it showed before.
         */
        @Override
        public void errors(Object object) {
            loaderContainer.setVisibility(View.GONE);
            passengersRegisteredList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carries either the loaded users or the exception from the loader to the handler.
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
