/*
 * Sends access-control events to a server endpoint as JSON and keeps them in a local store when
 * they cannot be sent. uploadAnEventToServer posts one event. With no network, or when the post
 * fails, it hands the event to registerEventInSystem, which tags and stores it.
 * uploadTheEventRegisteredInSystem later reads the whole store, posts it as one batch and deletes
 * those rows once the post succeeds. Both upload paths build their body through
 * getReaxiumRequestForEvents and report back through the listener inherited from RedController,
 * mostly with null.
 */
package braverix.reaxium_access_control.framework.controller;

import android.content.Context;
import android.util.Log;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.framework.database.EventsContract;
import braverix.reaxium_access_control.framework.database.EventsDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.model.ApiRequest;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.Event;
import braverix.reaxium_access_control.model.EventDataRequest;
import braverix.reaxium_access_control.model.EventRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventsController extends RedController {

    /**
     * Static, so every instance shares one DAO, and each constructor call reassigns it from
     * EventsDAO.getInstance.
     */
    private static EventsDAO  eventsDAO;
    private Context context;

    public EventsController(Context context, OnControllerResponseListener onResponseListener) {
        super(context, onResponseListener);
        this.context   = context;
        this.eventsDAO = EventsDAO.getInstance(this.context);
    }

    /**
     * Uploads the events stored locally while offline
     */
    public void uploadTheEventRegisteredInSystem(){

        if( GGUtil.isNetworkAvailable(this.context) ){

            List<Event> list = this.eventsDAO.getAllEventsInSystem();
            if(!list.isEmpty()){

                 // The whole stored list goes into one request, so every pending event travels in
                 // a single post.
                 final JSONObject jsonData = this.getReaxiumRequestForEvents(list);

                  OnApiServiceResponse onApiServiceResponse = new OnApiServiceResponse() {
                     @Override
                     public void onSuccess(List<?> responseObject) {
                         // Only the events of the sent batch are deleted, once the server accepts
                         // it. On error they stay stored for the next attempt.
                         for (Event event : list) {
                             // The row key is the part of the local id before its first
                             // underscore: a local id "12_3" would delete the row whose _ID is
                             // "12". An id with no underscore is used whole.
                             eventsDAO.deleteByColumn(new String[]{EventsContract.EventTable._ID},
                                     new String[]{event.getLocalId().split("_")[0]});
                         }
                         getOnResponseListener().onResponse(null);
                     }

                     @Override
                     public void inProgress() {
                         //Nothing here
                      }

                     @Override
                     public void onError(String errorMessage) {
                        // Nothing is deleted on this path; the caller is only told that the
                        // attempt ended.
                        getOnResponseListener().onResponse(null);
                      }
                };

                // The anonymous TypeToken subclass keeps the generic type
                // ApiResponse<EventRequest>, which erasure would otherwise lose, so the post call
                // can parse the response into it.
                Type listType = new TypeToken<ApiResponse<EventRequest>>() {}.getType();

                GGUtil.postApiCallNonProgressDialog(
                        this.context,
                        "http://203.0.113.10/reactive_events_system_node1/Events/registerEvents",
                        jsonData,
                        onApiServiceResponse,
                        listType
                );

            }else{
                // The listener is also called when nothing is sent, so a caller waiting on it
                // still hears back.
                getOnResponseListener().onResponse(null);
                Log.i(TAG, "There is no events to upload to the server");
            }

        }else{
            getOnResponseListener().onResponse(null);
            Log.i(TAG, "There is no network connection to upload the events to the server");
        }
    }

    /**
     * Job to process the event in online mode
     * @param event
     */
    public void uploadAnEventToServer(final Event event) {

        Log.i(GGGlobalValues.TRACE_ID, "[CRASH_MANAGEMENT] Uploading event to Server");

        if (GGUtil.isNetworkAvailable(this.context)) {

            // A single event is wrapped in a list so it can use the same request builder and
            // endpoint as the batch upload.
            List <Event> list = new ArrayList<>();
            list.add(event);

            final JSONObject jsonData = getReaxiumRequestForEvents(list);

            OnApiServiceResponse onApiServiceResponse = new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> responseObject) {
                    Log.i(GGGlobalValues.TRACE_ID, "[CRASH_MANAGEMENT] Crash Event Sent To Server");
                    getOnResponseListener().onResponse(null);
                }
                @Override
                public void inProgress() {
                    Log.i(GGGlobalValues.TRACE_ID, "[CRASH_MANAGEMENT] uploading event to server");
                }
                @Override
                public void onError(String errorMessage) {
                    //WHEN THE EVENT IS NOT PROPERTLY SEND, IS ADDED AS OFFLINE EVENT
                    Log.e(GGGlobalValues.TRACE_ID, "[CRASH_MANAGEMENT] Error sending event to the server: " +errorMessage);
                    // On error the listener is called twice: first here with null, then by
                    // registerEventInSystem with the event.
                    getOnResponseListener().onResponse(null);
                    registerEventInSystem(event);
                }
            };
            Type listType = new TypeToken<ApiResponse<EventRequest>>() {}.getType();
            GGUtil.postApiCallNonProgressDialog(
                    this.context,
                    "http://203.0.113.10/reactive_events_system_node1/Events/registerEvents",
                    jsonData,
                    onApiServiceResponse,
                    listType
            );

        } else {
            Log.i(GGGlobalValues.TRACE_ID, "[CRASH_MANAGEMENT] due bad connectivity event will be send to Server with the offline process");
            // Without network the event is stored at once, and the listener hears about it only
            // through registerEventInSystem, which passes the event itself.
            registerEventInSystem(event);
        }
    }

    /**
     * Nests the events into an EventDataRequest, that into an EventRequest, and that into an
     * ApiRequest as its reaxium parameters, then serializes the whole tree to JSON using the
     * context.
     */
    private JSONObject getReaxiumRequestForEvents(List<Event> events) {
        ApiRequest apiRequest   = new ApiRequest();
        EventRequest eventRequest     = new EventRequest();
        EventDataRequest eventDataRequest = new EventDataRequest();
        eventDataRequest.setListEvents(events);
        eventRequest.setEventDataRequest(eventDataRequest);
        apiRequest.setReaxiumParameters(eventRequest);

        return JsonUtil.getJSONFromEntity(apiRequest, context);
    }

    /**
     * Appends " (Offline Event)" to the event's error message before storing it, so calling this
     * twice on one event adds the suffix twice. It then reports the event itself, not null, to the
     * listener.
     */
    public void registerEventInSystem(Event event){
        //WHEN THE EVENT IS NOT PROPERTLY SEND, IS ADDED AS OFFLINE EVENT
        event.setErrorMessage( event.getErrorMessage() + " (Offline Event)" );
        // The long returned by the DAO is only logged.
        long result = eventsDAO.registerEvent(event);
        getOnResponseListener().onResponse(event);
        Log.i(TAG, "Event register with id: " +result);
    }
}
