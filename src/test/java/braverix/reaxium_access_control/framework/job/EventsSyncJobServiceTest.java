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
        Event event = new Event();
        event.setErrorMessage("NullPointerException in the bus screen");
        event.setEventDate("2026-12-16 08:00:00");
        event.setDeviceImei(Host.IMEI);
        event.setEventTypeId(1);
        EventsDAO.getInstance(app).registerEvent(event);

        Host.runWorker(app, CrashEventsSyncWorker.class, 20);

        JsonObject stored = Host.stored(server, "events").get(0).getAsJsonObject();
        assertEquals("NullPointerException in the bus screen", stored.get("errorMessage").getAsString());
        assertTrue(EventsDAO.getInstance(app).getAllEventsInSystem().isEmpty());
    }
}
