/*
 * Sends bus alarms and stop notifications from this device to the server as JSON POST requests
 * queued on a shared Volley queue. An alarm first opens a full-screen confirmation. Once
 * confirmed, the alarm is sent once per route, and each send writes a local traffic row before the
 * network call. That row is marked as registered when the server accepts it. Next-stop and
 * skipped-stop notifications collect the user ids of a stop and post them without a local record.
 * refreshCache must supply the screen holder before an alarm dialog is opened or a next-stop reply
 * arrives, because both read it.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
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
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenAlertConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.enums.KindOfTrafficEnum;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request body built here has the same shape: an outer wrapper object holding a
 * "Notification" object with device, route, stop, trace, date, bus, location and driver fields.
 * Each sender differs only in the endpoint, in the optional notification_type, users_id and
 * alert_message fields, and in what it does on success.
 */
public class AlarmMultipleRouteController extends T4SSController {

    /**
     * Named notification type codes, used alongside the literal codes in both switches. The same
     * code selects the dialog text in getAlarmBoxTitleAndMessageByType and the layout in
     * getAlarmLayout, so a new type has to be added to both switches.
     */
    private static final int    ACCIDENT_WITH_INJURIES  = 25;
    private static final int    LATE_ATTENDANT          = 22;
    private static final int    NEED_ADMIN              = 23;
    private static final int    RETURNING_STUDENT       = 24;
    private static final int    MISSING_STUDENT         = 26;

    /**
     * The three DAOs are taken from their getInstance factories in initController rather than
     * created per controller.
     */
    private RouteStopUsersDAO routeStopUsersDAO;
    private DeviceTrafficDAO deviceTrafficDAO;
    private DeviceDAO deviceDAO;
    private DeviceLocationController deviceLocationController;
    /**
     * Stays null until refreshCache is called. startNotificationProcess reads the dialog view
     * details from it, and a successful next-stop reply writes into its stop history.
     */
    private BusScreenMultiRouteHolder busScreenHolder;
    /**
     * Replaced by a new dialog on each startNotificationProcess call, so it refers only to the
     * most recent confirmation.
     */
    FullScreenAlertConfirmationDialog fullScreenConfirmationDialog;

    /**
     * Constructor for controllers hosted by a fragment. Both constructors run the same
     * initController setup after the superclass has stored the host.
     */
    public AlarmMultipleRouteController(Context context, BaseMainFragment baseMainFragment) {
        super(context, baseMainFragment);
        initController(context);
    }

    /**
     * Constructor for controllers hosted by an activity. The sendNextStopNotification,
     * sendSkippedStopNotification and sendManualSkipStopNotification methods read the device id
     * through getMyFragment, so they depend on the fragment that method returns.
     */
    public AlarmMultipleRouteController(Context context, BaseMainActivity baseMainActivity) {
        super(context, baseMainActivity);
        initController(context);
    }

    /**
     * Wires the data sources shared by all senders. It runs after super(...), so getContext and
     * the stored host are already available to later calls.
     */
    private void initController(Context context) {
        this.routeStopUsersDAO       = RouteStopUsersDAO.getInstance(context);
        this.deviceTrafficDAO        = DeviceTrafficDAO.getInstance(context);
        this.deviceDAO               = DeviceDAO.getInstance(context);
        // Each controller owns its own location controller. Its last known location is attached to
        // every request and to each local alarm row.
        this.deviceLocationController = new DeviceLocationController(context);
    }

    /**
     * Swaps in the holder of the current bus screen. Call it before startNotificationProcess and
     * before any next-stop reply can arrive, since both use the holder without a null check.
     */
    public void refreshCache(BusScreenMultiRouteHolder busScreenHolder){
        this.busScreenHolder = busScreenHolder;
    }

    /**
     * Returns the fragment stored by the superclass. The senders read the "DEVICE_ID" preference
     * through it.
     */
    @Override
    protected BaseMainFragment getMyFragment() {
        return this.baseFragment;
    }

    /**
     * Shows a full-screen confirmation for the alarm type. On confirm, it dismisses this dialog
     * and fatherDialog, then sends one alarm per route in routes. Cancel only closes the
     * confirmation.
     */
    public void startNotificationProcess(final int notificationType, final List<Long> usersId, final Long deviceId, final long stopId, final List<Routes> routes, final String traceId, final Dialog fatherDialog) {

        // The resource string holds fields separated by ';'. Only element 0 is passed on as the
        // dialog title. A type missing from the switch gets no resource text.
        String[] alarmBoxTitleAndMessage = getAlarmBoxTitleAndMessageByType(notificationType);
        // The dialog is built with the platform's full-screen, no-title theme and with the layout
        // chosen by getAlarmLayout. The listener receives the reason text the user entered, which
        // is forwarded to sendAlarm as alert_message.
        fullScreenConfirmationDialog = new FullScreenAlertConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, getAlarmLayout(notificationType), new OnDialogButtonForOptionClickedListener() {
                    @Override
                    public void onClick(Dialog dialog, int which, String notificationReason) {

                        // Only the positive and negative buttons are handled. Any other button
                        // value leaves both dialogs open.
                        switch (which){
                          case Dialog.BUTTON_POSITIVE:
                            // Both dialogs are closed before any request is scheduled, so
                            // fatherDialog must be non-null here.
                            dialog.dismiss();
                            fatherDialog.dismiss();

                            // one alarm per route, spaced one second apart
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each new Handler() posts to the calling thread's Looper.
                                    // Route i is posted i*1000 ms after the outer 1000 ms delay.
                                    // For three routes, the sends run 1 s, 2 s and 3 s after
                                    // confirmation. An empty routes list schedules nothing.
                                    for(int i = 0 ; i < routes.size() ; i++ ){
                                        // Copied into a final local so the lambda captures this
                                        // iteration's route. The delay i * 1000 is computed
                                        // immediately, when the post is made.
                                        final Routes route = routes.get(i);
                                        // Every scheduled send carries the same users, device,
                                        // stop, trace id and reason. Only the route id differs, so
                                        // each route gets its own local row and its own request.
                                        new Handler().postDelayed(() -> sendAlarm(notificationType, usersId, deviceId, stopId, route.getRouteId(),traceId, notificationReason), i * 1000);
                                    }
                                }
                            }, 1000);
                            break;

                           case Dialog.BUTTON_NEGATIVE:
                             dialog.dismiss();
                            break;
                        }
                    }
                },
                alarmBoxTitleAndMessage[0],
                notificationType
        );

        fullScreenConfirmationDialog.setCloseInCascade(false);
        // Reads from busScreenHolder, so refreshCache must already have been called.
        fullScreenConfirmationDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
        fullScreenConfirmationDialog.show();
    }

    /**
     * Maps a notification type to its ';'-separated resource text. It handles the same set of
     * cases as getAlarmLayout.
     */
    private String[] getAlarmBoxTitleAndMessageByType(int notificationType){
        String alarmData = "";
        switch (notificationType){
            case 7:
                alarmData = getContext().getString(R.string.check_engine_alarm_dialog_data);
                break;
            case 9:
                alarmData = getContext().getString(R.string.traffic_alarm_dialog_data);
                break;
            case 6:
                alarmData = getContext().getString(R.string.accident_alarm_dialog_data);
                break;
            case 8:
                alarmData = getContext().getString(R.string.emergency_alarm_dialog_data);
                break;
            case ACCIDENT_WITH_INJURIES:
                alarmData = getContext().getString(R.string.accident_with_injuries_dialog_data);
                break;
            case MISSING_STUDENT:
                alarmData = getContext().getString(R.string.misplaced_student_dialog_data);
                break;
            case NEED_ADMIN:
                alarmData = getContext().getString(R.string.need_admin_dialog_data);
                break;
            case LATE_ATTENDANT:
                alarmData = getContext().getString(R.string.late_attendant_dialog_data);
                break;
            case RETURNING_STUDENT:
                alarmData = getContext().getString(R.string.returning_student_dialog_data);
                break;
            case 17:
                alarmData = getContext().getString(R.string.stop_delay_dialog_data);
                break;
        }

        // String.split on a text without ';' returns a one-element array, so element 0 is always
        // present for the caller.
        return alarmData.split(";");
    }

    /**
     * A null stop, or a stop whose users list is null or empty, sends nothing. Otherwise the user
     * ids are sent in list order with the fixed type code 5 and the device id stored under
     * "DEVICE_ID".
     */
    public void sendNextStopNotification(final Stops nextStop, Long routeId, String traceId) {

        if(nextStop != null){
            List<Long> usersId = new ArrayList<>();
            if(nextStop.getUsers() != null){
                for (User user : nextStop.getUsers()) {
                    usersId.add(user.getUserId());
                }
            }
             if (!usersId.isEmpty()) {
                 sendNotification(5, usersId, getMyFragment().getSharedPreferences().getLong("DEVICE_ID"), routeId,nextStop, traceId);
             }
        }
    }

    /**
     * Posts a next-stop notification. Unlike sendAlarm, it shows no progress dialog and writes no
     * local row, so nothing records the attempt if the request fails or the device is offline.
     */
    private void sendNotification(final int notificationType, final List<Long> usersId, final Long deviceId, final Long routeId, final Stops nextStop,  final String traceId){

        if (GGUtil.isNetworkAvailable(getContext())) {

            Response.Listener successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    ApiResponse apiResponse = JsonUtil.getEntityFromJSON(jsonObject, new TypeToken<ApiResponse<Object>>() {}.getType());
                    // On a successful code, the stop order is recorded in the holder's
                    // notification history with the next-stop flag set. A toast names the stop as
                    // name plus " #" plus order; for example, stop "Main" with order 3 shows "Main
                    // #3" in the formatted message.
                    if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        NotificationChecker notificationChecker = new NotificationChecker();
                        notificationChecker.setNextStopNotification(true);
                        String notificationMessage = String.format(getContext().getString(R.string.parents_next_stop_notification), nextStop.getStopName() + " #" + nextStop.getStopOrder());
                        // The history is keyed by stop order, so a second success for the same
                        // order replaces the earlier checker.
                        busScreenHolder.getStopHistory().getNotificationHistoryMap().put(nextStop.getStopOrder(), notificationChecker);
                        GGUtil.showAShortToast(getContext(), notificationMessage);
                    } else {
                        GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                    }
                    hideProgressDialog();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A transport failure only shows a toast. The notification is not retried and
                    // nothing is recorded.
                    GGUtil.showAShortToast(getContext(), R.string.bad_connection_sending_the_notification);
                }
            };

            // Any exception while filling the body is logged. The request below is still queued
            // with the object as filled up to that point.
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject parameters = new JSONObject();
                JSONObject alarmParameters = new JSONObject();

                alarmParameters.put("device_id", deviceId);
                alarmParameters.put("notification_type", notificationType);
                // The stop id is narrowed to an int here, whereas the other senders put the Long
                // or long value directly.
                alarmParameters.put("stop_id", nextStop.getStopId().intValue());
                alarmParameters.put("route_id", routeId);
                alarmParameters.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                alarmParameters.put("trace_id", traceId);
                alarmParameters.put("route_id", routeId);
                alarmParameters.put("trace_id", traceId);
                // Location fields come from the last device location available at send time, not
                // from when the stop was reached.
                GGUtil.addLocationAsParameters(alarmParameters, this.deviceLocationController.getLastDeviceLocationAvailable());
                alarmParameters.put("bus_info", deviceDAO.getBusNumber());

                // Driver id and name come from the user currently in session. The name is first
                // name, a space, then the first last name.
                User userInSession = SessionService.getUserInSession(getContext());

                alarmParameters.put("driver_id", userInSession.getUserId());
                alarmParameters.put("driver_name", userInSession.getFirstName()+" "+userInSession.getFirstLastName());


                // User ids are added in the order of the stop's users list.
                JSONArray usersAssociatedToStudentAS = new JSONArray();

                for(Long userId : usersId){
                    usersAssociatedToStudentAS.put(userId);
                }

                alarmParameters.put("users_id", usersAssociatedToStudentAS);

                // The fields are nested as wrapper → "Notification" → fields, matching the other
                // senders in this class.
                parameters.put("Notification", alarmParameters);
                jsonObject.put("ReaxiumParameters",parameters);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // Sent as a POST to the Alarm/sendNextStopNotification path resolved by
            // APPEnvironment. Volley response caching is turned off so every reply comes from the
            // server.
            JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("Alarm/sendNextStopNotification"), jsonObject, successListener, errorListener);
            jsonObjectRequestUtil.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
        } else {
            // With no network, the notification is dropped after a toast, and no local state
            // changes.
            GGUtil.showAShortToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Sends one alarm for one route. It writes a local traffic row first, then posts to the
     * server. The row is marked as registered in the cloud only when the reply carries the success
     * code. Offline, or on a failed or rejected request, the row stays as inserted.
     */
    private void sendAlarm(final int notificationType, final List<Long> usersId, final Long deviceId, final long stopId, final long routeId, final String traceId, String notificationReason) {

        // Inserted before the network check, so an alarm is recorded locally even when the device
        // is offline. The returned id links the later success back to this row.
        final long unCompletedTrafficId = insertAlarmInLocalDataBase(notificationType, stopId, routeId,traceId);

        if (GGUtil.isNetworkAvailable(getContext())) {
            // The progress dialog opened here is closed by both the success and the error
            // listener.
            showProgressDialog(getContext().getString(R.string.sending_the_notification));

            Response.Listener successListener = (Response.Listener<JSONObject>) jsonObject -> {
                ApiResponse apiResponse = JsonUtil.getEntityFromJSON(jsonObject, new TypeToken<ApiResponse<Object>>() {}.getType());

                if (apiResponse.getReaxiumResponse().getCode().equals(GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE)) {
                    // Only the row created for this particular send is marked. Each route's send
                    // handles its own id.
                    deviceTrafficDAO.markAsRegisteredInCloud(unCompletedTrafficId);
                    GGUtil.showAShortToast(getContext(), R.string.notification_sent_successfully);
                } else {
                    GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                }

                hideProgressDialog();
            };

            Response.ErrorListener errorListener = volleyError -> {
                hideProgressDialog();
                GGUtil.showAShortToast(getContext(), R.string.bad_connection_sending_the_notification);
            };

            JSONObject jsonObject = new JSONObject();

            try {
                JSONObject parameters = new JSONObject();
                JSONObject alarmParameters = new JSONObject();

                alarmParameters.put("device_id", deviceId);
                alarmParameters.put("notification_type", notificationType);
                alarmParameters.put("stop_id", stopId);
                alarmParameters.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                alarmParameters.put("route_id", routeId);
                alarmParameters.put("trace_id", traceId);
                alarmParameters.put("bus_info", deviceDAO.getBusNumber());
                GGUtil.addLocationAsParameters(alarmParameters, deviceLocationController.getLastDeviceLocationAvailable());

                User userInSession = SessionService.getUserInSession(getContext());

                alarmParameters.put("driver_id", userInSession.getUserId());
                alarmParameters.put("driver_name", userInSession.getFirstName() +" "+userInSession.getFirstLastName());

                JSONArray usersAssociatedToStudentAS = new JSONArray();

                for(Long userId : usersId){
                    usersAssociatedToStudentAS.put(userId);
                }

                alarmParameters.put("users_id", usersAssociatedToStudentAS);

                // alert_message is always present in the body. A null reason is sent as an empty
                // text instead of being omitted.
                if(notificationReason != null){
                    alarmParameters.put("alert_message", notificationReason);
                }else {
                    alarmParameters.put("alert_message", "");
                }

                parameters.put("Notification", alarmParameters);
                jsonObject.put("ReaxiumParameters", parameters);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // Alarms go to the Alarm/sendNotification path, separate from the stop notification
            // endpoints.
            JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("Alarm/sendNotification"), jsonObject, successListener, errorListener);
            jsonObjectRequestUtil.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);

        } else {
            // Offline, the local row written above stays in the database. Only a toast is shown.
            GGUtil.showAToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Builds the local traffic row from the session user, the bus number and the last device
     * location, tagged with the alarm traffic kind and the normal traffic situation. It returns
     * the id produced by insertDeviceTrafficData. The location is dereferenced directly, so a last
     * location must be available. Latitude and longitude are stored as text through string
     * concatenation.
     */
    private long insertAlarmInLocalDataBase(final int notificationType, final long stopId, final long routeId, final String traceId) {
        User userInSession = GGUtil.getUserInSession(getContext());
        String busNumber = deviceDAO.getBusNumber();
        LatLng lastLocation = deviceLocationController.getLastDeviceLocationAvailable();

       return deviceTrafficDAO.insertDeviceTrafficData(userInSession.getUserId(),
                                                    notificationType,
                                                    routeId,
                                                    stopId,
                                                    traceId,
                                                    new Date(),
                                                    busNumber,
                                                    0,
                                                    KindOfTrafficEnum.ALARM_TRAFFIC.getTrafficKind(),
                                                    TrafficSituation.NORMAL.getId(),
                                                        lastLocation.latitude+"",
                                                        lastLocation.longitude+"");
    }

    /**
     * Same user collection as sendNextStopNotification: a null stop or a stop without users sends
     * nothing. The fixed type code is 18, and only the stop id is forwarded, not the whole stop.
     */
    public void sendSkippedStopNotification(Stops skippedStop, Long routeId, String traceId) {

        if(skippedStop != null){
            List<Long> usersId = new ArrayList<>();
            if(skippedStop.getUsers() != null){
                for (User user : skippedStop.getUsers()) {
                    usersId.add(user.getUserId());
                }
            }
            if (!usersId.isEmpty()) {
                sendSkippedStopNotificationToServer(18, usersId, getMyFragment().getSharedPreferences().getLong("DEVICE_ID"), routeId,skippedStop.getStopId(), traceId);
            }
        }
    }

    /**
     * Unlike the automatic skip, this has no null check on skippedStop and sends no user ids, so
     * it posts even for stops without users.
     */
    public void sendManualSkipStopNotification(Stops skippedStop, Long routeId, String traceId) {
        sendManualSkipStopNotificationToServer(getMyFragment().getSharedPreferences().getLong("DEVICE_ID"), routeId,skippedStop.getStopId(), traceId);

    }

    /**
     * The body carries no notification_type and no users_id. The server endpoint alone identifies
     * the kind of event.
     */
    private void sendManualSkipStopNotificationToServer(final Long deviceId, final Long routeId, final Long stopId, final String traceId) {

        if (GGUtil.isNetworkAvailable(getContext())) {

            Response.Listener successListener = (Response.Listener<JSONObject>) jsonObject -> {
                ApiResponse apiResponse = JsonUtil.getEntityFromJSON(jsonObject, new TypeToken<ApiResponse<Object>>() {}.getType());

                if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                    NotificationChecker notificationChecker = new NotificationChecker();
                    notificationChecker.setNextStopNotification(true);
                } else {
                    // A reply without the success code shows the server's message. Both outcomes
                    // then close the progress dialog.
                    GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                }
                hideProgressDialog();
            };

            // A transport failure only shows a toast. The progress dialog is not touched here.
            Response.ErrorListener errorListener = volleyError -> GGUtil.showAShortToast(getContext(), R.string.bad_connection_sending_the_notification);

            // Any exception while filling the body is logged, and the request is still queued with
            // the fields set so far.
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject parameters = new JSONObject();
                JSONObject alarmParameters = new JSONObject();

                alarmParameters.put("device_id", deviceId);
                alarmParameters.put("stop_id", stopId);
                alarmParameters.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                alarmParameters.put("route_id", routeId);
                alarmParameters.put("trace_id", traceId);
                alarmParameters.put("bus_info", deviceDAO.getBusNumber());
                GGUtil.addLocationAsParameters(alarmParameters, deviceLocationController.getLastDeviceLocationAvailable());

                User userInSession = SessionService.getUserInSession(getContext());

                alarmParameters.put("driver_id", userInSession.getUserId());
                alarmParameters.put("driver_name", userInSession.getFirstName() +" "+userInSession.getFirstLastName());

                parameters.put("Notification", alarmParameters);
                jsonObject.put("ReaxiumParameters", parameters);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // Posted to the Alarm/sendManualSkippedStopNotification path with response caching
            // off.
            JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("Alarm/sendManualSkippedStopNotification"), jsonObject, successListener, errorListener);
            jsonObjectRequestUtil.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);

        } else {
            GGUtil.showAShortToast(getContext(), R.string.no_network_available);
        }

    }

    /**
     * Posts an automatic skipped-stop notification with the type code and user ids. Like the other
     * stop senders, it keeps no local record and drops the notification with a toast when offline.
     */
    private void sendSkippedStopNotificationToServer(final int notificationType, final List<Long> usersId, final Long deviceId, final Long routeId, final Long stopId, final String traceId) {

        if (GGUtil.isNetworkAvailable(getContext())) {

            Response.Listener successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    ApiResponse apiResponse = JsonUtil.getEntityFromJSON(jsonObject, new TypeToken<ApiResponse<Object>>() {}.getType());
                    if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        NotificationChecker notificationChecker = new NotificationChecker();
                        notificationChecker.setNextStopNotification(true);
                    } else {
                        // A reply without the success code shows the server's message. Both
                        // outcomes then close the progress dialog.
                        GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                    }
                    hideProgressDialog();
                }
            };

            // A transport failure only shows a toast.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    GGUtil.showAShortToast(getContext(), R.string.bad_connection_sending_the_notification);
                }
            };

            // Any exception while filling the body is logged, and the request is still queued with
            // the fields set so far.
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject parameters = new JSONObject();
                JSONObject alarmParameters = new JSONObject();

                alarmParameters.put("device_id", deviceId);
                alarmParameters.put("notification_type", notificationType);
                alarmParameters.put("stop_id", stopId);
                alarmParameters.put("route_id", routeId);
                alarmParameters.put("trace_id", traceId);
                alarmParameters.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
                alarmParameters.put("bus_info", deviceDAO.getBusNumber());
                GGUtil.addLocationAsParameters(alarmParameters, deviceLocationController.getLastDeviceLocationAvailable());

                User userInSession = SessionService.getUserInSession(getContext());

                alarmParameters.put("driver_id", userInSession.getUserId());
                alarmParameters.put("driver_name", userInSession.getFirstName()+" "+userInSession.getFirstLastName());

                JSONArray usersAssociatedToStudentAS = new JSONArray();

                for(Long userId : usersId){
                    usersAssociatedToStudentAS.put(userId);
                }

                alarmParameters.put("users_id", usersAssociatedToStudentAS);

                parameters.put("Notification", alarmParameters);
                jsonObject.put("ReaxiumParameters",parameters);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            // Posted to the Alarm/sendSkippedStopNotification path with response caching off.
            JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("Alarm/sendSkippedStopNotification"), jsonObject, successListener, errorListener);
            jsonObjectRequestUtil.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
        } else {
            GGUtil.showAShortToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Returns the dialog layout for a notification type. A type not covered here returns layout id
     * 0, which is then passed to the confirmation dialog unchanged.
     */
    private int getAlarmLayout(int notificationType){

        int layout = 0;
        switch (notificationType){
            case 7:
                layout = R.layout.mechanical_issue_alert_dialogue;
                break;
            case 9:
                layout = R.layout.traffic_alert_dialogue;
                break;
            case 6:
                layout = R.layout.accident_alert_dialogue;
                break;
            case 8:
                layout = R.layout.emercency_alarm_dialog;
                break;
            case ACCIDENT_WITH_INJURIES:
                layout = R.layout.accident_with_injuries_alert_dialogue;
                break;
            case RETURNING_STUDENT:
                layout = R.layout.returning_student_alert_dialogue;
                break;
            case MISSING_STUDENT:
                layout =  R.layout.missing_student_alert_dialogue;
                break;
            case NEED_ADMIN:
                layout =  R.layout.need_admin_alert_dialogue;
                break;
            case LATE_ATTENDANT:
                layout = R.layout.late_attendant_alert_dialogue;
                break;
            case 17:
                layout = R.layout.stop_delayed_alert_dialogue;
                break;
        }

        return layout;
    }
}
