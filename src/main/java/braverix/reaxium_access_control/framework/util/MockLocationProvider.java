/*
 * Feeds fake coordinates to Android's location system through a test provider. getInstance builds
 * one shared instance, which registers and enables the provider. pushLocation then publishes
 * points under that provider name until shutdown removes it. Only the first call's provider name
 * and context are used; later calls return the same instance whatever they pass.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.location.Location;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

public class MockLocationProvider {

    public static String SIMULATED_LOCATION = "SIMULATED_LOCATION";
    private static MockLocationProvider mockLocationProvider;

    private LocationManager mLocationManager;
    private String mProviderName;

    private static float mockAccuracy;


    private MockLocationProvider(String providerName, Context ctx) {
        this.mProviderName = providerName;
        this.mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The provider is registered as needing satellites but no network or cell, free of
            // cost, supporting altitude, speed and bearing, with low power and fine accuracy.
            mLocationManager.addTestProvider(mProviderName,
                    false, true,
                    false, false, true,
                    true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        } catch (Exception ex) {
            // If the first add throws, any provider of that name is removed and the add is
            // retried. If the retry throws, the exception propagates out of getInstance and no
            // instance is stored.
            mLocationManager.removeTestProvider(mProviderName);
            mLocationManager.addTestProvider(mProviderName,
                    false, true,
                    false, false, true,
                    true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            Log.e(GGGlobalValues.TRACE_ID, "", ex);
        }

        mLocationManager.setTestProviderEnabled(mProviderName, true);
    }

    public static MockLocationProvider getInstance(String providerName, Context ctx) {
        if (mockLocationProvider == null)
            mockLocationProvider = new MockLocationProvider(providerName, ctx);
        return mockLocationProvider;
    }


    public void pushLocation(double lat, double lon) {

        Location mockLocation = new Location(mProviderName);
        mockLocation.setLatitude(lat);
        mockLocation.setLongitude(lon);
        mockLocation.setAltitude(-1000d);
        mockLocation.setTime(System.currentTimeMillis());
        // Both wall-clock time and elapsed realtime are set, because the platform refuses a test
        // location that lacks either one.
        mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        mockLocation.setAccuracy(mockAccuracy);


        try {
            mLocationManager.setTestProviderLocation(mProviderName, mockLocation);

        } catch (Exception ex) {
            // Publishing failures are only logged at debug level, so pushLocation never throws to
            // its caller.
            Log.d(GGGlobalValues.TRACE_ID, "", ex);
        }
    }

    public void shutdown() {

        try {
            mLocationManager.removeTestProvider(mProviderName);
        } catch (Exception ex) {
            Log.d(GGGlobalValues.TRACE_ID, "", ex);
        }

    }
}
