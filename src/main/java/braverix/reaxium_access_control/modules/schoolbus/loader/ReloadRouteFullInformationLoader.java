/*
 * For one route id, collects the stored route record, its turn-by-turn data and a flat list of
 * plain-text directions into a RoutesFullInformation and posts it to a Handler. The route record
 * comes from RouteStopUsersDAO and the turn-by-turn object from a TurnByTurnController created
 * with this loader. The directions come from walking every route, leg and step of that object in
 * order. On success the Handler receives what 1 with the result; on any exception it receives what
 * 2 with a null obj and the error is logged.
 */
package braverix.reaxium_access_control.modules.schoolbus.loader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.schoolbus.model.RoutesFullInformation;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Leg;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Step;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurnRoute;
import braverix.reaxium_access_control.modules.turnbyturn.controller.TurnByTurnController;

import java.util.ArrayList;
import java.util.List;

public class ReloadRouteFullInformationLoader implements Runnable {

    private final long routeId;
    private TurnByTurnController turnByTurnController;
    private Handler handler;
    private RouteStopUsersDAO routeStopUsersDAO;
    private Context context;

    public ReloadRouteFullInformationLoader(Context context, long routeId, Handler handler) {
        this.context = context;
        this.routeId = routeId;
        this.handler = handler;
        // A controller is built per loader instance, so each loader makes its own turn-by-turn
        // lookups.
        this.turnByTurnController = new TurnByTurnController(context);
        this.routeStopUsersDAO= RouteStopUsersDAO.getInstance(context);
    }

    @Override
    public void run() {
        try{
            RoutesFullInformation routeFullInformationOutput= new RoutesFullInformation();

            ///Getting the Routes information by the RouteId
            routeFullInformationOutput.setRoutes(routeStopUsersDAO.getRoutesInfoById(this.routeId));

            ///Getting the Turn by Turn JsonObject
            routeFullInformationOutput.setTurnByTurnJsonObject(turnByTurnController.getTurnByTurnByRouteId(this.routeId));

            ///Parsing the Turn By Turn list of instructions.
            List<String> instructions = new ArrayList<>();
            // Without turn-by-turn data the directions list stays empty rather than null, so a
            // successful result always carries a list.
            if (routeFullInformationOutput.getTurnByTurnJsonObject() != null) {
                // A null routes, legs or steps collection throws here, and that ends up as the
                // what 2 message rather than a partial list.
                for (TurnByTurnRoute route : routeFullInformationOutput.getTurnByTurnJsonObject().getRoutes()) {
                    for (Leg leg : route.getLegs()) {
                        for (Step step : leg.getSteps()) {
                            // For a step whose distance text is "0.3 mi" and whose instruction is
                            // "Turn <b>left</b>", this builds "At 0.3 mi, Turn <b>left</b>", which
                            // is then passed through GGUtil.removeHtmlContentFromString.
                            String direction="At "+step.getDistance().getText()+", "+step.getHtmlInstructions();
                            instructions.add(GGUtil.removeHtmlContentFromString(direction));
                        }
                    }
                }
            }
            routeFullInformationOutput.setTurnByTurnListOfInstructions(instructions);

            /*Response to the handler*/
            handler.sendMessage(handler.obtainMessage(
                    1,
                    routeFullInformationOutput));
        } catch (Exception e) {
            // The failure message goes out before logging, so the Handler is told even if logging
            // is slow.
            handler.sendMessage(handler.obtainMessage(
                    2,
                    null));
            Log.e(GGGlobalValues.TRACE_ID,"Error calculating the route information",e);
        }
    }
}
