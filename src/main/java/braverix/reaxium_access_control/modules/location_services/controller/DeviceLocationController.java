/*
 * Turns raw GPS fixes into DeviceLocation records and decides whether each one should replace the
 * last stored location. Each fix is measured against the last stored row for lag, distance and
 * bearing, then checked by isABetterLocationThanCurrent. An accepted fix is saved locally,
 * broadcast to the screen through LocalBroadcastManager, and sent to the server inside a device
 * status update. On the live path a server success flags the row as synced. Rows left unsynced can
 * later be sent in bulk with bulkOfflineDeviceLocations, and synced rows can be deleted. The last
 * stored row must be read before mapping, since every derived field depends on it.
 */
package braverix.reaxium_access_control.modules.location_services.controller;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.DeviceBattery;
import braverix.reaxium_access_control.model.DeviceStatus;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsDAO;
import braverix.reaxium_access_control.modules.location_services.global.DeviceLocationGlobal;
import braverix.reaxium_access_control.modules.location_services.model.DeviceActivity;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocationBulkRequest;
import braverix.reaxium_access_control.modules.location_services.model.DeviceStatusUpdateRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceLocationController {

    private Context context;
    /**
     * The DAOs are obtained once through their getInstance factories and reused for every call.
     */
    private DeviceLocationsDAO deviceLocationsDAO;
    private LocalBroadcastManager localBroadcastManager;
    private BusStatusDAO busStatusDAO;
    private AccessControlDAO accessControlDAO;
    private DeviceDAO deviceDAO;


    public DeviceLocationController(Context context) {
        this.context = context;
        deviceLocationsDAO = DeviceLocationsDAO.getInstance(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        busStatusDAO = BusStatusDAO.getInstance(context);
        accessControlDAO = AccessControlDAO.getInstance(context);
        deviceDAO = DeviceDAO.getInstance(context);
    }


    public void processNewLocation(LocationResult locationResult) {
        // Only the batch's last fix is used; any earlier fixes in the same LocationResult are
        // dropped.
        processNewLocation(locationResult.getLastLocation());
    }

    /**
     * Synchronized so that two calls on this instance cannot both read the same last row and both
     * save against it.
     */
    public synchronized void processNewLocation(Location gpsLocation) {
        // Must be read before mapping, because lag time, distance and bearing are all measured
        // from this row.
        DeviceLocation lastDeviceLocationInBD = getLastDeviceLocationSavedOnBD();
        DeviceLocation newDeviceLocation = mapGPSLocationToDeviceLocation(gpsLocation, lastDeviceLocationInBD);


        if (isABetterLocationThanCurrent(newDeviceLocation, lastDeviceLocationInBD)) {
            //Save the location starting with the local DB
            final long id = saveNewDeviceLocationInLocalDataBase(newDeviceLocation);

            //Send it to the screen
            broadcastNewDeviceLocationToScreen(newDeviceLocation);

            // And then to the server, if you success flag it as synced
            DeviceStatusUpdateRequest deviceStatusUpdateRequest = createDeviceStatusUpdateRequest(newDeviceLocation);

            // Only onSuccess flags the row. An error leaves isSynced at 0, so the row stays in
            // getLocationNotSynced for a later bulk upload.
            updateDeviceStatusInServer(deviceStatusUpdateRequest, new OnApiServiceResponse() {
                @Override
                public void inProgress() {

                }

                @Override
                public void onSuccess(List<?> apiRespuestaList) {
                    flagDeviceLocationAsSynced(id);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.i(GGGlobalValues.TRACE_ID, "[LOCATION] Error device location data to server " + errorMessage);

                }
            });

        }

    }


    /**
     * The checks run in a fixed order, and the first match wins. Example: lag 10 s, new accuracy
     * 15 against stored 10, not simulated. 15 > 10 and 10 < 30, so the answer is false if 15
     * exceeds MAX_ACCURACY_ALLOWED; otherwise the distance check decides.
     */
    public boolean isABetterLocationThanCurrent(final DeviceLocation newLocation, final DeviceLocation currentBestLocation) {
        // I didn't get any last Location so the new location is the best one
        if (currentBestLocation == null) {
            // With nothing stored, the first fix is always accepted.
            return true;
        }
        //LagTime
        // Check whether the new DeviceLocation fix is newer or older
        if (newLocation.getLagTime() <= 0)
            return false;


        // Simulated locations are always accepted
        if (newLocation.getIsSimulated() == 1) {
            return true;
        }

        // The new location is at least as accurate as the current one
        if (Double.parseDouble(newLocation.getAccuracy()) <= Double.parseDouble(currentBestLocation.getAccuracy())) {
            return true;
        }

        // Enough time has passed since the last location
        if (newLocation.getLagTime() >= 30) {
            return true;
        }


        //Not enough accuracy
        if (Double.parseDouble(newLocation.getAccuracy()) > DeviceLocationGlobal.MAX_ACCURACY_ALLOWED) {
            return false;
        }

        //If its a too close check the accuracy
        return !isTooCloseToChange(currentBestLocation, newLocation);


    }

    /**
     * Relies on the distance already stored in the new record by mapGPSLocationToDeviceLocation;
     * nothing is recomputed here.
     */
    public boolean isTooCloseToChange(DeviceLocation lastDeviceLocation, DeviceLocation newDeviceLocation) {
        if (lastDeviceLocation == null) {
            return false;
        }
        boolean isTooCloseToChange = false;
        if (Double.parseDouble(newDeviceLocation.getDistanceFromLastLocation()) < DeviceLocationGlobal.MIN_DISTANCE_EXPECTED) {
            isTooCloseToChange = true;
        }

        return isTooCloseToChange;
    }

    private double calculateDistance(Location gpsLocation, DeviceLocation lastDeviceLocation) {
        if (lastDeviceLocation == null) {
            // Gives 0 when nothing is stored, which would count as too close. The first fix never
            // reaches that check, because the filter accepts it earlier.
            return 0;
        }

        // Stored coordinates are strings and are parsed back to doubles here.
        LatLng lastLatLng = new LatLng(Double.parseDouble(lastDeviceLocation.getLatitude()), Double.parseDouble(lastDeviceLocation.getLongitude()));
        LatLng newLatLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());

        return GGUtil.getDistanceBetweenToLatLng(lastLatLng, newLatLng);
    }


    /**
     * Uses the same filter as processNewLocation, but the caller's callback receives the server
     * result. This method does not flag the row as synced and is not synchronized. A fix that is
     * not better answers success with nothing sent, no fix answers an error.
     */
    public void processNewLocationFromWorker(Location location, OnApiServiceResponse serviceResponse) {
        if (location != null) {
            DeviceLocation lastLocation = getLastDeviceLocationSavedOnBD();
            DeviceLocation deviceLocation = mapGPSLocationToDeviceLocation(location, lastLocation);
            if (isABetterLocationThanCurrent(deviceLocation, lastLocation)) {
                Log.d(GGGlobalValues.TRACE_ID, "New Fused Location has arrived from WORKER: " + deviceLocation.toString());
                //Save the location starting with the local DB

                saveNewDeviceLocationInLocalDataBase(deviceLocation);
                //Send it to the screen
                broadcastNewDeviceLocationToScreen(deviceLocation);

                DeviceStatusUpdateRequest deviceStatusUpdateRequest = createDeviceStatusUpdateRequest(deviceLocation);
                updateDeviceStatusInServer(deviceStatusUpdateRequest, serviceResponse);
            } else {
                // A fix that is not better still answers success, with an empty list and no server
                // call.
                serviceResponse.onSuccess(new ArrayList<>());
            }

        } else {
            serviceResponse.onError("No location available");
        }
    }

    /**
     * Used when the location system is torn down, so a listening activity can restart it.
     */
    public void notifyDeviceLocationSystemIsDestroyed() {
        Intent intent = new Intent("GOOGLE_LOCATION_SYSTEM_DESTROYED");
        Log.i(GGGlobalValues.TRACE_ID, "[LOCATION SERVICE] Broadcasting GOOGLE_LOCATION_SYSTEM_DESTROYED so it can be reanimated by the running activity");
        localBroadcastManager.sendBroadcast(intent);
    }

    public LatLng getLastDeviceLocationAvailable() {
        DeviceLocation last = getLastDeviceLocationSavedOnBD();
        if (last != null) {
            return new LatLng(Double.parseDouble(last.getLatitude()), Double.parseDouble(last.getLongitude()));
        } else {
            // With no stored row, the fallback is (0,0), not null.
            return new LatLng(0, 0);
        }

    }

    public synchronized int deleteOlderAndSyncedDeviceLocations() {
        return deviceLocationsDAO.deleteLocationsSynced();
    }

    public void bulkOfflineDeviceLocations(List<DeviceLocation> deviceLocationSends, OnApiServiceResponse serviceResponse) {
        if (deviceLocationSends != null && !deviceLocationSends.isEmpty()) {
            DeviceLocationBulkRequest deviceLocationBulkRequest = createDeviceLocationBulkRequest(deviceLocationSends);
            bulkDeviceLocationInServer(deviceLocationBulkRequest, serviceResponse);
        } else {
            // A null or empty list answers success at once with that same list, with no request
            // sent.
            serviceResponse.onSuccess(deviceLocationSends);
        }
    }


    /**
     * Lag, distance and bearing are computed against the previous row, so the same fix gives
     * different values depending on what is stored.
     */
    private DeviceLocation mapGPSLocationToDeviceLocation(Location gpsLocation, DeviceLocation lastDeviceLocationInBD) {

        //Calculate location attributes
        DeviceLocation deviceLocation = new DeviceLocation();
        // intValue narrows the long lag to an int.
        deviceLocation.setLagTime(calculateLagTime(gpsLocation, lastDeviceLocationInBD).intValue());
        deviceLocation.setDistanceFromLastLocation(String.valueOf(calculateDistance(gpsLocation, lastDeviceLocationInBD)));
        deviceLocation.setDate(DateUtil.parseTimeStampToStringDate(gpsLocation.getTime()));
        deviceLocation.setDateTimestamp(new Date(gpsLocation.getTime()).getTime());
        deviceLocation.setBearingFromGoogleMap(String.valueOf(gpsLocation.getBearing()));
        deviceLocation.setLatitude(String.valueOf(gpsLocation.getLatitude()));
        deviceLocation.setLongitude(String.valueOf(gpsLocation.getLongitude()));
        // Simulation is detected by a sentinel altitude, see isSimulatedLocation.
        deviceLocation.setIsSimulated(isSimulatedLocation(gpsLocation) ? 1 : 0);
        deviceLocation.setBearing(String.valueOf(calculateBearing(gpsLocation, lastDeviceLocationInBD)));
        deviceLocation.setAccuracy(String.valueOf(gpsLocation.getAccuracy()));
        deviceLocation.setSpeed(String.valueOf(gpsLocation.getSpeed()));
        deviceLocation.setProvider(String.valueOf(gpsLocation.getProvider()));
        deviceLocation.setAltitude(String.valueOf(gpsLocation.getAltitude()));

        // Every new record starts unsynced; only a server success or a bulk flag changes this.
        deviceLocation.setIsSynced(0);


        return deviceLocation;
    }

    private double calculateBearing(Location gpsLocation, DeviceLocation lastDeviceLocation) {
        if (lastDeviceLocation == null) {
            return 0;
        }

        LatLng lastLatLng = new LatLng(Double.parseDouble(lastDeviceLocation.getLatitude()), Double.parseDouble(lastDeviceLocation.getLongitude()));
        LatLng newLatLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());

        // computeHeading returns degrees clockwise from north, in the range -180 to 180.
        double bearing = SphericalUtil.computeHeading(lastLatLng, newLatLng);


        // Simulated fixes always keep the computed heading, whatever their speed.
        if (isSimulatedLocation(gpsLocation)) {
            return bearing;
        }

        // At low speed keep the bearing of the previous location
        if ((gpsLocation.getSpeed() <= DeviceLocationGlobal.MIN_SPEED_FOR_NEW_BEARING)) {
            bearing = Double.parseDouble(lastDeviceLocation.getBearing());
        }

        return bearing;
    }


    // Simulated locations carry an altitude of -1000
    private boolean isSimulatedLocation(Location gpsLocation) {

        // An exact double comparison, so only a fix reporting exactly -1000.0 counts as simulated.
        return (gpsLocation.getAltitude() == -1000.0);
    }


    public long saveNewDeviceLocationInLocalDataBase(final DeviceLocation newLocation) {
        return deviceLocationsDAO.insertOne(newLocation);
    }

    /**
     * Issues one DAO update per row, by each row's stored id.
     */
    public synchronized void flagDeviceLocationAsSynced(final List<DeviceLocation> syncedObjects) {
        for (DeviceLocation deviceLocation : syncedObjects) {
            deviceLocationsDAO.updateDeviceLocationAsSynced(deviceLocation.getId());
        }
    }


    private void flagDeviceLocationAsSynced(final long id) {
        deviceLocationsDAO.updateDeviceLocationAsSynced(id);
    }

    private void broadcastNewDeviceLocationToScreen(final DeviceLocation deviceLocation) {
        Intent intent = new Intent("GOOGLE_LOCATION_SYSTEM_EVENT");
        intent.putExtra("GOOGLE_LOCATION_SYSTEM_EVENT", mapDeviceLocationToLocationObject(deviceLocation));
        localBroadcastManager.sendBroadcast(intent);
    }


    public DeviceLocation getLastDeviceLocationSavedOnBD() {
        return deviceLocationsDAO.getTheLastDeviceLocationAvailable();
    }

    public List<DeviceLocation> getLocationSynced() {
        return deviceLocationsDAO.getLocationsSynced();
    }

    public List<DeviceLocation> getLocationNotSynced() {
        return deviceLocationsDAO.getLocationsNotSynced();
    }

    /**
     * Example: fix time 1,000,000 ms and stored 994,500 ms gives 5,500 ms, and integer division
     * makes that 5 s. The fraction is truncated before Math.ceil sees it, so ceil changes nothing.
     * With no stored row the lag is 5. If an exception is thrown, the value stays at 0, and the
     * filter then rejects the fix.
     */
    public Long calculateLagTime(final Location gpsLocation, final DeviceLocation lastDeviceLocationInBD) {
        long diffInMili = 0;
        try {

            // Difference in milliseconds between both locations, turned into seconds
            if (lastDeviceLocationInBD != null) {
                //From current location
                Date lastDeviceLocationCaptureTimeStamp = DateUtil.parseTimeStampToDate(gpsLocation.getTime());
                diffInMili = lastDeviceLocationCaptureTimeStamp.getTime() - lastDeviceLocationInBD.getDateTimestamp();
                //Calculate the actual lagTime
                diffInMili = diffInMili / 1000;
                diffInMili = (long) Math.ceil(diffInMili);
            } else {
                diffInMili = 5;
            }
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "Error calculating the lag time", e);
        }
        return diffInMili;
    }

    public double calculateLocationSystemLagTime() {
        double lagTime = 120.0;
        DeviceLocation deviceLocation = getLastDeviceLocationSavedOnBD();
        if (deviceLocation != null) {
            // Long division in seconds, widened to double afterwards, so the fraction of a second
            // is lost. With no stored row the result stays at 120.
            lagTime = (new Date().getTime() - deviceLocation.getDateTimestamp()) / 1000;
        }
        return lagTime;
    }


    /**
     * Converts the string fields back to numbers for the broadcast payload; a malformed value
     * would throw here.
     */
    private LocationObject mapDeviceLocationToLocationObject(final DeviceLocation deviceLocation) {
        LocationObject locationObject = new LocationObject();
        locationObject.setLongitude(Double.parseDouble(deviceLocation.getLongitude()));
        locationObject.setLatitude(Double.parseDouble(deviceLocation.getLatitude()));
        locationObject.setSpeed(Float.parseFloat(deviceLocation.getSpeed()));
        locationObject.setBearing(Float.parseFloat(deviceLocation.getBearing()));
        locationObject.setAccuracy(Float.parseFloat(deviceLocation.getAccuracy()));
        locationObject.setASimulatedLocation(deviceLocation.getIsSimulated() == 1);
        locationObject.setProveedor(deviceLocation.getProvider());
        locationObject.setTime(new Date(deviceLocation.getDateTimestamp()));

        return locationObject;
    }

    /**
     * Combines the location with live battery, device and app details read at the moment the
     * request is built.
     */
    private DeviceStatus mapDeviceLocationToDeviceStatus(final DeviceLocation deviceLocation) {
        DeviceStatus deviceStatus = new DeviceStatus();
        deviceStatus.setDeviceId(GGUtil.getDeviceIdORZero(context));

        DeviceBattery deviceBattery = GGUtil.getBatteryInformation(context);
        deviceStatus.setTemperature(deviceBattery.getTemperature());
        deviceStatus.setBatteryPowerLevel(deviceBattery.getBatteryLevel());
        deviceStatus.setIsCharging(deviceBattery.isCharging() ? 1 : 0);
        deviceStatus.setLastSync(GGUtil.getLastSynchronization(context));
        deviceStatus.setLongitude(Double.parseDouble(deviceLocation.getLongitude()));
        deviceStatus.setLatitude(Double.parseDouble(deviceLocation.getLatitude()));
        deviceStatus.setASimulationStatus(deviceLocation.getIsSimulated() == 1);
        deviceStatus.setBusInfo(deviceDAO.getBusNumber());
        deviceStatus.setInstalledAppVersion(GGUtil.getApplicationVersionName(context));
        return deviceStatus;
    }


    private DeviceStatusUpdateRequest createDeviceStatusUpdateRequest(final DeviceLocation deviceLocation) {
        DeviceStatusUpdateRequest deviceStatusUpdateRequest = new DeviceStatusUpdateRequest();
        deviceStatusUpdateRequest.setDeviceImei(GGUtil.getDeviceImeiNumber(context));
        User user = GGUtil.getUserInSession(context);
        deviceStatusUpdateRequest.setUserId(user.getUserId());
        deviceStatusUpdateRequest.setBusinessId(user.getBusiness().getBusinessId());
        deviceStatusUpdateRequest.setStatusDate(deviceLocation.getDate());
        deviceStatusUpdateRequest.setDeviceLocation(deviceLocation);
        deviceStatusUpdateRequest.setDeviceStatus(mapDeviceLocationToDeviceStatus(deviceLocation));

        // A DeviceActivity is attached only when a bus status exists; otherwise the request goes
        // without route or rider data.
        BusStatus busStatus = busStatusDAO.getBusStatus();
        if (busStatus != null) {
            DeviceActivity deviceActivity = new DeviceActivity();
            deviceActivity.setRouteId(busStatus.getRouteId());
            deviceActivity.setUsersInTrack(accessControlDAO.getUsersIdsINTheRoute(busStatus));
            deviceStatusUpdateRequest.setDeviceActivity(deviceActivity);
        }
        return deviceStatusUpdateRequest;
    }

    /**
     * The log reads the list size, so this expects a non-null list; bulkOfflineDeviceLocations
     * passes only non-empty ones.
     */
    public DeviceLocationBulkRequest createDeviceLocationBulkRequest(List<DeviceLocation> deviceLocations) {
        DeviceLocationBulkRequest deviceLocationBulkRequest = new DeviceLocationBulkRequest();
        deviceLocationBulkRequest.setDeviceImei(GGUtil.getDeviceImeiNumber(context));
        deviceLocationBulkRequest.setUserId(GGUtil.getUserInSession(context).getUserId());
        deviceLocationBulkRequest.setLocations(deviceLocations);
        Log.i(GGGlobalValues.TRACE_ID, "Bulking offline device location in server, " + deviceLocationBulkRequest.getLocations().size());
        return deviceLocationBulkRequest;
    }

    //Api Call methods.
    private void updateDeviceStatusInServer(final DeviceStatusUpdateRequest deviceStatusUpdateRequest, OnApiServiceResponse serviceResponse) {
        // A new APICaller is created per request; the path is relative and is resolved by
        // APICaller.
        APICaller apiCaller = new APICaller(context);
        apiCaller.callAPI("school_bus_cloud/device/DeviceStatus/update", deviceStatusUpdateRequest, serviceResponse);
    }

    private void bulkDeviceLocationInServer(final DeviceLocationBulkRequest deviceLocationBulkRequest, OnApiServiceResponse serviceResponse) {
        APICaller apiCaller = new APICaller(context);
        apiCaller.callAPI("school_bus_cloud/device/DeviceStatus/reportOffLineDeviceLocations", deviceLocationBulkRequest, serviceResponse);
    }


}
