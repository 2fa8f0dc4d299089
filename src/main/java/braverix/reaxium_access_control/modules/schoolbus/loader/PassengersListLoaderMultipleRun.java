/*
 * Loads one page of users and posts it to a Handler in the same way as PassengersListLoader,
 * except that the DAO query is getUsersPaginatedMultipleRun, which also receives lists of route
 * ids and stop ids. One constructor stores those lists; the other leaves both fields null, and
 * they are then passed to the DAO as null. The Handler gets what 1 with a PassengersDTO holding
 * the page and its last-page flag, or what 2 with a null obj after any exception has been logged.
 */
package braverix.reaxium_access_control.modules.schoolbus.loader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.database.paginator.PaginationResponse;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;

import java.util.List;

public class PassengersListLoaderMultipleRun implements Runnable {

    Handler handler;
    PaginationRequest paginationRequest;
    private Context mContext;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private String[] arguments;
    private PassengersDTO passengersDTO;
    /**
     * Route and stop ids stay as strings and go to the DAO unchanged; the caller owns these lists,
     * and they are not copied.
     */
    private List<String> routeIds;
    private List<String> stopIds;
    private boolean passengerFilterEditedBy;


    public PassengersListLoaderMultipleRun(PaginationRequest paginationRequest, Handler handler, List<String> _routeIds, List<String> _stopIds, Context context, String[] arguments, boolean passengerFilterEditedBy) {
        this.paginationRequest = paginationRequest;
        this.routeIds = _routeIds;
        this.stopIds = _stopIds;
        this.handler = handler;
        this.mContext = context;
        this.arguments = arguments;
        this.passengerFilterEditedBy = passengerFilterEditedBy;
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(mContext);
    }

    /**
     * Leaves routeIds and stopIds null, so every query this loader makes sends null for both
     * lists.
     */
    public PassengersListLoaderMultipleRun(PaginationRequest paginationRequest, Handler handler, Context context, String[] arguments, boolean passengerFilterEditedBy) {
        this.paginationRequest = paginationRequest;
        this.handler = handler;
        this.mContext = context;
        this.arguments = arguments;
        this.passengerFilterEditedBy = passengerFilterEditedBy;
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(mContext);
    }

    @Override
    public void run() {
        try {
            // A fresh DTO per run, so a posted result is never changed by a later run of the same
            // loader.
            passengersDTO = new PassengersDTO();
            PaginationResponse<User> paginationResponse = loadAvailableUsers(paginationRequest, arguments, passengerFilterEditedBy);
            passengersDTO.setLastRecords(paginationResponse.isLastPage());
            passengersDTO.setPassengers(paginationResponse.getData());

            handler.sendMessage(handler.obtainMessage(
                    1,
                    passengersDTO));
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "Error calculating the passengers list from database", e);
            handler.sendMessage(handler.obtainMessage(
                    2,
                    null));
        }

    }

    /**
     * Unlike the request, arguments and flag, which come in as parameters, the route and stop id
     * lists are always read from the fields set at construction.
     */
    public PaginationResponse<User> loadAvailableUsers(PaginationRequest paginationRequest, String[] arguments, boolean passengerFilterEditedBy) {
        return reaxiumUsersDAO.getUsersPaginatedMultipleRun(paginationRequest, routeIds, stopIds, arguments, passengerFilterEditedBy);
    }

}
