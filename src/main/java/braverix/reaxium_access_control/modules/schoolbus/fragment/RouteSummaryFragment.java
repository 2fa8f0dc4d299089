/*
 * Shows the end-of-run summary for one bus route: the route header and name, the counts of flagged
 * riders, riders on board and alarms sent, whether the route was flagged, and the elapsed time.
 * Everything comes from the BusScreenHolder passed in the arguments under "BUS_SCREEN_HOLDER". Its
 * trace id keys the DAO queries behind each count. setViews must run before setViewsEvents,
 * because the close button's listener uses the layout that setViews looks up. Closing the summary
 * reopens SchoolBusActivity with the holder's driver.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.DeviceTraffic;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.util.List;
import java.util.Map;

public class RouteSummaryFragment extends BaseMainFragment {

    /**
     * Each label is looked up and filled once in setViews. Only the close button gets an event
     * handler.
     */
    private TextView routeSummary, totalTime, routeName, totalPassengers, totalAlarms, totalPassengersFlagged, routeIsFlagged;
    private RelativeLayout endSummary;


    /**
     * Read from the fragment arguments. Supplies the selected route, trace id, flag state, elapsed
     * time and driver.
     */
    private BusScreenHolder busScreenHolder;
    private AccessControlDAO accessControlDAO;
    private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
    private RouteStopUsersDAO routeStopUsersDAO;
    private DeviceTrafficDAO deviceTrafficDAO;

    @Override
    public String getMyTag() {
        return RouteSummaryFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.route_screen_title;
    }

    @Override
    public Boolean onBackPressed() {
        return true;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.route_summary_fragment;
    }

    @Override
    protected void setViews(View view) {

        // The DAOs are obtained before any label is filled, because the count helpers called
        // further down query them.
        deviceTrafficDAO = DeviceTrafficDAO.getInstance(getActivity());
        anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(getActivity());
        accessControlDAO = AccessControlDAO.getInstance(getActivity());
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(getActivity());

        // The holder is set only when arguments exist, yet every line after this dereferences it.
        if (getArguments() != null) {
            busScreenHolder = (BusScreenHolder) getArguments().getSerializable("BUS_SCREEN_HOLDER");
        }

        routeSummary = (TextView) view.findViewById(R.id.route_summary_header);
        // The header joins number and name with a comma and no space, so route 12 named North
        // shows "12,North".
        routeSummary.setText(busScreenHolder.getRouteSelected().getRouteNumber() + "," + busScreenHolder.getRouteSelected().getRouteName());
        routeName = (TextView) view.findViewById(R.id.routeName);
        routeName.setText(busScreenHolder.getRouteSelected().getRouteName());

        totalPassengersFlagged = (TextView) view.findViewById(R.id.totalPassengersFlagged);
        routeIsFlagged = (TextView) view.findViewById(R.id.routeIsFlagged);
        // Both lines show flags for this run: a count from the access records under the trace id,
        // and the holder's own boolean printed as true or false.
        totalPassengersFlagged.setText(totalFlaggedStudents() + " TOTAL RIDERS FLAGGED");
        routeIsFlagged.setText("Route Flagged: " + String.valueOf(busScreenHolder.isFlaggedRoute()));

        totalPassengers = (TextView) view.findViewById(R.id.totalPassengers);
        totalPassengers.setText(totalPassengersABoard() + " TOTAL RIDERS ON BOARD");

        totalAlarms = (TextView) view.findViewById(R.id.totalAlarms);
        totalAlarms.setText(totalAlarmsFired() + " TOTAL ALARMS SENT");

        totalTime = (TextView) view.findViewById(R.id.totalTime);
        totalTime.setText("DURATION: " + busScreenHolder.getElapsedTime());

        // Kept in a field so setViewsEvents can attach the close handler after the views exist.
        endSummary = (RelativeLayout) view.findViewById(R.id.closeRouteSummaryBtn);
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setViewsEvents() {
        endSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The driver travels under "USER_VALUE", so the reopened bus screen starts again
                // for the same driver.
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER_VALUE", busScreenHolder.getDriver());
                GGUtil.goToScreen(getContext(), bundle, SchoolBusActivity.class);
            }
        });
    }

    /**
     * Reports every key press as not handled by this fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * The count is the number of alarm traffic rows recorded under the run's trace id, and 0 for
     * an empty list.
     */
    private int totalAlarmsFired() {
        List<DeviceTraffic> alarms = deviceTrafficDAO.getAlarmsFired(busScreenHolder.getTraceId());
        return alarms.isEmpty() ? 0 : alarms.size();
    }

    private int totalFlaggedStudents() {
        return accessControlDAO.getFlaggedAccessCount(busScreenHolder.getTraceId());
    }

    /**
     * Counts anonymous boardings recorded under the same trace id as the other totals.
     */
    private int totalAnonymous() {
        return anonymousStudentAccessControlDAO.getAnonymousCountByTraceId(busScreenHolder.getTraceId());
    }

    /**
     * Counts map entries, so several access records sharing one Long key count once. A null map
     * yields 0.
     */
    private int totalPassengersABoard() {
        Map<Long, AccessControl> passengersABoard = accessControlDAO.getStudentsWhoWereOnBoard(busScreenHolder.getTraceId());
        return passengersABoard != null ? passengersABoard.size() : 0;
    }

    /**
     * Counts route users with no boarding entry under this trace. For example, route users [1, 2,
     * 3] with on-board keys {2} give 2. If either lookup returns null, the result is 0. An id
     * listed twice for the route is counted twice.
     */
    private int totalPassengersNotOnBoard() {
        int passengersNotOnBoard = 0;

        Map<Long, AccessControl> studentsOnBoard = accessControlDAO.getStudentsWhoWereOnBoard(busScreenHolder.getTraceId());
        List<Long> allStudentsOfARoute = routeStopUsersDAO.getAllUsersIdOfARoute(busScreenHolder.getRouteSelected().getRouteId());

        if (studentsOnBoard != null && allStudentsOfARoute != null) {

            for (Long userId : allStudentsOfARoute) {

                if (!studentsOnBoard.containsKey(userId)) {
                    ++passengersNotOnBoard;
                }
            }
        }

        return passengersNotOnBoard;
    }

}
