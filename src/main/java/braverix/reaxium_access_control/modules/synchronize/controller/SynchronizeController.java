/*
 * Builds one JSON request from three lists of records kept on the device, posts it to the bulk
 * out-of-sync service and reports the outcome to an OnServiceResponse. bulkOutDatedDataOnServer
 * drives the flow: a separate helper converts each list, the three arrays are nested next to the
 * device id, and APICaller sends the body. The helpers share no state, and each one turns a null
 * list into an empty array. The whole body is built before the call, so a failure while building
 * reports an error and sends nothing.
 */
package braverix.reaxium_access_control.modules.synchronize.controller;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.AnonymousAccess;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.DeviceTraffic;
import braverix.reaxium_access_control.model.PassengerAccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads, in one request, the bus records kept on the device while they could not reach the
 * server: the passengers' accesses, the anonymous accesses and the route traffic (begin, end,
 * interruption, alarms). The caller marks or deletes the records sent once the upload succeeds.
 */
public class SynchronizeController extends T4SSController {

    /**
     * Relative path; APPEnvironment.createURL turns it into the full address when the request is
     * sent.
     */
    private static final String BULK_OUT_OF_SYNC_DATA_SERVICE = "device/DeviceAccess/bulkOutOfSyncData";
    /**
     * Key under which the device's data sits inside the request parameters.
     */
    private static final String BULK_OUT_OF_SYNC_DATA_NAMESPACE = "OutOfSyncData";

    public SynchronizeController(Context context) {
        super(context);
    }

    @Override
    protected BaseMainFragment getMyFragment() {
        // No fragment is tied to this controller, so it returns null.
        return null;
    }

    //**********************************************************************************************

    /**
     * Sends the three lists and answers the listener exactly once: 100 when the server stored them,
     * 101 on any error, including one while building the request.
     */
    public void bulkOutDatedDataOnServer(Context context, final OnServiceResponse onServiceResponse,
                                         List<AccessControl> accessOutOfSync,
                                         List<AnonymousAccess> anonymousAccessOutOfSync,
                                         List<DeviceTraffic> deviceTrafficOutOfSync) {
        try {
            // The body nests three levels: REQUEST_SIGNATURE, then OutOfSyncData, then device_id,
            // accesses, anonymous_accesses and device_traffic.
            JSONObject outOfSyncData = new JSONObject();
            // Sent once for the whole upload. Each access and each anonymous access also carries
            // the device id stored with it.
            outOfSyncData.put("device_id", GGUtil.getDeviceId(context));
            outOfSyncData.put("accesses", toAccessesJson(context, accessOutOfSync));
            outOfSyncData.put("anonymous_accesses", toAnonymousAccessesJson(anonymousAccessOutOfSync));
            outOfSyncData.put("device_traffic", toDeviceTrafficJson(deviceTrafficOutOfSync));

            JSONObject reaxiumParameters = new JSONObject();
            reaxiumParameters.put(BULK_OUT_OF_SYNC_DATA_NAMESPACE, outOfSyncData);

            JSONObject requestBody = new JSONObject();
            requestBody.put(APICaller.REQUEST_SIGNATURE, reaxiumParameters);

            // Counts go through size, so a null list is logged as 0 instead of failing.
            Log.i(TAG, "Uploading out of sync data: " + size(accessOutOfSync) + " accesses, "
                    + size(anonymousAccessOutOfSync) + " anonymous accesses, " + size(deviceTrafficOutOfSync) + " traffic records");

            // The outcome reaches the listener only through onSuccess or onError below. The
            // content of the response is not read.
            new APICaller(context).callAPI(APPEnvironment.createURL(BULK_OUT_OF_SYNC_DATA_SERVICE), requestBody, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> responseObject) {
                    Log.i(TAG, "Out of sync data uploaded");
                    // The listener gets an empty AppBean, and only the code tells success from
                    // failure.
                    onServiceResponse.doAction(FastSyncController.SynchronizationEnded, new AppBean());
                }

                @Override
                public void onError(String message) {
                    Log.e(TAG, "Error uploading the out of sync data: " + message);
                    onServiceResponse.doAction(FastSyncController.SynchronizationEndedWithErrors, new AppBean());
                }

                // Progress updates are ignored, so the listener hears only the final outcome.
                @Override
                public void inProgress() {

                }
            });

        } catch (Exception e) {
            // Reached when building the body or starting the call throws. The listener then gets
            // the same error code as a failed upload.
            Log.e(GGGlobalValues.TRACE_ID, "Error building the out of sync data request", e);
            onServiceResponse.doAction(FastSyncController.SynchronizationEndedWithErrors, new AppBean());
        }
    }

    //**********************************************************************************************

    /**
     * Each access goes with the keys of a passenger access, as the bulk access service takes them.
     */
    private JSONArray toAccessesJson(Context context, List<AccessControl> accessList) throws Exception {
        // Accesses are copied into PassengerAccess objects and serialized with Gson, not built key
        // by key like the other two lists. Their JSON keys therefore follow Gson's mapping of the
        // PassengerAccess fields.
        List<PassengerAccess> passengerAccessList = new ArrayList<>();

        // A null list gives an empty array, so the body still has an accesses key.
        if (accessList != null) {
            for (AccessControl accessControl : accessList) {
                PassengerAccess passengerAccess = new PassengerAccess();
                passengerAccess.setDeviceId(accessControl.getDeviceId());
                passengerAccess.setBusInfo(accessControl.getBusInfo());
                passengerAccess.setTraceId(accessControl.getTraceId());
                passengerAccess.setRouteId(accessControl.getRouteId());
                passengerAccess.setStopId(accessControl.getStopId());
                passengerAccess.setStopIdByDistance(accessControl.getStopIdByDistance());
                passengerAccess.setUserId(accessControl.getUserId());
                // The access is stored as "IN" or "OUT".
                passengerAccess.setTrafficType(TrafficType.IN.getTrafficTypeName().equals(accessControl.getAccessType())
                        ? TrafficType.IN.getTrafficTypeId() : TrafficType.OUT.getTrafficTypeId());
                // Null when the stored name matches no AccessType; the name itself is still sent
                // on the next line.
                passengerAccess.setAccessType(getAccessTypeId(accessControl.getUserAccessType()));
                passengerAccess.setAccessTypeName(accessControl.getUserAccessType());
                passengerAccess.setAccessSituationId(accessControl.getAccessSituationId());
                passengerAccess.setAccessDate(accessControl.getAccessDate());
                passengerAccess.setLatitude(accessControl.getLatitude());
                passengerAccess.setLongitude(accessControl.getLongitude());
                passengerAccessList.add(passengerAccess);
            }
        }

        // Gson writes the list as a JSON string. Parsing it back into a JSONArray nests it in the
        // body as an array rather than as quoted text.
        return new JSONArray(MySingletonUtil.getInstance(context).getGSON().toJson(passengerAccessList));
    }

    /**
     * The access is stored with the name of its access type; the id is looked up from that name,
     * and is null for an unknown name.
     */
    private Integer getAccessTypeId(String accessTypeName) {
        // Scans the enum in order and returns the id of the first constant whose getAccessTypeName
        // equals the name. A null name matches nothing, because equals(null) is false, so it also
        // gives null.
        for (AccessType accessType : AccessType.values()) {
            if (accessType.getAccessTypeName().equals(accessTypeName)) {
                return accessType.getAccessTypeId();
            }
        }
        return null;
    }

    //**********************************************************************************************

    private JSONArray toAnonymousAccessesJson(List<AnonymousAccess> anonymousAccessList) throws Exception {
        // Built key by key with snake_case names; a null list gives an empty array.
        JSONArray anonymousAccesses = new JSONArray();

        if (anonymousAccessList != null) {
            for (AnonymousAccess anonymousAccess : anonymousAccessList) {
                JSONObject access = new JSONObject();
                // Dates go as epoch milliseconds from getTime. A missing date is written as
                // JSONObject.NULL so the key stays present, because put with a plain null removes
                // the key.
                access.put("access_date", anonymousAccess.getAccessDate() != null ? anonymousAccess.getAccessDate().getTime() : JSONObject.NULL);
                // The other values go in as returned. If a getter returns a null object, org.json
                // leaves that key out of this record.
                access.put("route_id", anonymousAccess.getRouteId());
                access.put("stop_id", anonymousAccess.getStopId());
                access.put("access_type", anonymousAccess.getAccessType());
                access.put("trace_id", anonymousAccess.getTraceId());
                access.put("bus_info", anonymousAccess.getBusInfo());
                access.put("latitude", anonymousAccess.getLatitude());
                access.put("longitude", anonymousAccess.getLongitude());
                access.put("rfid_number", anonymousAccess.getRifd());
                access.put("device_id", anonymousAccess.getDeviceId());
                anonymousAccesses.put(access);
            }
        }

        return anonymousAccesses;
    }

    //**********************************************************************************************

    private JSONArray toDeviceTrafficJson(List<DeviceTraffic> deviceTrafficList) throws Exception {
        // Follows the same rules as the anonymous accesses: one object per record, and an empty
        // array for a null list.
        JSONArray deviceTraffic = new JSONArray();

        if (deviceTrafficList != null) {
            for (DeviceTraffic traffic : deviceTrafficList) {
                JSONObject trafficJson = new JSONObject();
                trafficJson.put("route_id", traffic.getRouteId());
                trafficJson.put("stop_id", traffic.getStopId());
                trafficJson.put("trace_id", traffic.getTraceId());
                trafficJson.put("traffic_type_id", traffic.getTrafficTypeId());
                // Same rule as access_date: epoch milliseconds or an explicit JSON null.
                trafficJson.put("traffic_date", traffic.getTrafficDate() != null ? traffic.getTrafficDate().getTime() : JSONObject.NULL);
                trafficJson.put("bus_info", traffic.getBusInfo());
                trafficJson.put("latitude", traffic.getLatitude());
                trafficJson.put("longitude", traffic.getLongitude());
                // The driver id is taken from getUserId of the traffic record.
                trafficJson.put("user_driver_id", traffic.getUserId());
                trafficJson.put("traffic_situation", traffic.getTrafficSituationId());
                deviceTraffic.put(trafficJson);
            }
        }

        return deviceTraffic;
    }

    /**
     * Used only for the log line; a null list counts as 0.
     */
    private int size(List<?> list) {
        return list != null ? list.size() : 0;
    }
}
