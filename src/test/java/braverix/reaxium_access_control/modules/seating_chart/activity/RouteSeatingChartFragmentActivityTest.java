/*
 * Robolectric tests of the seating chart at a tablet-sized screen: from the driver home to the
 * route seating chart, then into route 501's boarding chart, where seats are assigned, and back to
 * sync with the stub server. setUp starts the server, backdates the last sync by a minute and
 * opens the route seating chart activity, which is kept in routes. openBoardingChartOfRoute501
 * waits for the lists and grids to load, because they fill in asynchronously. The server starts
 * out holding one seat record, the one for seat 4, which the sync tests count against.
 */
package braverix.reaxium_access_control.modules.seating_chart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceTypeChooser;
import braverix.reaxium_access_control.modules.schoolbus.DriverDevice;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;
import stubserver.StubServer;

/**
 * The seating chart from the driver home. Route 501 comes with seat 4 (right side, first cell) taken by
 * student 2001; student 2002 has no seat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class RouteSeatingChartFragmentActivityTest {

    private StubServer server;
    /**
     * Route seating chart activity opened in setUp; the rotation test swaps in the recreated one
     * so that the helper works on it.
     */
    private Activity routes;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Activity home = DriverDevice.home();
        // The device synced a minute ago: edits made within the second of the last sync would not count as changes.
        GGUtil.registerLastSeatingChartSynchronization(home, DateUtil.format(new java.util.Date(System.currentTimeMillis() - 60000)));
        home.findViewById(R.id.seatingChartButton).performClick();
        // Host.next returns the activity that the click started.
        routes = Host.next(home);
        assertTrue(routes instanceof RouteSeatingChartFragmentActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Route 501 → edit: student 2002 takes seat 1, the boarding list shows who sits where, and Sync uploads the seat. */
    @Test
    public void seatAssignedOnTheBoardingChartIsUploaded() {
        Activity boarding = openBoardingChartOfRoute501();
        RecyclerView passengers = boarding.findViewById(R.id.passenger_list);
        GridView left = boarding.findViewById(R.id.leftSideGrid);
        // Row 1 is student 2002, who has no seat; row 0 is student 2001, who holds seat 4.
        passengers.getChildAt(1).findViewById(R.id.user_info_container).performClick();
        // The left grid's first cell is passed with id 1, which is seat number 1.
        left.performItemClick(left.getChildAt(0), 0, 1);
        // The assignment finishes on the main looper, so the looper is drained before any check.
        ShadowLooper.idleMainLooper();

        assertEquals(2002L, SeatingChartDAO.getInstance(boarding).getSeatByRouteIdAndSeatNumber(501, 1).getAssignedTo().getUserId().longValue());
        assertEquals("Ben B", ((TextView) left.getChildAt(0).findViewById(R.id.passenger_first_name)).getText().toString());
        // Seat 4 shows as 1 - D and seat 1 as 1 - A: both are in the first row, at opposite ends.
        assertEquals("1 - D", ((TextView) passengers.getChildAt(0).findViewById(R.id.seatName)).getText().toString());
        assertEquals("1 - A", ((TextView) passengers.getChildAt(1).findViewById(R.id.seatName)).getText().toString());
        // 2 counts the seat 2001 already had plus the seat just given to 2002.
        assertEquals("2", ((TextView) boarding.findViewById(R.id.passengersAssignedCount)).getText().toString());

        boarding.findViewById(R.id.backButton).performClick();
        // Back returns to the route screen, a new activity, where Sync is found.
        Activity back = Host.next(boarding);
        back.findViewById(R.id.syncSeatingChart).performClick();
        // The server already held one seat, so two records mean the new one has been uploaded.
        Host.waitFor(() -> Host.stored(server, "seats").size() == 2, 10);
        JsonArray seats = Host.stored(server, "seats");
        // Index 0 is the seat 4 record for 2001, which was there before; index 1 is the seat 1
        // record just uploaded.
        JsonObject seat1 = seats.get(1).getAsJsonObject();
        assertEquals(1, seat1.get("number").getAsInt());
        assertEquals(2002, seat1.get("user_id").getAsLong());
        assertEquals(2001, seats.get(0).getAsJsonObject().get("user_id").getAsLong());
    }

    /** A student who already has a seat cannot take another: the seat stays free. */
    @Test
    public void seatedStudentCannotTakeASecondSeat() {
        Activity boarding = openBoardingChartOfRoute501();
        RecyclerView passengers = boarding.findViewById(R.id.passenger_list);
        GridView left = boarding.findViewById(R.id.leftSideGrid);
        // Row 0 is student 2001, who already holds seat 4, so the new seat is refused with a
        // toast.
        passengers.getChildAt(0).findViewById(R.id.user_info_container).performClick();
        left.performItemClick(left.getChildAt(0), 0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("Passenger already assigned to a seat.", ShadowToast.getTextOfLatestToast());
        // The refused seat has no one assigned to it.
        assertNull(SeatingChartDAO.getInstance(boarding).getSeatByRouteIdAndSeatNumber(501, 1).getAssignedTo());
    }

    /** Rotation rebuilds the route screen, then the boarding screen: a student can still take a seat. */
    @Test
    public void seatCanBeAssignedAfterBothScreensAreRecreated() {
        // A second route screen is built from the same intent, so that it can be recreated under
        // the test's control.
        ActivityController<RouteSeatingChartFragmentActivity> routeScreen = Robolectric.buildActivity(RouteSeatingChartFragmentActivity.class, routes.getIntent()).setup();
        // The driver closes the attendance sheet first: only the seating chart fragments are under test here.
        ((DialogFragment) routeScreen.get().getSupportFragmentManager().findFragmentByTag(EmployeeAttendanceTypeChooser.TAG)).dismiss();
        ShadowLooper.idleMainLooper();
        // The recreated route screen replaces routes, so the helper below opens the boarding chart
        // from it.
        routes = routeScreen.recreate().get();
        Activity opened = openBoardingChartOfRoute501();
        // The boarding screen is rebuilt from the intent of the one that was opened, then
        // recreated; only the recreated screen's views are used from here on.
        Activity boarding = Robolectric.buildActivity(BoardingSeatingChartFragmentActivity.class, opened.getIntent()).setup().recreate().get();
        RecyclerView passengers = boarding.findViewById(R.id.passenger_list);
        GridView left = boarding.findViewById(R.id.leftSideGrid);
        // After recreation the list and the grid load again, so the test waits for them once more.
        Host.waitFor(() -> passengers.getChildCount() == 2 && left.getChildCount() > 0, 10);
        passengers.getChildAt(1).findViewById(R.id.user_info_container).performClick();
        left.performItemClick(left.getChildAt(0), 0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(2002L, SeatingChartDAO.getInstance(boarding).getSeatByRouteIdAndSeatNumber(501, 1).getAssignedTo().getUserId().longValue());
        assertEquals("Ben B", ((TextView) left.getChildAt(0).findViewById(R.id.passenger_first_name)).getText().toString());
    }

    /** Empty case: with no change since the last sync, Sync sends nothing. */
    @Test
    public void syncWithoutChangesUploadsNothing() {
        routes.findViewById(R.id.syncSeatingChart).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("No new seating chart changes to upload", ShadowToast.getTextOfLatestToast());
        // The one stored seat is the record the server started with; nothing was added.
        assertEquals(1, Host.stored(server, "seats").size());
    }

    /** Picks route 501 on the route list and opens its boarding chart with the passengers and seats loaded. */
    private Activity openBoardingChartOfRoute501() {
        RecyclerView routeList = routes.findViewById(R.id.route_list);
        Host.waitFor(() -> routeList.getChildCount() > 1, 10);
        routeList.getChildAt(0).performClick();
        GridView routeLeft = routes.findViewById(R.id.leftSideGrid);
        Host.waitFor(() -> routeLeft.getChildCount() > 0, 10);
        assertEquals("North AM pick-up 501", ((TextView) routes.findViewById(R.id.routeNumber)).getText().toString());
        routes.findViewById(R.id.editSeatingChart).performClick();
        Activity boarding = Host.next(routes);
        RecyclerView passengers = boarding.findViewById(R.id.passenger_list);
        GridView left = boarding.findViewById(R.id.leftSideGrid);
        Host.waitFor(() -> passengers.getChildCount() == 2 && left.getChildCount() > 0, 10);
        return boarding;
    }
}
