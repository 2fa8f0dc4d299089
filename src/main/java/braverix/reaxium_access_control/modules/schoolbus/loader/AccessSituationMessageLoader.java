/*
 * As a Runnable, builds a text explaining that a passenger's access does not fit a route or a
 * stop, and posts it to a Handler. The constructor fixes which of the two lookups run performs.
 * Both ask RouteStopUsersDAO for the id linked to the user and, when one is found, append that
 * record's name and number to a localized situation description. On success the Handler receives
 * what 1 with the text as obj; on any exception the error is logged and what 2 is sent with a null
 * obj, so receivers must check what before using obj.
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
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;

public class AccessSituationMessageLoader implements Runnable {

    private Handler handler;
    private RouteStopUsersDAO routeStopUsersDAO;
    private Context mContext;
    private User passengerSelected;
    private boolean calculationForRoutes;

    public AccessSituationMessageLoader(Handler handler, Context context, User userSelected, boolean calculationForRoutes) {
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
            // A null passenger throws here inside the try, which ends up as the what 2 message.
            if(calculationForRoutes)
                messageOutput = calculateAccessMessageForWrongRoutes(passengerSelected.getUserId());
            else
                messageOutput = calculateAccessMessageForWrongStop(passengerSelected.getUserId());
            handler.sendMessage(handler.obtainMessage(
                    1,
                    messageOutput));
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID,"Error calculating the access situation message",e);
            handler.sendMessage(handler.obtainMessage(
                    2,
                    null));
        }
    }

    String calculateAccessMessageForWrongStop(Long userId) {
        String message="";
        // A stop id of 0 means no stop is linked, and only the description is returned; for any
        // other id, say 7, the text becomes the description, a line break, then "Stop:" followed
        // by that stop's name and number.
        int stopId=routeStopUsersDAO.getStopIfExistsByUserId(userId.toString());
        if(stopId != 0){
            Stops stop=routeStopUsersDAO.getStopByID(stopId);
            message+=mContext.getString(AccessSituation.NOT_RELATED_TO_STOP.getSituationDescription())+
                    "\n"+
                    "Stop:"+stop.getStopName()+", "+stop.getStopNumber();
        } else{
            message+=mContext.getString(AccessSituation.NOT_RELATED_TO_STOP.getSituationDescription());
        }
        return message;
    }

    String calculateAccessMessageForWrongRoutes(Long userId) {
        String message="";
        int routeId=routeStopUsersDAO.getRouteIdIfExistsByUserId(userId.toString());
        // Same rule as for stops: 0 gives the bare description, while any other id adds a line
        // reading "Run:" with the route's name and number.
        if(routeId != 0){
            Routes routes=routeStopUsersDAO.getRoutesInfoById(routeId);
            message+=mContext.getString(AccessSituation.M_ACCESS_NOT_RELATED_ROUTE.getSituationDescription())+
                    "\n"+
                    "Run:"+routes.getRouteName()+", "+routes.getRouteNumber();
        } else{
            message+=mContext.getString(AccessSituation.M_ACCESS_NOT_RELATED_ROUTE.getSituationDescription());
        }
        return message;
    }
}
