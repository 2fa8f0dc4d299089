// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, whose fused provider needs
// Google Play services and cannot run in Robolectric): the fused location client here hands on to Android's
// LocationManager: high accuracy is the GPS provider, anything else the network provider (each falling back on
// the other when it is disabled).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry point of the location APIs.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProvider(context.getApplicationContext());
    }

    /**
     * The fused client over LocationManager.
     */
    private static final class FusedLocationProvider implements FusedLocationProviderClient {

        /**
         * How long getCurrentLocation waits for a fix.
         */
        private static final long CURRENT_LOCATION_TIMEOUT_MILLIS = 30000;

        /**
         * Listeners of the callbacks with updates requested, shared by every client of the process.
         */
        private static final Map<LocationCallback, LocationListener> listeners = Collections.synchronizedMap(new WeakHashMap<>());

        private final Context context;
        private final LocationManager locationManager;

        FusedLocationProvider(Context context) {
            this.context = context;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            try {
                LocationListener previous = listeners.put(callback, listener);
                if (previous != null) {
                    locationManager.removeUpdates(previous);
                }
                locationManager.requestLocationUpdates(provider(request.priority), request.intervalMillis, 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
                return Tasks.forResult(null);
            } catch (RuntimeException e) {
                listeners.remove(callback);
                return Tasks.forException(e);
            }
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
            // The token is only checked here: cancelling it later neither cancels the task nor
            // stops the platform request, unlike the Play services client, which cancels the task
            // once the token is cancelled.
            if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                return Tasks.forCanceled();
            }
            TaskCompletionSource<Location> result = new TaskCompletionSource<>();
            CancellationSignal signal = new CancellationSignal();
            try {
                locationManager.getCurrentLocation(provider(priority), signal, context.getMainExecutor(), result::trySetResult);
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (result.trySetResult(null)) {
                    signal.cancel();
                }
            }, CURRENT_LOCATION_TIMEOUT_MILLIS);
            return result.getTask();
        }

        private String provider(int priority) {
            String preferred = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            String other = LocationManager.GPS_PROVIDER.equals(preferred) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!locationManager.isProviderEnabled(preferred) && locationManager.isProviderEnabled(other)) {
                return other;
            }
            return preferred;
        }
    }
}
