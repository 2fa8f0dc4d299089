/*
 * Tests the location jobs against the stub server. DeviceLocationWorker takes one fix and reports
 * it, DeviceLocationSyncWorker uploads stored unsynced fixes, and the ping sends nothing when the
 * new fix is no better than the stored one. setUp stores device id 101, clears DeviceLocationsDAO
 * and keeps the shadow LocationManager in a field, so ping can feed fixes while the worker runs.
 * stored builds unsynced DeviceLocation rows with fixed values, and fix builds a current GPS
 * Location with accuracy 4.
 */
package braverix.reaxium_access_control.modules.location_services.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsDAO;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceLocationFinderJobServiceTest {

    private StubServer server;
    private Application app;
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        DeviceLocationsDAO.getInstance(app).deleteAllValues();
        gps = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The periodic ping takes one fix and reports it to the server as the device's status. */
    @Test
    public void locationPingReportsTheCurrentFix() {
        ping(fix(25.7617, -80.1918));

        assertEquals("-80.1918", Host.stored(server, "locations").get(0).getAsJsonObject().get("longitude").getAsString());
    }

    /** The offline upload sends the fixes not yet on the server and leaves none unsynced. */
    @Test
    public void offlineLocationsAreUploadedInOneBatch() {
        // Two unsynced rows with different latitudes and timestamps 1000 and 6000 ms, five seconds
        // apart.
        DeviceLocationsDAO.getInstance(app).insertOne(stored("25.7601", 1000L));
        DeviceLocationsDAO.getInstance(app).insertOne(stored("25.7605", 6000L));

        // After one run, both rows must be on the server and no local row may stay unsynced.
        assertEquals(WorkInfo.State.SUCCEEDED, Host.runWorker(app, DeviceLocationSyncWorker.class, 30));

        assertEquals(2, Host.stored(server, "locations").size());
        assertTrue(DeviceLocationsDAO.getInstance(app).getLocationsNotSynced().isEmpty());
    }

    /** A fix no better than the stored one sends nothing, and the worker still ends. */
    @Test
    public void locationWorkerEndsWhenTheFixIsNoBetter() {
        // The stored fix has the same coordinates as the new one, a current timestamp and accuracy
        // 5.0.
        DeviceLocation last = stored("25.7617", System.currentTimeMillis());
        last.setLongitude("-80.1918");
        DeviceLocationsDAO.getInstance(app).insertOne(last);
        Location same = fix(25.7617, -80.1918);
        // Accuracy is a radius in metres, so 20 is worse than the stored 5.0 and the new fix is no
        // better.
        same.setAccuracy(20f);
        ping(same);

        // ping returning at all shows the worker reached SUCCEEDED without posting anything.
        assertEquals(0, Host.stored(server, "locations").size());
    }

    /** Runs the ping worker the app queues, the GPS giving the fix meanwhile, until it has succeeded. */
    private void ping(Location fix) {
        OneTimeWorkRequest ping = OneTimeWorkRequest.from(DeviceLocationWorker.class);
        WorkManager.getInstance(app).enqueue(ping);
        // The fix is fed on every poll because simulateLocation reaches only listeners already
        // registered, and the worker may register its listener after the first poll.
        Host.waitFor(() -> {
            gps.simulateLocation(fix);
            try {
                // getWorkInfoById returns a future, and get blocks until the current WorkInfo is
                // available.
                return WorkManager.getInstance(app).getWorkInfoById(ping.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // Checked exceptions from the future are rethrown unchecked so the lambda fits
                // Host.waitFor.
                throw new IllegalStateException(e);
            }
        }, 30);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static DeviceLocation stored(String latitude, long timestamp) {
        DeviceLocation location = new DeviceLocation();
        location.setLatitude(latitude);
        // Longitude defaults to -80.19 here; a test that needs an exact match sets it afterwards.
        location.setLongitude("-80.19");
        location.setAccuracy("5.0");
        location.setBearing("0.0");
        location.setSpeed("0.0");
        location.setDate("2026-12-16 07:00:00");
        location.setDateTimestamp(timestamp);
        // 0 marks the row as not yet synced, which is what the sync worker uploads.
        location.setIsSynced(0);
        return location;
    }
}
