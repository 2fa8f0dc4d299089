/*
 * Drives the connectivity receiver end to end. A crash event and a device location are stored
 * while offline, a CONNECTIVITY_ACTION broadcast is sent, and the test waits until the unique work
 * "SYNC_OPERATION" reaches a finished state. It then checks that the stub server received both
 * records and that none remain on the device to sync. setUp fixes device id 101 and clears events
 * and locations, so the sizes asserted come only from this test.
 */
package braverix.reaxium_access_control.modules.synchronize.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.EventsDAO;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Event;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsDAO;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangesListenerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        EventsDAO.getInstance(app).deleteAllValues();
        DeviceLocationsDAO.getInstance(app).deleteAllValues();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** When the network returns, the sync worker queued by the listener uploads the crash events and locations kept offline. */
    @Test
    public void networkReturningUploadsThePendingData() throws Exception {
        Event event = new Event();
        event.setErrorMessage("Offline crash");
        event.setEventDate("2026-12-16 07:00:00");
        EventsDAO.getInstance(app).registerEvent(event);
        DeviceLocation location = new DeviceLocation();
        location.setLatitude("25.7617");
        location.setLongitude("-80.1918");
        location.setAccuracy("5.0");
        location.setDate("2026-12-16 07:00:00");
        location.setDateTimestamp(System.currentTimeMillis());
        DeviceLocationsDAO.getInstance(app).insertOne(location);

        // The broadcast is sent through the application, so the registered listener handles it and
        // queues the sync work.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The listener queues the work with an initial delay of 5 seconds.
        Host.waitFor(() -> {
            // Each poll advances the main looper clock by one second. The 5-second initial delay
            // therefore elapses after about five polls; without advancing the clock, the delayed
            // work would never start.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return isFinished(WorkManager.getInstance(app));
        }, 60);

        // setUp emptied the events table, so the first stored event must be the one registered
        // above.
        assertEquals("Offline crash", Host.stored(server, "events").get(0).getAsJsonObject().get("errorMessage").getAsString());
        assertEquals(1, Host.stored(server, "locations").size());
        // Both local lists being empty shows the records were cleared or marked after the upload,
        // not only sent.
        assertTrue(EventsDAO.getInstance(app).getAllEventsInSystem().isEmpty());
        assertTrue(DeviceLocationsDAO.getInstance(app).getLocationsNotSynced().isEmpty());
    }

    /**
     * Returns false while nothing has been queued under the unique name yet (empty list) or while
     * the work is still enqueued or running. isFinished is also true for FAILED and CANCELLED, so
     * a failed sync ends the wait too and is reported by the assertions that follow. Checked
     * exceptions from the future's get are rethrown unchecked so the wait lambda can call this.
     */
    private static boolean isFinished(WorkManager workManager) {
        try {
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("SYNC_OPERATION").get();
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
