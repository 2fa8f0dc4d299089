/*
 * Shows the end-of-run summary for a run that covers several routes at once. It reuses the
 * single-route summary layout and fills it from a BusScreenMultiRouteHolder read from the
 * "BUS_SCREEN_HOLDER" argument. The route labels come from joining every selected route's number.
 * The flagged, on-board and alarm counts come from DAO queries keyed by the one trace id shared by
 * the whole run. setViews must run before setViewsEvents, since the close button found there gets
 * the handler that returns the driver to SchoolBusActivity.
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
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

import java.util.List;
import java.util.Map;

public class RouteSummaryMultipleRunFragment extends BaseMainFragment {

    private TextView routeSummary, totalTime, routeName, totalPassengers, totalAlarms, totalPassengersFlagged, routeIsFlagged;
    private RelativeLayout endSummary;


    /**
     * The multi-route holder gives getRouteSelected as a list of routes rather than a single
     * route. A single trace id covers all of them.
     */
    private BusScreenMultiRouteHolder busScreenHolder;
    private AccessControlDAO accessControlDAO;
    private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
    private RouteStopUsersDAO routeStopUsersDAO;
    private DeviceTrafficDAO deviceTrafficDAO;

    @Override
    public String getMyTag() {
        return RouteSummaryMultipleRunFragment.class.getName();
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

        // The DAOs are obtained before the labels are filled, because the count helpers used below
        // read from them.
        deviceTrafficDAO = DeviceTrafficDAO.getInstance(getActivity());
        anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(getActivity());
        accessControlDAO = AccessControlDAO.getInstance(getActivity());
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(getActivity());

        // The holder stays null without arguments, and every later line in this method
        // dereferences it.
        if (getArguments() != null) {
            busScreenHolder = (BusScreenMultiRouteHolder) getArguments().getSerializable("BUS_SCREEN_HOLDER");
        }

        routeSummary = (TextView) view.findViewById(R.id.route_summary_header);
        // The header and the name label both show the joined route numbers, so the title is built
        // once and reused.
        String routeTitle = buildRouteTitleFromRouteList();
        routeSummary.setText(routeTitle);
        routeName = (TextView) view.findViewById(R.id.routeName);
        routeName.setText(routeTitle);

        totalPassengersFlagged = (TextView) view.findViewById(R.id.totalPassengersFlagged);
        routeIsFlagged = (TextView) view.findViewById(R.id.routeIsFlagged);
        // The flagged count is for the whole multi-route trace. The boolean line prints the
        // holder's flag as true or false.
        totalPassengersFlagged.setText(totalFlaggedStudents() + " TOTAL RIDERS FLAGGED");
        routeIsFlagged.setText("Route Flagged: " + String.valueOf(busScreenHolder.isFlaggedRoute()));

        totalPassengers = (TextView) view.findViewById(R.id.totalPassengers);
        totalPassengers.setText(totalPassengersABoard() + " TOTAL RIDERS ON BOARD");

        totalAlarms = (TextView) view.findViewById(R.id.totalAlarms);
        totalAlarms.setText(totalAlarmsFired() + " TOTAL ALARMS SENT");

        totalTime = (TextView) view.findViewById(R.id.totalTime);
        totalTime.setText("DURATION: " + busScreenHolder.getElapsedTime());

        // The close button is stored so setViewsEvents can attach its click handler afterwards.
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
                // The driver is passed under "USER_VALUE" so SchoolBusActivity reopens for the
                // same driver.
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
     * The result is the size of the list of alarm rows under the shared trace id, and 0 when that
     * list is empty.
     */
    private int totalAlarmsFired() {
        List<DeviceTraffic> alarms = deviceTrafficDAO.getAlarmsFired(busScreenHolder.getTraceId());
        return alarms.isEmpty() ? 0 : alarms.size();
    }

    private int totalFlaggedStudents() {
        return accessControlDAO.getFlaggedAccessCount(busScreenHolder.getTraceId());
    }

    /**
     * Counts anonymous boardings under the run's trace id, the same key the other totals use.
     */
    private int totalAnonymous() {
        return anonymousStudentAccessControlDAO.getAnonymousCountByTraceId(busScreenHolder.getTraceId());
    }

    /**
     * Counts distinct Long keys in the returned map, so repeated access records for one key add
     * only one. A null map counts as 0.
     */
    private int totalPassengersABoard() {
        Map<Long, AccessControl> passengersABoard = accessControlDAO.getStudentsWhoWereOnBoard(busScreenHolder.getTraceId());
        return passengersABoard != null ? passengersABoard.size() : 0;
    }

    /**
     * Joins route numbers with " - " between neighbours but not after the last. Routes numbered
     * 12, 7 and 30 give "12 - 7 - 30", a single route gives just "12", and an empty list gives an
     * empty title.
     */
    private String buildRouteTitleFromRouteList() {
        List<Routes> routes = busScreenHolder.getRouteSelected();
        StringBuilder routeTitle = new StringBuilder();

        int len = routes.size();
        for (int i = 0; i < len; ++i) {
            routeTitle.append(routes.get(i).getRouteNumber());
            if (i < len - 1) {
                routeTitle.append(' ').append('-').append(' ');
            }
        }
        return routeTitle.toString();
    }

    /**
     * Same joining rule applied to route names: "North" and "South" give "North - South", and an
     * empty route list gives an empty string.
     */
    private String buildRouteNameFromRouteList() {
        List<Routes> routes = busScreenHolder.getRouteSelected();
        StringBuilder routeName = new StringBuilder();

        int len = routes.size();
        for (int i = 0; i < len; ++i) {
            routeName.append(routes.get(i).getRouteName());
            if (i < len - 1) {
                routeName.append(' ').append('-').append(' ');
            }
        }
        return routeName.toString();
    }
}
