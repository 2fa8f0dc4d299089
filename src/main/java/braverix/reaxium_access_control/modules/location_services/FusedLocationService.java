/*
 * Keeps a foreground service subscribed to high-accuracy updates from the Google Play fused
 * location client, and hands every LocationResult to DeviceLocationController. onCreate builds the
 * client and the controller, then puts the service in the foreground with a notification that
 * opens SchoolBusActivity. Each start command subscribes, and onDestroy tells the controller the
 * location system is going away before it unsubscribes. Results are delivered on the main looper,
 * so the controller runs on the main thread.
 */
package braverix.reaxium_access_control.modules.location_services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.location_services.global.DeviceLocationGlobal;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;

public class FusedLocationService extends Service {

    private static final String TAG = GGGlobalValues.TRACE_ID;
    /**
     * Updates are requested every 5000 ms, but they may arrive as often as every FASTEST_INTERVAL
     * of 2000 ms when the fused client has locations sooner.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 5;  //5 seconds
    private static final long FASTEST_INTERVAL = 2000; /* 2 sec */
    private FusedLocationProviderClient fusedLocationClient;
    private DeviceLocationController deviceLocationController;
    /**
     * The callback is final and created with the instance, so the same object is registered at
     * subscription and removed in onDestroy. It uses deviceLocationController, which onCreate sets
     * before any subscription can happen.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult (LocationResult locationResult) {
            deviceLocationController.processNewLocation(locationResult);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        deviceLocationController = new DeviceLocationController(this);
        // This runs in onCreate, once per instance, so the service is already in the foreground
        // before onStartCommand subscribes.
        manageForeGroundService();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.i(TAG,"[LOCATION SERVICE] FusedLocationService STARTED");
        // This subscribes on every start command, not only the first, always with the same
        // callback object.
        subscribeToLocationsAndroidSystem();
        // START_STICKY asks the system to recreate the service after it is killed. A new start
        // command then subscribes again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The controller is told first, while updates are still registered, and only then is the
        // callback removed.
        deviceLocationController.notifyDeviceLocationSystemIsDestroyed();
        Log.i(GGGlobalValues.TRACE_ID,"[LOCATION SERVICE] FusedLocationService is DESTROYED");
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @SuppressLint("MissingPermission")
    private void subscribeToLocationsAndroidSystem(){

        Log.i(TAG,"[LOCATION SERVICE] subscribing to new locations...");

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(MIN_TIME_BW_UPDATES);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // A failed subscription is logged and reported offline but not retried, so no locations
        // arrive until the next start command.
        fusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                Looper.getMainLooper())
                .addOnSuccessListener(unused -> Log.i(TAG,"[LOCATION SERVICE] Subscription to GPS Successfully"))
                .addOnFailureListener(e -> {
                    Log.e(TAG, "[LOCATION SERVICE ERROR] subscribeToLocationUpdates reason",e);
                    ReaxiumErrorReporter.reportAnErrorOffLine(FusedLocationService.this, e);
                });
    }


    private void manageForeGroundService(){

        // From Android 8.0 (API 26) a notification needs a channel, so the channel is created
        // before the notification that names it. Older versions take the
        // convertIntoForeGroundService path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            startForegroundServiceNotification();
        }else{
            convertIntoForeGroundService();
        }
    }


    @TargetApi(26)
    private void createNotificationChannel() {
        // The channel id must equal the one passed to NotificationCompat.Builder in
        // startForegroundServiceNotification. The second string is the channel name.
        NotificationChannel serviceChannel = new NotificationChannel(
                "FORE_GROUND_NOTIFICATION_CHANNEL",
                "FORE_GROUND_GOOGLE_NOTIFICATION_CHANNEL",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        // If the manager is unavailable, no channel is created.
        if (manager != null) {
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @TargetApi(26)
    private void startForegroundServiceNotification(){

        Intent notificationIntent = new Intent(this, SchoolBusActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1007, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);


        Notification notification = new NotificationCompat
                    .Builder(this,"FORE_GROUND_NOTIFICATION_CHANNEL")
                    .setContentTitle(getText(R.string.gps_running_in_device_notification_title))
                    .setContentText(getText(R.string.gps_running_in_device_notification_message))
                    .setSmallIcon(R.drawable.bus)
                    .setContentIntent(pendingIntent)
                    .build();

        // From Android 10 (API 29) the foreground service type is declared as location. Earlier
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(DeviceLocationGlobal.FORE_GROUND_NOTIFICATION_CHANNEL_ID.intValue(),
                    notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }else{
            startForeground(DeviceLocationGlobal.FORE_GROUND_NOTIFICATION_CHANNEL_ID.intValue(), notification);
        }
    }

    private void convertIntoForeGroundService(){

        Intent notificationIntent = new Intent(this, SchoolBusActivity.class);
        // This uses the same request code 1007 and target activity as the API 26+ path, but with
        // FLAG_UPDATE_CURRENT instead of FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1007, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Before Android 8.0 the channel id is not used. The ongoing flag, low priority and ticker
        // text are set only on this path.
        Notification notification = new NotificationCompat.Builder(this, "FORE_GROUND_NOTIFICATION_CHANNEL")

                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(getText(R.string.gps_running_in_device_notification_title))
                .setContentText(getText(R.string.gps_running_in_device_notification_message))
                .setSmallIcon(R.drawable.bus)
                .setTicker(getText(R.string.gps_running_in_device_notification_ticker))
                .setContentIntent(pendingIntent)
                .build();

        startForeground(DeviceLocationGlobal.FORE_GROUND_NOTIFICATION_CHANNEL_ID.intValue(), notification);
    }

}
