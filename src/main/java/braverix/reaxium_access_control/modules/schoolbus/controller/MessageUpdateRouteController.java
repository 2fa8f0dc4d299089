/*
 * Handles a pushed route-update message by refetching that route from the server, saving it
 * locally and broadcasting it. processMessage parses the raw JSON into a Message wrapping a Routes
 * object and keeps only its route id. requestTheNewRouteInformation posts the route id and this
 * device's id to the route-information endpoint without a progress dialog. On success the returned
 * route is written through RouteStopUsersDAO first and then sent as a "ROUTE_CHANGED" broadcast,
 * so the local copy is updated before the broadcast goes out.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.MessagesReceivedController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.Message;
import braverix.reaxium_access_control.model.RequestNewRoute;
import braverix.reaxium_access_control.model.Routes;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class MessageUpdateRouteController extends MessagesReceivedController {

    private RouteStopUsersDAO routeStopUsersDAO;

    public MessageUpdateRouteController(Context context) {
        super(context);
        // The DAO is assigned before initBroadCast runs, so it is already set when that call
        // executes.
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
        initBroadCast();
    }

    @Override
    public void processMessage(String rawJSONMessage) {
        Type objectType = new TypeToken<Message<Routes>>(){}.getType();
        // The type token keeps the generic Routes type for the JSON parser, so getData returns a
        // Routes object and not a generic map.
        Message<Routes> messageObject = (Message) JsonUtil.getObjectFromJSONString(rawJSONMessage, objectType, getContext());
        Routes routeTemp = messageObject.getData();
        Long routeId = routeTemp.getRouteId();
        requestTheNewRouteInformation(routeId);
    }

    private void requestTheNewRouteInformation(Long routeId){
        OnApiServiceResponse onResponse = new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> responseObject) {
                // Only the first element of the response list is used. An empty list throws
                // IndexOutOfBoundsException here, before anything is saved or broadcast.
                Routes route = (Routes) responseObject.get(0);
                saveTheNewRouteVersion(route);
                notifyNewRouteVersion(route);
            }

            @Override
            public void inProgress() { }

            @Override
            public void onError(String message) { }
        };
        RequestNewRoute request = new RequestNewRoute();
        request.setRouteId(routeId);
        request.setDeviceId(GGUtil.getDeviceIdLong(getContext()));

        JSONObject jsonObject = GGUtil.createGenericRequest(getContext(), "Routes", request);
        Type type = new TypeToken<ApiResponse<Routes>>(){}.getType();
        // The ApiResponse<Routes> type tells the HTTP helper how to deserialize the reply. The
        // list passed to onSuccess is expected to hold Routes instances, because of the cast
        // above.
        GGUtil.postApiCallNonProgressDialog(getContext(), APPEnvironment.createURL("Routes/getRouteInformationById"), jsonObject, onResponse, type );
    }

    private void saveTheNewRouteVersion(Routes routes){
        this.routeStopUsersDAO.updateARoute(routes);
    }

    private void notifyNewRouteVersion(Routes routes){
        sendCustomBroadCast(routes, "ROUTE_CHANGED");
    }
}
