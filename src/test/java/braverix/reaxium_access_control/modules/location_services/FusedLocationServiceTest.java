/*
 * Starts FusedLocationService in Robolectric, feeds it one GPS fix through the shadow
 * LocationManager, and checks that the fix was both saved by DeviceLocationsDAO and posted to the
 * stub server. setUp stores device id 101 and deletes every stored location, so the counts refer
 * only to this fix. tearDown stops the server.
 */
package braverix.reaxium_access_control.modules.location_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsDAO;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        DeviceLocationsDAO.getInstance(app).deleteAllValues();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The foreground GPS service stores each fix of the bus and sends it to the server as the device's status. */
    @Test
    public void gpsFixIsStoredAndSentAsTheDeviceStatus() {
        // create and startCommand(0, 1) run before the fix is simulated, so the service is already
        // listening when the fix arrives.
        Robolectric.buildService(FusedLocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.7617);
        fix.setLongitude(-80.1918);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());

        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Polls up to 20 until a stored location is marked synced; the server count is read only
        // after that.
        Host.waitFor(() -> !DeviceLocationsDAO.getInstance(app).getLocationsSynced().isEmpty(), 20);

        assertEquals(1, Host.stored(server, "locations").size());
        assertEquals("25.7617", Host.stored(server, "locations").get(0).getAsJsonObject().get("latitude").getAsString());
        // With one server record and no unsynced rows left, the single fix was both saved and
        // marked as sent.
        assertTrue(DeviceLocationsDAO.getInstance(app).getLocationsNotSynced().isEmpty());
    }
}
