/*
 * Builds the short route or stop detail line shown for an access warning and posts it to a
 * Handler. The constructor flag chooses between the route and stop lookups, both done through
 * RouteStopUsersDAO by the passenger's user id. Unlike AccessSituationMessageLoader, no localized
 * description is added, and a missing link gives a fixed fallback text instead of an empty detail.
 * Results go out as what 1 with the text, or, after any exception is logged, as what 2 with a null
 * obj.
 */
package braverix.reaxium_access_control.modules.schoolbus.loader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;

public class WarningAccessSituationMessageLoader implements Runnable {

    private Handler handler;
    private RouteStopUsersDAO routeStopUsersDAO;
    private Context mContext;
    private User passengerSelected;
    private boolean calculationForRoutes;

    public WarningAccessSituationMessageLoader(Handler handler, Context context, User userSelected, boolean calculationForRoutes) {
        this.handler = handler;
        this.mContext = context;
        this.passengerSelected = userSelected;
        this.calculationForRoutes = calculationForRoutes;
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(mContext);
    }

    @Override
    public void run() {
        try {
            String messageOutput;
            // A null passenger throws inside the try and is reported as what 2.
            if(calculationForRoutes)
                messageOutput = calculateAccessMessageForWrongRoute(passengerSelected.getUserId());
            else
                messageOutput = calculateAccessMessageForWrongStop(passengerSelected.getUserId());

            handler.sendMessage(handler.obtainMessage(
                    1,
                    messageOutput));

        }catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID,"Error calculating the access situation message for Warning Dialog",e);
            handler.sendMessage(handler.obtainMessage(
                    2,
                    null));
        }
    }

    String calculateAccessMessageForWrongRoute(Long userId) {
        String message="";
        int routeId=routeStopUsersDAO.getRouteIdIfExistsByUserId(userId.toString());
        // Only a positive id counts as a linked route; 0 or a negative id gives "Not a Bus Rider".
        // An id of, say, 12 gives "Run:" followed by that route's name and number.
        if(routeId >0){
            Routes routes=routeStopUsersDAO.getRoutesInfoById(routeId);
            message+="Run:"+routes.getRouteName()+", "+routes.getRouteNumber();
        } else {
            message += "Not a Bus Rider";
        }
        return message;
    }

    String calculateAccessMessageForWrongStop(Long userId) {
        String message="";
        int stopId=routeStopUsersDAO.getStopIfExistsByUserId(userId.toString());
        // A positive id gives "Stop:" with the stop's name and number; 0 or any negative id gives
        // "No assigned stop".
        if(stopId >0){
            Stops stop=routeStopUsersDAO.getStopByID(stopId);
            message+="Stop:"+stop.getStopName()+", "+stop.getStopNumber();
        } else{
            message+="No assigned stop";
        }
        return message;
    }

}
