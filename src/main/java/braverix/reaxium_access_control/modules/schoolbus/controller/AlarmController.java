/*
 * Sends driver-raised alarms and stop notifications from the bus device to the server, and records
 * alarms locally. startNotificationProcess opens a full-screen confirmation dialog picked by
 * notification type, and a positive answer leads to sendAlarm. sendAlarm writes a row through
 * DeviceTrafficDAO first, then POSTs the alarm and marks that row as sent in the cloud on success.
 * The next-stop, skipped-stop and manual-skip senders each build a similar "ReaxiumParameters" →
 * "Notification" JSON body and queue a Volley POST to their own endpoint. All of them read the
 * BusScreenHolder set by refreshCache, so refreshCache must run before any dialog is shown or any
 * next-stop reply arrives.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.TrafficSituation;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonForOptionClickedListener;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.NotificationChecker;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenAlertConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.enums.KindOfTrafficEnum;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller tied to either a fragment or an activity through T4SSController. Each public entry
 * point checks network availability itself and reports the outcome with a toast instead of
 * returning a status.
 */
public class AlarmController extends T4SSController {

    private DeviceLocationController deviceLocationController;
    private DeviceTrafficDAO deviceTrafficDAO;
    private DeviceDAO deviceDAO;
    private RouteStopUsersDAO routeStopUsersDAO;
    /**
     * Screen state from the bus view, injected by refreshCache. It supplies the dialog view
     * details and the stop history map that next-stop successes are written into.
     */
    private BusScreenHolder busScreenHolder;
    /**
     * The most recently built confirmation dialog; each call to startNotificationProcess replaces
     * it.
     */
    FullScreenAlertConfirmationDialog fullScreenConfirmationDialog;

    /**
     * Notification type codes shared by getAlarmBoxTitleAndMessageByType and getAlarmLayout, so
     * both tables resolve the same code to a matching text and layout.
     */
    private static final int LATE_ATTENDANT = 22;
    private static final int NEED_ADMIN = 23;
    private static final int RETURNING_STUDENT = 24;

    private static final int ACCIDENT_WITH_INJURIES = 25;
    private static final int MISSING_STUDENT = 26;

//***********************************************************************************************
//CONSTRUCTORS
//***********************************************************************************************

    public AlarmController(Context activityContext,  BaseMainFragment parent) {
        // Both constructors defer to the parent for context and host, then build the same
        // collaborators.
        super(activityContext,  parent);
        initController(activityContext);
    }

    public AlarmController(Context activityContext, BaseMainActivity parent) {
        super(activityContext,  parent);
        initController(activityContext);
    }

    /**
     * DAOs come from their getInstance factories, while a new DeviceLocationController is created
     * for each controller. Every payload builder and insertAlarmInLocalDataBase read the last
     * known location from it.
     */
    private void initController(Context activityContext) {
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(activityContext);
        deviceTrafficDAO = DeviceTrafficDAO.getInstance(activityContext);
        deviceDAO = DeviceDAO.getInstance(activityContext);
        deviceLocationController = new DeviceLocationController(activityContext);
    }

//***********************************************************************************************
//PUBLIC
//***********************************************************************************************

    public void refreshCache(BusScreenHolder busScreenHolder) {
        // Replaces the holder reference. Callers should refresh it whenever the bus screen state
        // changes, because later dialogs and responses read through this field.
        this.busScreenHolder = busScreenHolder;
    }

    @Override
    protected BaseMainFragment getMyFragment() {
        return baseFragment;
    }

    /**
     * Shows the confirmation dialog for one alarm and keeps all request parameters in the listener
     * closure until the driver answers. Nothing is sent or stored until the positive button is
     * pressed. fatherDialog is the dialog that launched this flow.
     */
    public void startNotificationProcess(final int notificationType, final List<Long> usersId, final Long deviceId, final long stopId, final long routeId, final String traceId, final Dialog fatherDialog) {
        // The dialog passes back the chosen button and the message text it holds. That text
        // becomes the alert_message of the alarm.
        final OnDialogButtonForOptionClickedListener onDialogButtonForOptionClickedListener = new OnDialogButtonForOptionClickedListener() {
            @Override
            public void onClick(Dialog dialog, int option, String message) {
                switch (option) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The confirmation dialog and the launching dialog are both dismissed
                        // before the send. That is needed because setCloseInCascade(FALSE) below
                        // means the launching dialog is not closed for us.
                        dialog.dismiss();
                        fatherDialog.dismiss();
                        sendAlarm(
                                notificationType,
                                usersId,
                                deviceId,
                                stopId,
                                routeId,
                                traceId,
                                message
                        );
                        break;
                    // Negative closes only the confirmation dialog, so the driver returns to the
                    // launching dialog and can pick another alarm.
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        //GET THE LAYOUT AND MESSAGE ACCORDING TO THE NOTIFICATION TYPE
        int layout = this.getAlarmLayout(notificationType);
        // Only element 0 of the split string is passed to the dialog. For an unmatched type the
        // resource text is "" and this is [""], so the dialog still receives an empty string
        // rather than failing on the index.
        String[] titleAndMessage = this.getAlarmBoxTitleAndMessageByType(notificationType);
        fullScreenConfirmationDialog = new FullScreenAlertConfirmationDialog(
                getContext(),
                android.R.style.Theme_NoTitleBar_Fullscreen,
                layout,
                onDialogButtonForOptionClickedListener,
                titleAndMessage[0], //THIS IS THE SPECIFIC MESSAGE BY TYPE
                notificationType
        );

        fullScreenConfirmationDialog.setCloseInCascade(Boolean.FALSE);
        // Depends on refreshCache having been called, since the view details come from
        // busScreenHolder.
        fullScreenConfirmationDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
        fullScreenConfirmationDialog.show();

    }

    /**
     * Maps a notification type to its string resource, which holds the parts separated by ';'.
     * Types outside the listed cases fall through with an empty message.
     */
    private String[] getAlarmBoxTitleAndMessageByType(int notificationType) {
        String message = "";
        switch (notificationType) {
            case 17: //STOP DELAY
                message = getContext().getString(R.string.stop_delay_dialog_data);
                break;
            case 6: // ACCIDENT
                message = getContext().getString(R.string.accident_alarm_dialog_data);
                break;
            case 7: //MECHANICAL
                message = getContext().getString(R.string.check_engine_alarm_dialog_data);
                break;
            case 8: //EMERGENCY
                message = getContext().getString(R.string.emergency_alarm_dialog_data);
                break;
            case 9: //TRAFFIC
                message = getContext().getString(R.string.traffic_alarm_dialog_data);
                break;
            case LATE_ATTENDANT:
                message = getContext().getString(R.string.late_attendant_dialog_data);
                break;
            case NEED_ADMIN:
                message = getContext().getString(R.string.need_admin_dialog_data);
                break;
            case RETURNING_STUDENT:
                message = getContext().getString(R.string.returning_student_dialog_data);
                break;
            case ACCIDENT_WITH_INJURIES:
                message = getContext().getString(R.string.accident_with_injuries_dialog_data);
                break;
            case MISSING_STUDENT:
                message = getContext().getString(R.string.misplaced_student_dialog_data);
                break;
        }
        // Example: a resource "Accident;Confirm sending" gives {"Accident", "Confirm sending"},
        // and a resource with no ';' gives a single-element array.
        return message.split(";");  // <-- Return both title and message
    }
    /**
     * Chooses the dialog layout with the same case set as the text table. A type not listed keeps
     * 0 as the layout value.
     */
    private int getAlarmLayout(int notificationType) {
        int layout = 0;
        switch (notificationType) {
            case 17: //STOP DELAY
                layout = R.layout.stop_delayed_alert_dialogue;
                break;
            case 6: // ACCIDENT
                layout = R.layout.accident_alert_dialogue;
                break;
            case 7: //MECHANICAL
                layout = R.layout.mechanical_issue_alert_dialogue;
                break;
            case 8: //EMERGENCY
                layout = R.layout.emercency_alarm_dialog;
                break;
            case 9: //TRAFFIC
                layout = R.layout.traffic_alert_dialogue;
                break;
            case LATE_ATTENDANT:
                layout = R.layout.late_attendant_alert_dialogue;
                break;
            case NEED_ADMIN:
                layout = R.layout.need_admin_alert_dialogue;
                break;
            case RETURNING_STUDENT:
                layout = R.layout.returning_student_alert_dialogue;
                break;
            case ACCIDENT_WITH_INJURIES:
                layout = R.layout.accident_with_injuries_alert_dialogue;
                break;
            case MISSING_STUDENT:
                layout = R.layout.missing_student_alert_dialogue;
                break;
        }
        return layout;
    }
    /**
     * Collects the user ids of the next stop's riders and sends a next-stop notice for them. A
     * null stop, a null user list or an empty list sends nothing at all.
     */
    public void sendNextStopNotification(Stops nextStop, Long routeId, String traceId) {
        if (nextStop != null) {
            final List<Long> usersId = new ArrayList<>();
            if (nextStop.getUsers() != null) {
                for (User child : nextStop.getUsers()) {
                    usersId.add(child.getUserId());
                }
            }
            if (!usersId.isEmpty()) {
                // 5 is the NEXT STOP type as labelled. The device id comes from the fragment's
                // shared preferences rather than from a parameter.
                sendNotification(
                        5, //NEXT STOP
                        usersId,
                        getMyFragment().getSharedPreferences().getLong("DEVICE_ID"),
                        routeId,
                        nextStop,
                        traceId
                );
            }
        }
    }

    /**
     * POSTs one stop-level notification to Alarm/sendNextStopNotification. On success it records a
     * NotificationChecker for the stop, so the bus screen can tell this stop's parents were
     * already notified.
     */
    private void sendNotification(int notificationType, List<Long> usersId, Long deviceId, Long routeId, final Stops stop, String traceId) {
        // Offline, no request is built and only a toast is shown; the next-stop notice is not
        // stored for a retry.
        if (GGUtil.isNetworkAvailable(getContext())) {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ApiResponse apiResponse = JsonUtil.getEntityFromJSON(jsonObject, new TypeToken<ApiResponse<Object>>() {
                    }.getType());
                    // A success code from the API wrapper is the only path that writes to the stop
                    // history; any other code shows the server's message instead.
                    if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        NotificationChecker checker = new NotificationChecker();
                        checker.setNextStopNotification(Boolean.TRUE);
                        final String message = String.format(
                                getContext().getString(R.string.parents_next_stop_notification),
                                stop.getStopName() + " #" + stop.getStopOrder()
                        );
                        // Keyed by stop order, not by stop id, so a later success for the same
                        // order overwrites the earlier checker.
                        busScreenHolder.getStopHistory().getNotificationHistoryMap().put(stop.getStopOrder(), checker);
                        GGUtil.showAShortToast(getContext(), message);
                    } else {
                        GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                    }
                    // Called on every parsed reply, whatever the code, so any open progress dialog
                    // is closed after the response.
                    hideProgressDialog();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    GGUtil.showAShortToast(
                            getContext(),
                            R.string.bad_connection_sending_the_notification
                    );
                }
            };
            // Body shape is {"ReaxiumParameters": {"Notification": {...}}}. The same nesting is
            // used by every sender here.
            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject jsonObjectReaxiumParameters = new JSONObject();
                JSONObject notificationObject = new JSONObject();
                notificationObject.put("device_id", deviceId);
                notificationObject.put("notification_type", notificationType);
                // stop_id is sent as an int here, while the alarm and skip senders put the id as a
                // long.
                notificationObject.put("stop_id", stop.getStopId().intValue());
                notificationObject.put("route_id", routeId);
                notificationObject.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                notificationObject.put("trace_id", traceId);
                notificationObject.put("route_id", routeId);
                notificationObject.put("trace_id", traceId);
                // Adds the last known device coordinates to the notification object through
                // GGUtil.
                GGUtil.addLocationAsParameters(notificationObject, deviceLocationController.getLastDeviceLocationAvailable());
                notificationObject.put("bus_info", deviceDAO.getBusNumber());
                User driver = SessionService.getUserInSession(getContext());
                notificationObject.put("driver_id", driver.getUserId());
                notificationObject.put("driver_name", driver.getFirstName() + " " + driver.getFirstLastName());
                JSONArray usersIdList = new JSONArray();
                for (Long userId : usersId) {
                    usersIdList.put(userId);
                }
                notificationObject.put("users_id", usersIdList);
                jsonObjectReaxiumParameters.put("Notification", notificationObject);
                jsonBody.put("ReaxiumParameters", jsonObjectReaxiumParameters);

            } catch (Exception e) {
                // A failure while building the body is only logged. The request below is still
                // queued with whatever fields were filled before the exception.
                Log.e(TAG, "", e);
            }

            // POSTs through the app's shared Volley queue singleton, with the URL built by
            // APPEnvironment from the endpoint path.
            final JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(
                    Request.Method.POST,
                    APPEnvironment.createURL("Alarm/sendNextStopNotification"),
                    jsonBody,
                    responseListener,
                    errorListener
            );
            // Volley will not cache these POST responses, so each notification reaches the server.
            jsonObjectRequestUtil.setShouldCache(Boolean.FALSE);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
        } else {
            GGUtil.showAShortToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Records the alarm locally, then sends it with the driver's confirmation text. The local row
     * id is captured so the success callback can flag exactly that row as uploaded.
     */
    private void sendAlarm(final int notificationType, List<Long> usersId, Long deviceId,
                           final long stopId, final long routeId, final String traceId,
                           String messageTitle) {
        // The insert runs before the network check, so an alarm is kept on the device even when
        // offline or when the request later fails. Only its cloud flag stays unset in those cases.
        final long localAlarmId = insertAlarmInLocalDataBase(
                notificationType,
                stopId,
                routeId,
                traceId
        );
        if (GGUtil.isNetworkAvailable(getContext())) {
            // The progress dialog is shown only when a request will be sent. Both the response and
            // error listeners hide it again.
            showProgressDialog(getContext().getString(R.string.sending_the_notification));
            Response.Listener<JSONObject> responseListener = response ->
            {
                ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<Object>>() {
                }.getType());
                if (apiResponse.getReaxiumResponse().getCode().equals(GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE)) {
                    // Flags the row inserted above as registered in the cloud. Rows never flagged
                    // are those whose send did not succeed.
                    deviceTrafficDAO.markAsRegisteredInCloud(localAlarmId);
                    GGUtil.showAShortToast(getContext(), R.string.notification_sent_successfully);
                } else {
                    GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                }
                hideProgressDialog();
            };

            Response.ErrorListener errorListener = error ->
            {
                // Network errors close the progress dialog before toasting, so the screen is not
                // left blocked.
                hideProgressDialog();
                GGUtil.showAShortToast(
                        getContext(),
                        R.string.bad_connection_sending_the_notification
                );
            };
            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject jsonObjectReaxiumParameters = new JSONObject();
                JSONObject notificationObject = new JSONObject();

                notificationObject.put("device_id", deviceId);
                notificationObject.put("notification_type", notificationType);
                notificationObject.put("stop_id", stopId);
                notificationObject.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                notificationObject.put("route_id", routeId);
                notificationObject.put("trace_id", traceId);
                notificationObject.put("bus_info", deviceDAO.getBusNumber());
                GGUtil.addLocationAsParameters(notificationObject, deviceLocationController.getLastDeviceLocationAvailable());
                User driver = SessionService.getUserInSession(getContext());
                notificationObject.put("driver_id", driver.getUserId());
                notificationObject.put("driver_name", driver.getFirstName() + " " + driver.getFirstLastName());
                JSONArray usersIdList = new JSONArray();
                for (Long userId : usersId) {
                    usersIdList.put(userId);
                }
                notificationObject.put("users_id", usersIdList);
                // A null message is sent as an empty alert_message, so the key is present in every
                // alarm payload.
                if (messageTitle != null) {
                    notificationObject.put("alert_message", messageTitle);
                } else {
                    notificationObject.put("alert_message", "");
                }

                jsonObjectReaxiumParameters.put("Notification", notificationObject);
                jsonBody.put("ReaxiumParameters", jsonObjectReaxiumParameters);

            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            final JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(
                    Request.Method.POST,
                    APPEnvironment.createURL("Alarm/sendNotification"),
                    jsonBody,
                    responseListener,
                    errorListener
            );
            jsonObjectRequestUtil.setShouldCache(Boolean.FALSE);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
        } else {
            GGUtil.showAToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Stores the alarm as a device-traffic row with the session user, bus number, current time and
     * last known location, and returns the new row id. The location is expected to be non-null,
     * since its latitude and longitude are read directly.
     */
    private long insertAlarmInLocalDataBase(final int notificationType, final long stopId, final long routeId, final String traceId) {
        User user = GGUtil.getUserInSession(getContext());
        String busNumber = deviceDAO.getBusNumber();
        LatLng deviceLocation = deviceLocationController.getLastDeviceLocationAvailable();

        // Coordinates are stored as strings built by concatenating with "". The traffic kind and
        // situation come from the ALARM_TRAFFIC and NORMAL enum values.
        return deviceTrafficDAO.insertDeviceTrafficData(
                user.getUserId(),
                notificationType,
                routeId,
                stopId,
                traceId,
                new Date(),
                busNumber,
                0,
                KindOfTrafficEnum.ALARM_TRAFFIC.getTrafficKind(),
                TrafficSituation.NORMAL.getId(),
                deviceLocation.latitude + "",
                deviceLocation.longitude + ""
        );
    }

    /**
     * Mirrors sendNextStopNotification for a stop the bus passed without stopping. A null stop or
     * a stop with no riders sends nothing.
     */
    public void sendSkippedStopNotification(Stops currentStop, Long routeId, String traceId) {
        if (currentStop != null) {
            final List<Long> usersId = new ArrayList<>();
            if (currentStop.getUsers() != null) {
                for (User child : currentStop.getUsers()) {
                    usersId.add(child.getUserId());
                }
            }
            // 18 is the skipped-stop type as labelled, sent with the stop's id taken from the
            // Stops object.
            if (!usersId.isEmpty()) {
                // 18: skipped stop
                sendSkippedStopNotificationToServer(18, usersId, getMyFragment().getSharedPreferences().getLong("DEVICE_ID"), routeId, currentStop.getStopId(), traceId);
            }
        }
    }

    /**
     * Forwards a driver-chosen skip for the current stop. Unlike the automatic skip, it has no
     * rider check, and currentStop must not be null because its id is read directly.
     */
    public void sendManualSkipStopNotification(Stops currentStop, Long routeId, String traceId) {
        sendManualSkipStopNotificationToServer(
                getMyFragment().getSharedPreferences().getLong("DEVICE_ID"),
                routeId,
                currentStop.getStopId(),
                traceId
        );
    }

    /**
     * Posts to Alarm/sendManualSkippedStopNotification. The body has no notification_type and no
     * users_id, so the server gets only the stop, route, trace, bus, location and driver fields.
     */
    private void sendManualSkipStopNotificationToServer(Long deviceId, Long routeId, final Long stopId, String traceId) {
        if (GGUtil.isNetworkAvailable(getContext())) {
            Response.Listener<JSONObject> responseListener = response ->
            {
                ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<Object>>() {
                }.getType());
                // On success nothing is stored in the stop history, unlike the next-stop path;
                // only a failure code produces a toast.
                if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                    NotificationChecker checker = new NotificationChecker();
                    checker.setNextStopNotification(Boolean.TRUE);
                } else {
                    GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                }
                hideProgressDialog();
            };

            // The error listener only toasts and does not hide a progress dialog.
            Response.ErrorListener errorListener = error ->
                    GGUtil.showAShortToast(
                            getContext(),
                            R.string.bad_connection_sending_the_notification
                    );

            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject jsonObjectReaxiumParameters = new JSONObject();
                JSONObject notificationObject = new JSONObject();
                notificationObject.put("device_id", deviceId);
                notificationObject.put("stop_id", stopId);
                notificationObject.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                notificationObject.put("route_id", routeId);
                notificationObject.put("trace_id", traceId);
                notificationObject.put("bus_info", deviceDAO.getBusNumber());
                GGUtil.addLocationAsParameters(notificationObject, deviceLocationController.getLastDeviceLocationAvailable());
                User driver = SessionService.getUserInSession(getContext());
                notificationObject.put("driver_id", driver.getUserId());
                notificationObject.put("driver_name", driver.getFirstName() + " " + driver.getFirstLastName());

                jsonObjectReaxiumParameters.put("Notification", notificationObject);
                jsonBody.put("ReaxiumParameters", jsonObjectReaxiumParameters);

            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            final JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(
                    Request.Method.POST,
                    APPEnvironment.createURL("Alarm/sendManualSkippedStopNotification"),
                    jsonBody,
                    responseListener,
                    errorListener
            );
            jsonObjectRequestUtil.setShouldCache(Boolean.FALSE);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
        } else {
            GGUtil.showAShortToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Posts an automatic skipped-stop notice with the rider ids to
     * Alarm/sendSkippedStopNotification. Its body has the same fields as the next-stop notice.
     */
    private void sendSkippedStopNotificationToServer(int notificationType, List<Long> usersId, Long deviceId, Long routeId, final Long stopId, String traceId) {
        if (GGUtil.isNetworkAvailable(getContext())) {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ApiResponse apiResponse = JsonUtil.getEntityFromJSON(jsonObject, new TypeToken<ApiResponse<Object>>() {
                    }.getType());
                    // Success and failure both end in hideProgressDialog, and only a failure code
                    // shows the server message.
                    if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        NotificationChecker checker = new NotificationChecker();
                        checker.setNextStopNotification(Boolean.TRUE);
                    } else {
                        GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                    }
                    hideProgressDialog();
                }
            };

            // As with the manual skip, a network error only shows the bad-connection toast.
            Response.ErrorListener errorListener = error ->
                    GGUtil.showAShortToast(
                            getContext(),
                            R.string.bad_connection_sending_the_notification
                    );

            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject jsonObjectReaxiumParameters = new JSONObject();
                JSONObject notificationObject = new JSONObject();
                notificationObject.put("device_id", deviceId);
                notificationObject.put("notification_type", notificationType);
                notificationObject.put("stop_id", stopId);
                notificationObject.put("route_id", routeId);
                notificationObject.put("trace_id", traceId);
                notificationObject.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                notificationObject.put("bus_info", deviceDAO.getBusNumber());
                GGUtil.addLocationAsParameters(notificationObject, deviceLocationController.getLastDeviceLocationAvailable());
                User driver = SessionService.getUserInSession(getContext());
                notificationObject.put("driver_id", driver.getUserId());
                notificationObject.put("driver_name", driver.getFirstName() + " " + driver.getFirstLastName());
                JSONArray usersIdList = new JSONArray();
                for (Long userId : usersId) {
                    usersIdList.put(userId);
                }
                notificationObject.put("users_id", usersIdList);
                jsonObjectReaxiumParameters.put("Notification", notificationObject);
                jsonBody.put("ReaxiumParameters", jsonObjectReaxiumParameters);

            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            final JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(
                    Request.Method.POST,
                    APPEnvironment.createURL("Alarm/sendSkippedStopNotification"),
                    jsonBody,
                    responseListener,
                    errorListener
            );
            // Caching is off here too, so a repeated skip notice is sent again instead of being
            // answered from cache.
            jsonObjectRequestUtil.setShouldCache(Boolean.FALSE);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
        } else {
            GGUtil.showAShortToast(getContext(), R.string.no_network_available);
        }
    }

}
