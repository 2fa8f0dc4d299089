/*
 * Loads one page of attendance users as a Runnable and reports the outcome to a Handler. run
 * builds a PassengersDTO from the page that the users DAO returns, copying the page data and its
 * last-page flag, then posts the DTO with THE_PROCESS_END. If anything throws, the error is logged
 * and THE_PROCESS_CRASH is posted with no payload. Either message is handled on the Handler's own
 * thread.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.database.paginator.PaginationResponse;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;

public class PassengersAttendanceListLoader implements Runnable
{
    private Context mContext;
    PaginationRequest paginationRequest;
    Handler handler;
    private String[] arguments;
    private boolean editedByPinPad;

    private ReaxiumUsersDAO reaxiumUsersDAO;
    private PassengersDTO passengersDTO;

    /**
     * The request, filter arguments and pin pad flag are stored unchanged and passed to the DAO
     * query each time run is called.
     */
    public PassengersAttendanceListLoader(PaginationRequest paginationRequest, Handler handler, Context context, String[] arguments, boolean editedByPinPad)
    {
        super();
        this.paginationRequest = paginationRequest;
        this.handler = handler;
        this.mContext = context;
        this.arguments = arguments;
        this.editedByPinPad = editedByPinPad;
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    }

    public void run()
    {
        try
        {
            // A new DTO on each run means a repeated run never reuses the list object from the
            // previous page.
            this.passengersDTO = new PassengersDTO();
            PaginationResponse<User> paginationResponse = this.loadAvailableUsers(paginationRequest,this.arguments, this.editedByPinPad);
            this.passengersDTO.setLastRecords(paginationResponse.isLastPage());
            this.passengersDTO.setPassengers(paginationResponse.getData());

            // passengers loaded
            this.handler.sendMessage(
                    this.handler.obtainMessage(SimpleHandler.THE_PROCESS_END, this.passengersDTO)
            );
        } catch (Exception e) {
            // Because Exception is caught broadly, a failing query still ends in a message that
            // the receiver can act on.
            Log.e(GGGlobalValues.TRACE_ID, "Error calculating the passengers list from database", e);
            // loading failed
            this.handler.sendMessage(
                    this.handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, null)
            );
        }
    }

    /**
     * Delegates straight to the DAO, forwarding the boolean as the editedBy argument of
     * getAttendanceUsersPaginated.
     */
    public PaginationResponse<User> loadAvailableUsers(PaginationRequest request, String[] arguments, boolean editedBy)
    {
        return reaxiumUsersDAO.getAttendanceUsersPaginated(request, arguments, editedBy);
    }

}
