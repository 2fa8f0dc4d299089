/*
 * Shows, in a dialog, the passengers linked to a selected route and its current stop. onCreate
 * binds the views, fills one of two lists through loadTheLogic, then hands that list to a
 * RecyclerView adapter. When IN_OR_OUT matches the IN traffic name, the list holds everyone the
 * access-control records place on the route for the current trace. Otherwise the route type and
 * stop type decide between the stop's users getting on and the on-board riders who belong to this
 * stop getting off. User details and stops come from three DAO singletons fetched in every
 * constructor.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserRelatedToTheRouteBean;
import braverix.reaxium_access_control.modules.admin.adapter.UserRelatedWithTheRouteAdapter;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsersRelatedWithTheRouteDialog extends SiblingDialog {

    private RecyclerView mUserViewList;
    private LinearLayoutManager linearLayoutManager;
    private UserRelatedWithTheRouteAdapter userRelatedWithTheRouteAdapter;
    private LinearLayout closeDialogButton;
    /**
     * Filled only in IN mode, and the adapter shows it as it stands.
     */
    private List<UserRelatedToTheRouteBean> usersInRoute = new ArrayList<>();
    /**
     * Both stop loaders replace this with a fresh list; it stays the initial empty list when the
     * route type is neither 1 nor 2.
     */
    private List<UserRelatedToTheRouteBean> usersAtTheStop = new ArrayList<>();
    private EditText passengerSearch;
    private TextView dialogTitle;
    private Stops actualStop;
    /**
     * Supplies the trace id for the access-control queries; only the constructor taking a
     * BusScreenHolder sets it, and the IN loader and the getting-off loader both read it.
     */
    private BusScreenHolder busScreenHolder;
    /**
     * Compared case-insensitively against the IN traffic name; any other value selects the
     * stop-based lists.
     */
    private String IN_OR_OUT;
    private AccessControlDAO accessControlDAO;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private RouteStopUsersDAO routeStopUsersDAO;
    private Routes routesSelected;


    public UsersRelatedWithTheRouteDialog(Context context, Stops actualStop, Routes routesSelected, String IN_OR_OUT) {
        super(context);
        this.routesSelected = routesSelected;
        accessControlDAO = AccessControlDAO.getInstance(getContext());
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
        this.actualStop = actualStop;
        this.IN_OR_OUT = IN_OR_OUT;

    }

    protected UsersRelatedWithTheRouteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Stops actualStop, Routes routesSelected, String IN_OR_OUT) {
        super(context, cancelable, cancelListener);
        this.routesSelected = routesSelected;
        accessControlDAO = AccessControlDAO.getInstance(getContext());
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
        this.actualStop = actualStop;
        this.IN_OR_OUT = IN_OR_OUT;

    }

    public UsersRelatedWithTheRouteDialog(Context context, int themeResId, Stops actualStop, Routes routesSelected, String IN_OR_OUT, BusScreenHolder busScreenHolder) {
        super(context, themeResId);
        this.routesSelected = routesSelected;
        accessControlDAO = AccessControlDAO.getInstance(getContext());
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
        this.actualStop = actualStop;
        this.IN_OR_OUT = IN_OR_OUT;
        this.busScreenHolder = busScreenHolder;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_related_to_the_bus);
        setViews();
        setEvents();
        // Filling the lists must come before the adapter is built: the on/off loaders replace
        // usersAtTheStop with a new list, so an adapter made earlier would keep the old, empty
        // one.
        loadTheLogic();

        // Uses the same IN test as loadTheLogic, so the adapter is built on whichever list that
        // method has just filled.
        if(IN_OR_OUT.equalsIgnoreCase(TrafficType.IN.getTrafficTypeName())){
            userRelatedWithTheRouteAdapter = new UserRelatedWithTheRouteAdapter(getContext(),usersInRoute);
        }else{
            userRelatedWithTheRouteAdapter = new UserRelatedWithTheRouteAdapter(getContext(),usersAtTheStop);
        }

        linearLayoutManager = new LinearLayoutManager(getContext());
        mUserViewList.setLayoutManager(linearLayoutManager);
        mUserViewList.setAdapter(userRelatedWithTheRouteAdapter);

        setOnShowListener(onShowListener);
    }

    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) { ;
        }
    };

    /**
     * Picks the loader and the title. For example, route type 1 at a school-type stop lists riders
     * getting off, while route type 1 at any other stop lists the stop's users getting on. Route
     * type 2 turns the test on simple stops instead: a simple stop lists riders getting off, and
     * any other stop lists users getting on. Other route types run no loader and leave the title
     * as the layout set it.
     */
    private void loadTheLogic(){
        if(IN_OR_OUT.equalsIgnoreCase(TrafficType.IN.getTrafficTypeName())){
            setTheUsersInTheBus();
            dialogTitle.setText(R.string.passengers_on_board);
        }else {
            int routeType = routesSelected.getRouteType();
            switch (routeType){
                case 1:{
                    if(actualStop.getStopTypeId() == StopTypeEnum.SCHOOL_TYPE.getId()){
                        setUsersToGetOffTheBus();
                        dialogTitle.setText(R.string.passengers_getting_down);
                    }else {
                        setUsersToGetOnTheBus();
                        dialogTitle.setText(R.string.passengers_getting_on);
                    }
                    break;
                }
                case 2:{
                    if(actualStop.getStopTypeId() == StopTypeEnum.SIMPLE.getId()){
                       setUsersToGetOffTheBus();
                        dialogTitle.setText(R.string.passengers_getting_down);
                    }else {
                      setUsersToGetOnTheBus();
                        dialogTitle.setText(R.string.passengers_getting_on);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds one row per access record returned for this route and trace, and skips records whose
     * user is not found on the device. Each row carries the access time, formatted from the
     * record's date read as milliseconds, and the stop looked up by the record's stop id.
     */
    private void setTheUsersInTheBus(){
        List<AccessControl> whoIsInTheRoute = accessControlDAO.getWhoIsInTheRoute(routesSelected.getRouteId(), busScreenHolder.getTraceId());
        if( whoIsInTheRoute != null){
            for(AccessControl access : whoIsInTheRoute){
                // The DAO takes the user id as a string, so the Long is turned into its decimal
                // text.
                User userById = reaxiumUsersDAO.getUserWithAccessInDevice(access.getUserId().longValue()+"");
                if(userById != null){
                    UserRelatedToTheRouteBean userRelatedToTheRouteBean = new UserRelatedToTheRouteBean();
                    userRelatedToTheRouteBean.setUser(userById);
                    userRelatedToTheRouteBean.setAccessTime(GGUtil.getTimeFormatted(new Date(access.getAccessDate())));
                    userRelatedToTheRouteBean.setStops(routeStopUsersDAO.getStopByID(access.getStopId()));
                    userRelatedToTheRouteBean.setTrafficType(TrafficType.IN.getTrafficTypeId());
                    usersInRoute.add(userRelatedToTheRouteBean);
                }
            }
        }
    }

    /**
     * Lists every user attached to actualStop, tagged with the OUT traffic id and the current
     * stop. No access time is set because no access record is read here.
     */
    private void setUsersToGetOnTheBus(){
            usersAtTheStop = new ArrayList<>();
            // every user assigned to the current stop is listed as boarding here

            for(User user : actualStop.getUsers()){
                User userById = reaxiumUsersDAO.getUserWithAccessInDevice(user.getUserId().longValue()+"");
                UserRelatedToTheRouteBean userRelatedToTheRouteBean = new UserRelatedToTheRouteBean();
                userRelatedToTheRouteBean.setUser(userById);
                userRelatedToTheRouteBean.setStops(actualStop);
                userRelatedToTheRouteBean.setTrafficType(TrafficType.OUT.getTrafficTypeId());
                usersAtTheStop.add(userRelatedToTheRouteBean);
            }
    }

    /**
     * Keeps only on-board riders whose id also appears among actualStop's users: for each access
     * record it scans the stop's users and adds a TO_GET_OUT row on a match. For example, records
     * for users 5 and 9 against stop users 9 and 12 yield one row, for user 9. A user with two
     * access records, or listed twice on the stop, produces as many rows.
     */
    private void setUsersToGetOffTheBus(){
        List<AccessControl> whoIsInTheRoute = accessControlDAO.getWhoIsInTheRoute(routesSelected.getRouteId(), busScreenHolder.getTraceId());
        usersAtTheStop = new ArrayList<>();
        if( whoIsInTheRoute != null){
            for(AccessControl access : whoIsInTheRoute){
                for(User user : actualStop.getUsers()){
                    // Compares the ids as primitive longs, so two equal Long values held in
                    // different objects still match.
                    if(access.getUserId().longValue() == user.getUserId().longValue()){
                        User userById = reaxiumUsersDAO.getUserWithAccessInDevice(access.getUserId().longValue()+"");
                        if(userById != null){
                            UserRelatedToTheRouteBean userRelatedToTheRouteBean = new UserRelatedToTheRouteBean();
                            userRelatedToTheRouteBean.setUser(userById);
                            userRelatedToTheRouteBean.setAccessTime(GGUtil.getTimeFormatted(new Date(access.getAccessDate())));
                            // The stop shown is the one stored on the access record, not
                            // actualStop.
                            userRelatedToTheRouteBean.setStops(routeStopUsersDAO.getStopByID(access.getStopId()));
                            userRelatedToTheRouteBean.setTrafficType(TrafficType.TO_GET_OUT.getTrafficTypeId());
                            usersAtTheStop.add(userRelatedToTheRouteBean);
                        }
                    }
                }
            }
        }
    }


    /**
     * Must run after setContentView, because findViewById searches the content that call
     * installed.
     */
    private void setViews(){
        dialogTitle = findViewById(R.id.dialogTitle);
        mUserViewList = findViewById(R.id.user_list);
        closeDialogButton = findViewById(R.id.backButton);
        passengerSearch = findViewById(R.id.passenger_name_or_id);
    }

    private void setEvents(){
        // The back button only dismisses the dialog and reloads nothing.
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextWatcher passengerSearchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        passengerSearch.addTextChangedListener(passengerSearchWatcher);

    }
}
