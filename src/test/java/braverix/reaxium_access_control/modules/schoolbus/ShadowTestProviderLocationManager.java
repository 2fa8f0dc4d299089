package braverix.reaxium_access_control.modules.schoolbus;

import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's mock location providers, which Robolectric leaves out: a location set on a test provider reaches the
 * provider's listeners, as on a device with mock locations allowed (the route simulator feeds the GPS this way).
 */
@Implements(LocationManager.class)
public class ShadowTestProviderLocationManager extends ShadowLocationManager {

    @Implementation
    protected void addTestProvider(String provider, ProviderProperties properties) {
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        simulateLocation(provider, new Location(location));
    }

    @Implementation
    protected void removeTestProvider(String provider) {
    }
}
