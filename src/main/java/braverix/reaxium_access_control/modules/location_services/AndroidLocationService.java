/*
 * Tracks the device position with Android's LocationManager from a started, non-bound service.
 * Each start subscribes a GPS listener and a network listener. Each fix that
 * GGUtil.isBetterLocation accepts becomes the shared held location, is saved on the device and in
 * GGGlobalValues.LAST_LOCATION, and is broadcast locally as LOCATION_CHANGED. Further helpers turn
 * a location into a DeviceStatus, post it to the server with the users on the bus, and fall back
 * to SMS when the network or the server fails. The helpers must be set up before the location
 * service, because the permission check reads the stored context.
 */
package braverix.reaxium_access_control.modules.location_services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MockLocationProvider;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.framework.util.SMSSenderUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.DeviceBattery;
import braverix.reaxium_access_control.model.DeviceStatus;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.ShortDeviceStatus;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.device_settings.database.DeviceSettingsDAO;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class AndroidLocationService extends Service {



    /**
     * 1000 * 30 = 30000 ms. It is passed as the time argument to GGUtil.isBetterLocation for every
     * candidate fix, both from the listeners and from the network last known fix.
     */
    private static final long MIN_TIME_BW_NOTIFICATION_ACCEPTED = 1000 * 30;  //30 seconds
    /**
     * Each provider is asked for updates no more often than every 1000 * 5 = 5000 ms.
     */
    private static final long MIN_TIME_BW_UPDATES_GPS = 1000 * 5;  //5 seconds
    private static final long MIN_TIME_BW_UPDATES_NETWORK = 1000 * 5;  //5 seconds
    /**
     * Zero means updates are not filtered by distance moved, so only the 5 s time limits throttle
     * them.
     */
    public static final float MIN_DISTANCE_BW_UPDATES = 0; // pick all the distances
    public static final String TAG = GGGlobalValues.TRACE_ID;
    private LocalBroadcastManager mLocalBroadcastManager;
    private LocationManager locationManager;
    /**
     * This is the latest accepted fix, shared by both listeners and by initializeLocationService.
     * It stays null until a provider delivers a fix or a last known location exists. Each new fix
     * is compared against it, so a network fix can replace a GPS fix and the reverse.
     */
    private Location location;
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private Context context;
    private AccessControlDAO accessControlDAO;
    private BusStatusDAO busStatusDAO;
    private DeviceSettingsDAO deviceSettingsDAO;
    private DeviceDAO deviceDAO;

    private void initBroadCast(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * This runs on every start. Helpers are reloaded each time, but the listeners are built only
     * on the first start. Keeping the same objects matters because removeLocationUpdates can only
     * unregister the listeners that were actually registered. START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        // This must run first, because isLocationServiceAllowed reads context and
        // storeLocationOnTheDevice passes it on.
        initializeHelpers(this);
        if (gpsLocationListener == null) {
            initializeLocationListener();
        }
        // This must come before the subscription below, because a listener callback reaches
        // sentNewLocationToTheScreen, which uses mLocalBroadcastManager.
        initBroadCast();
        initializeLocationService();
        return START_STICKY;
    }

    private void initializeHelpers(Context context){
        this.context = context;
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        accessControlDAO = AccessControlDAO.getInstance(context);
        busStatusDAO = BusStatusDAO.getInstance(context);
        deviceSettingsDAO = DeviceSettingsDAO.getInstance(context);
        deviceDAO = DeviceDAO.getInstance(context);
    }

    /**
     * Two listener objects share the same logic, one per provider, so each can be registered and
     * removed on its own.
     */
    private void initializeLocationListener(){

        gpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {

                // A fix is kept only when isBetterLocation prefers it over the held one. A
                // rejected fix is neither stored nor broadcast.
                if(GGUtil.isBetterLocation(newLocation, location, MIN_TIME_BW_NOTIFICATION_ACCEPTED)){
                    location = newLocation;
                    notifyMyPosition(newLocation);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

                // Status changes are only logged. They change neither the subscription nor the
                // held location.
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        Log.d(TAG, provider + " location available again");
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.d(TAG, provider + "location out of service again");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.d(TAG, provider + " location temporary unavailable");
                        break;
                }

            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, provider + "  is enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, provider + "  is disabled");
            }
        };

        networkLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {

                // The same rule as the GPS listener applies here, against the same shared field,
                // so both providers feed one position.
                if(GGUtil.isBetterLocation(newLocation, location, MIN_TIME_BW_NOTIFICATION_ACCEPTED)){
                    location = newLocation;
                    notifyMyPosition(newLocation);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

                switch (status) {
                    case LocationProvider.AVAILABLE:
                        Log.d(TAG, provider + " location available again");
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.d(TAG, provider + "location out of service again");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.d(TAG, provider + " location temporary unavailable");
                        break;
                }

            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, provider + "  is enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, provider + "  is disabled");
            }
        };

    }

    @Override
    public void onDestroy() {

        // Both listeners are unregistered before teardown, so no further callbacks reach this
        // instance.
        removeLocationUpdates();
        super.onDestroy();
    }

    /**
     * This needs locationManager to be set. initializeLocationService calls it only when a manager
     * already exists.
     */
    private void removeLocationUpdates(){
        locationManager.removeUpdates(gpsLocationListener);
        locationManager.removeUpdates(networkLocationListener);
        Log.i(TAG, "location updates has been removed");
    }

    /**
     * The payload goes under the extra key "BROADCAST_PARAM" in an intent whose action is the
     * given string. Only receivers registered through LocalBroadcastManager in this app receive
     * it.
     */
    private void sentNewLocationToTheScreen(Serializable params, String action){
        Intent intent = new Intent(action);
        intent.putExtra("BROADCAST_PARAM", params);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void notifyMyPosition(Location location){

        Log.d(TAG, "Notificando posicion: Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude());
        LocationObject locationObject;
        // A fix counts as simulated only when its extras exist and carry the
        // MockLocationProvider.SIMULATED_LOCATION flag as true; a missing key reads as false. Note
        // that LocationObject takes longitude before latitude.
        if(location.getExtras() != null && location.getExtras().getBoolean(MockLocationProvider.SIMULATED_LOCATION, false)){
            locationObject = new LocationObject(location.getLongitude(),location.getLatitude(), new Date(), true);
        }else{
            locationObject = new LocationObject(location.getLongitude(),location.getLatitude(), new Date());
        }
        // The location is stored before the broadcast, so a receiver reacting to LOCATION_CHANGED
        // can already read the saved last location.
        storeLocationOnTheDevice(locationObject);
        sentNewLocationToTheScreen(locationObject, "LOCATION_CHANGED");
    }

    private void storeLocationOnTheDevice(LocationObject locationObject){
        // LatLng takes latitude first, the reverse of the LocationObject constructor. The global
        // last location is overwritten on every call.
        LatLng position = new LatLng(locationObject.getLatitude(), locationObject.getLongitude());
        GGUtil.saveLastDeviceLocation(context, position, locationObject.getTime());
        GGGlobalValues.LAST_LOCATION = position;
    }

    /**
     * This builds a status snapshot from the device id, the battery readings, the last
     * synchronization and the given location. Long.parseLong throws NumberFormatException when the
     * device id text is not a whole number, and then no status is returned.
     */
    private DeviceStatus loadANewDeviceStatus(LocationObject currentLocationObject){

        DeviceStatus deviceStatus = new DeviceStatus();
        deviceStatus.setDeviceId(Long.parseLong(GGUtil.getDeviceId(this)));
        DeviceBattery deviceBattery = GGUtil.getBatteryInformation(this);
        deviceStatus.setTemperature(deviceBattery.getTemperature());
        deviceStatus.setBatteryPowerLevel(deviceBattery.getBatteryLevel());
        // Charging becomes 1 and not charging becomes 0, the integer form this status field holds.
        deviceStatus.setIsCharging(deviceBattery.isCharging() ? 1 : 0);
        deviceStatus.setLastSync(GGUtil.getLastSynchronization(this));
        deviceStatus.setLongitude(currentLocationObject.getLongitude());
        deviceStatus.setLatitude(currentLocationObject.getLatitude());
        deviceStatus.setASimulationStatus(currentLocationObject.isASimulatedLocation());
        return deviceStatus;
    }

    @SuppressLint("MissingPermission")
    private void initializeLocationService() throws SecurityException{

        if (locationManager != null) {
            removeLocationUpdates();
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Boolean isLocationServiceAllowed = isLocationServiceAllowed();

        if(isLocationServiceAllowed){

            if (isGPSEnabled) {
                // The GPS last known fix seeds the held location only when nothing has been
                // accepted yet, so a fix kept from an earlier start is not replaced here.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES_GPS,
                        MIN_DISTANCE_BW_UPDATES,
                        gpsLocationListener);

            }else{
                // A disabled GPS provider is reported as an error, but the network provider below
                // is still tried.
                ReaxiumErrorReporter.reportAnError(context, new Exception("The GPS provider is not enabled"));
            }

            if (isNetworkEnabled) {

                // When the network provider is on, its last known fix replaces the held one only
                // when isBetterLocation accepts it.
                Location networkLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLocation != null && GGUtil.isBetterLocation(networkLocation, location, MIN_TIME_BW_NOTIFICATION_ACCEPTED)) {
                    location = networkLocation;
                }

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES_NETWORK,
                        MIN_DISTANCE_BW_UPDATES,
                        networkLocationListener);
            }

            // The fix left after the two steps above is saved on the device but not broadcast.
            // Unlike notifyMyPosition, it uses the three-argument constructor with the current
            // time and does not read the simulation extra.
            if (location != null) {
                //The last known location is stored on the device

                LocationObject locationObject = new LocationObject(location.getLongitude(),location.getLatitude(), new Date());
                storeLocationOnTheDevice(locationObject);
                Log.d(TAG, "lastKnownLocation: Latitude: "+location.getLatitude() + "  Longitude: "+ location.getLongitude());
            }else{
                Log.d(TAG,"Unknown Last location");
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The check starts as true, so devices below Android 6.0 (M) always pass. From M on, both fine
     * and coarse location must be granted.
     */
    private boolean isLocationServiceAllowed(){

        boolean allowed = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasLocationPermissionRough = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            allowed = (hasLocationPermission == PackageManager.PERMISSION_GRANTED && hasLocationPermissionRough == PackageManager.PERMISSION_GRANTED);
        }

        return allowed;
    }

    /**
     * When a network is available, the status is posted to DeviceStatus/updateDeviceStatus through
     * the shared Volley queue. A reply whose code differs from SUCCESSFUL_API_RESPONSE_CODE, a
     * request error, or no network at all each lead to sendStatusTroughSMS. The listeners run
     * later, so this method returns before the outcome is known.
     */
    private void sendDeviceNewStatusToTheServer(final DeviceStatus newDeviceStatus){

        if(GGUtil.isNetworkAvailable(AndroidLocationService.this)){

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<Object>>() {}.getType());
                    if(apiResponse.getReaxiumResponse().getCode() != GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE){
                        sendStatusTroughSMS(newDeviceStatus);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "",error);
                    sendStatusTroughSMS(newDeviceStatus);
                }
            };
            Log.d(TAG, "Sending the new status of the device: " + newDeviceStatus.getDeviceId());
            JsonObjectRequestUtil jsObjRequest = new JsonObjectRequestUtil(
                    Request.Method.POST,
                    APPEnvironment.createURL("DeviceStatus/updateDeviceStatus"),
                    loadDeviceStatusParameters(newDeviceStatus),
                    responseListener,
                    errorListener);
            jsObjRequest.setShouldCache(false);
            MySingletonUtil.getInstance(this).addToRequestQueue(jsObjRequest);
        }else{
            sendStatusTroughSMS(newDeviceStatus);
        }
    }

    private void sendStatusTroughSMS(DeviceStatus newDeviceStatus){

        // An SMS is sent only when the "sms_allowed" setting exists and its value is exactly
        // "true". Any other value, such as "TRUE", sends nothing.
        DeviceSettings settingAllowed = deviceSettingsDAO.getSettingByName("sms_allowed");

        if(settingAllowed != null && settingAllowed.getSettingValue().equals("true")){

            // These two settings are read without null checks, so both must exist whenever
            // sms_allowed is "true".
            DeviceSettings settingPhone = deviceSettingsDAO.getSettingByName("sms_receptor_number");
            DeviceSettings settingApplicationId = deviceSettingsDAO.getSettingByName("sms_application_id");
            // The message body is the JSON text of a ShortDeviceStatus built from the status, with
            // the session user id and the application id setting added.
            ShortDeviceStatus shortDeviceStatus = new ShortDeviceStatus(newDeviceStatus);
            shortDeviceStatus.setUserInSession(GGUtil.getUserInSession(this).getUserId() + "");
            shortDeviceStatus.setApplicationId(settingApplicationId.getSettingValue());
            SMSSenderUtil smsSenderUtil = new SMSSenderUtil(this);
            String message = JsonUtil.objectToJSON(this, shortDeviceStatus).toString();
            Log.i(GGGlobalValues.TRACE_ID, "Message: " + message);
            boolean messageWasSent = smsSenderUtil.sendSMS(smsSenderUtil.new SMS(message, settingPhone.getSettingValue()));
            // A failed send only shows a short toast. The status is neither retried nor queued.
            if(!messageWasSent){
                GGUtil.showAShortToast(this, R.string.no_network_available);
            }
        }
    }

    private JSONObject loadDeviceStatusParameters(DeviceStatus deviceStatus){

        /*
         * Builds the "ReaxiumParameters" body with the "DeviceStatus" values and,
         * when a route is in progress, a "DeviceAction" with the users on the bus.
         */
        JSONObject globalParameters = new JSONObject();

        try {

            JSONObject parameters = new JSONObject();
            JSONObject deviceStatusJSON = new JSONObject();
            //Set parameters of the device status
            User userInSession = SessionService.getUserInSession(this);
            deviceStatusJSON.put("driver_user_id", userInSession.getUserId());
            deviceStatusJSON.put("business_id", userInSession.getBusiness().getBusinessId());
            deviceStatusJSON.put("bus_info", deviceDAO.getBusNumber());
            deviceStatusJSON.put("last_sync", deviceStatus.getLastSync());
            deviceStatusJSON.put("device_id", deviceStatus.getDeviceId());
            deviceStatusJSON.put("latitude", deviceStatus.getLatitude());
            deviceStatusJSON.put("longitude", deviceStatus.getLongitude());
            deviceStatusJSON.put("temperature", deviceStatus.getTemperature());
            deviceStatusJSON.put("battery_power_level", deviceStatus.getBatteryPowerLevel());
            deviceStatusJSON.put("is_charging", deviceStatus.getIsCharging());
            deviceStatusJSON.put("is_simulation", deviceStatus.isASimulationStatus());
            // The route id saved under ROUTE_IN_PROGRESS selects the bus status. When no bus
            // status is found, the body carries DeviceStatus alone.
            long routeInProgress = sharedPreferenceUtil.getLong("ROUTE_IN_PROGRESS");

            BusStatus currentBusStatus = busStatusDAO.getBusStatus(routeInProgress);

            if(currentBusStatus != null){
                JSONObject deviceActionParameters = new JSONObject();
                deviceActionParameters.put("route_id_in_progress", routeInProgress);
                List<AccessControl> accessControlList = accessControlDAO.getWhoIsInTheRoute(currentBusStatus.getRouteId(), currentBusStatus.getTraceId());
                JSONArray busUsers = new JSONArray();
                // A null list from the DAO yields an empty users_on_the_bus array rather than a
                // missing key. For example, users 12 and 40 on board give [12,40].
                if(accessControlList != null){
                    for(AccessControl accessControl: accessControlList){
                        busUsers.put(accessControl.getUserId().longValue());
                    }
                }
                deviceActionParameters.put("users_on_the_bus", busUsers);
                parameters.put("DeviceAction", deviceActionParameters);
            }

            // DeviceStatus is added after the optional DeviceAction. Both sit under the single
            // "ReaxiumParameters" key of the outer object.
            parameters.put("DeviceStatus", deviceStatusJSON);
            globalParameters.put("ReaxiumParameters", parameters);

        }catch (Exception ex){
            // Any exception while building is only logged. ReaxiumParameters is put last, so a
            // failure anywhere above leaves the returned object as {}, and
            // sendDeviceNewStatusToTheServer still posts that empty body.
            Log.e(TAG, "", ex);
        }

        Log.i(TAG, "DeviceStatus: " + globalParameters.toString());

        return globalParameters;
    }

}
