/*
 * Checks the offline upload of crash events. Events are saved with EventsDAO and sent either by
 * running CrashEventsSyncWorker or by calling EventsController directly. Each test then compares
 * what the stub server stored under "events" with what is left in the local table. setUp empties
 * the events table after preparing the device, so every test starts with no queued events, and
 * tearDown stops the server after each test.
 */
package braverix.reaxium_access_control.framework.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.controller.EventsController;
import braverix.reaxium_access_control.framework.database.EventsDAO;
import braverix.reaxium_access_control.model.Event;
import braverix.reaxium_access_control.modules.synchronize.CrashEventsSyncWorker;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsSyncJobServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        EventsDAO.getInstance(app).deleteAllValues();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A crash event kept offline goes to the events service (through the server setting) and leaves the device. */
    @Test
    public void eventsSyncJobUploadsTheCrashEventsKeptOffline() {
        // Only one event is queued, so the first entry the server stored, at index 0, must be this
        // event.
        EventsDAO.getInstance(app).registerEvent(event("2026-12-16 08:00:00"));

        // The assertions right after this call assume the worker's upload has finished by the time
        // it returns.
        Host.runWorker(app, CrashEventsSyncWorker.class, 20);

        JsonObject stored = Host.stored(server, "events").get(0).getAsJsonObject();
        assertEquals("NullPointerException in the bus screen", stored.get("errorMessage").getAsString());
        assertTrue(EventsDAO.getInstance(app).getAllEventsInSystem().isEmpty());
    }

    /** An event stored while a batch is on its way is not in that batch, so it stays for the next upload. */
    @Test
    public void eventStoredDuringTheUploadStaysOnTheDevice() {
        EventsDAO dao = EventsDAO.getInstance(app);
        dao.registerEvent(event("2026-12-16 08:00:00"));
        // A one-element array lets the callback lambda set a flag that the test thread can read,
        // since a captured local must be effectively final.
        boolean[] answered = {false};
        // The upload starts before the second event is saved, so the batch it reads holds only the
        // first event.
        new EventsController(app, unused -> answered[0] = true).uploadTheEventRegisteredInSystem();
        dao.registerEvent(event("2026-12-16 08:00:05"));
        // Waits until the controller's callback has fired, that is until the upload has been
        // answered, before counting what the server stored.
        Host.waitFor(() -> answered[0], 10);

        // One stored entry, together with the later event still on the device, shows that only the
        // sent event was removed and not the whole table.
        assertEquals(1, Host.stored(server, "events").size());
        assertEquals("2026-12-16 08:00:05", dao.getAllEventsInSystem().get(0).getEventDate());
    }

    /**
     * The events built here differ only by date, so the second test can tell the sent event from
     * the kept one by eventDate.
     */
    private static Event event(String date) {
        Event event = new Event();
        event.setErrorMessage("NullPointerException in the bus screen");
        event.setEventDate(date);
        event.setDeviceImei(Host.IMEI);
        event.setEventTypeId(1);
        return event;
    }
}
