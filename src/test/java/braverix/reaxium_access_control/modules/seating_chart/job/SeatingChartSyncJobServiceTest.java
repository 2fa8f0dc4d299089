/*
 * Checks that the seating chart sync job uploads a seat assigned after the recorded last
 * synchronization. Each test starts the stub server and prepares the device in setUp, and stops
 * the server in tearDown. The test syncs the device, moves the last-sync mark back a day and
 * stores a seat. It then runs the job service directly, polls until the job reports finished and
 * searches what the stub server stored under "seats".
 */
package braverix.reaxium_access_control.modules.seating_chart.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;

import java.util.Date;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SeatingChartSyncJobServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A seat assigned on the device since the last upload goes to the seating chart service of bus 101. */
    @Test
    public void seatingChartJobUploadsTheSeatsChangedSinceTheLastSync() {
        Host.sync(app);
        // The mark is set 24 * 3600 * 1000 = 86,400,000 ms in the past, so a seat assigned today
        // falls after it and counts as changed.
        GGUtil.registerLastSeatingChartSynchronization(app, DateUtil.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
        User student = new User();
        student.setUserId(2002L);
        Seat seat = new Seat();
        seat.setRouteId(501);
        seat.setNumber(9);
        seat.setStatus(1);
        seat.setAssignedTo(student);
        seat.setAssignedDate(DateUtil.todayAsString());
        SeatingChartDAO.getInstance(app).addSeatToChart(seat);

        SeatingChartSyncJobService service = Robolectric.buildService(SeatingChartSyncJobService.class).create().get();
        // The job is started with null parameters; its work ends asynchronously, so the shadow's
        // finished flag is polled with a limit of 20 rather than checked at once.
        service.onStartJob(null);
        ShadowJobService job = Shadows.shadowOf(service);
        Host.waitFor(job::getIsJobFinished, 20);

        boolean uploaded = false;
        JsonArray seats = Host.stored(server, "seats");
        // Any stored entry with number 9 and user 2002 sets the flag, and |= keeps it set once
        // found, so the position of the uploaded seat in the array does not matter.
        for (JsonElement stored : seats) {
            uploaded |= stored.getAsJsonObject().get("number").getAsInt() == 9 && stored.getAsJsonObject().get("user_id").getAsLong() == 2002;
        }
        assertTrue(uploaded);
        // Unlike the search above, the bus id is read from the first stored entry only.
        assertEquals(1, seats.get(0).getAsJsonObject().get("bus_id").getAsInt());
    }
}
