/*
 * Loads one page of users through ReaxiumUsersDAO and posts it to a Handler inside a
 * PassengersDTO, together with whether this page is the last one. The page request, filter
 * arguments and flag are fixed in the constructor and passed unchanged to getUsersPaginated. On
 * success the Handler gets what 1 with the DTO; on any exception the error is logged and what 2 is
 * sent with a null obj.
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

public class PassengersListLoader implements Runnable {

    Handler handler;
    PaginationRequest paginationRequest;
    private Context mContext;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    private String[] arguments;
    private PassengersDTO passengersDTO;
    private boolean passengerFilterEditedBy;


    public PassengersListLoader(PaginationRequest paginationRequest, Handler handler, Context context, String[] arguments, boolean passengerFilterEditedBy) {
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
            // A new DTO on each run keeps a second run from changing the object already handed to
            // the Handler.
            passengersDTO = new PassengersDTO();
            PaginationResponse<User> paginationResponse = loadAvailableUsers(paginationRequest, arguments, passengerFilterEditedBy);
            // Carries the last-page flag so the receiver can tell whether more pages remain to be
            // requested.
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
     * Uses only its parameters and the DAO, so it can also be called directly with a request other
     * than the stored one.
     */
    public PaginationResponse<User> loadAvailableUsers(PaginationRequest paginationRequest, String[] arguments, boolean passengerFilterEditedBy) {
        return reaxiumUsersDAO.getUsersPaginated(paginationRequest, arguments, passengerFilterEditedBy);
    }

}
