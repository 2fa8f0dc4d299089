/*
 * Opens DeviceLocationTesterActivity, starts FusedLocationService through GGUtil the way the bus
 * screens do, and feeds two GPS fixes through the shadow LocationManager. Each fix must add an
 * entry to the activity's console log list, while the map keeps one marker and its last camera
 * move follows the newer fix. Robolectric records started services instead of running them, so the
 * test builds the service from the Intent GGUtil sent. The service controller is kept in a field
 * so tearDown can destroy it.
 */
package braverix.reaxium_access_control.modules.location_services.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.location_services.FusedLocationService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTesterActivityTest {

    private StubServer server;
    private ServiceController<FusedLocationService> fused;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // The service built by the test is destroyed before the server stops.
        fused.destroy();
        server.stop();
    }

    /**
     * The location tester: with the location service running as the bus screens start it, each GPS fix fed to
     * the device shows in the console log and moves the map's one marker.
     */
    @Test
    public void locationsFedToTheDeviceAreShown() throws Exception {
        Application app = Host.prepareDevice();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Enabled before the activity and the service start, so both see the GPS provider on.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceLocationTesterActivity tester = Robolectric.buildActivity(DeviceLocationTesterActivity.class).setup().get();
        GGUtil.launchAndroidLocationSubscriptionService(tester);
        // The recorded Intent shows which service GGUtil asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FusedLocationService.class.getName(), started.getComponent().getClassName());
        // Built from that same Intent, so the service receives whatever GGUtil put on it.
        fused = Robolectric.buildService(FusedLocationService.class, started).create().startCommand(0, 1);

        gps.simulateLocation(fix(25.7617, -80.1918, 0));
        Host.waitFor(() -> tester.newDeviceLocationConsoleLog.getAdapter().getItemCount() == 1, 5);
        // The second fix is 40 s later in both wall time and elapsed time and 0.001 degree further
        // north, so a second log entry can be expected.
        gps.simulateLocation(fix(25.7627, -80.1918, 40_000));
        Host.waitFor(() -> tester.newDeviceLocationConsoleLog.getAdapter().getItemCount() == 2, 5);

        GoogleMap googleMap = map(tester, R.id.newMap);
        // One marker after two fixes: the marker is moved, not added again.
        assertEquals(1, googleMap.getMarkers().size());
        // The last camera move targets the second fix's latitude 25.7627, within 1e-6.
        assertEquals(25.7627, googleMap.getCameraMoves().get(googleMap.getCameraMoves().size() - 1).target.latitude, 1e-6);
    }

    private static GoogleMap map(DeviceLocationTesterActivity tester, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tester.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        Host.waitFor(() -> map[0] != null, 2);
        return map[0];
    }

    private static Location fix(double latitude, double longitude, long later) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + later);
        // Elapsed realtime is in nanoseconds, so the millisecond offset is multiplied by
        // 1,000,000; 40_000 ms becomes 40,000,000,000 ns.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + later * 1_000_000);
        return location;
    }
}
