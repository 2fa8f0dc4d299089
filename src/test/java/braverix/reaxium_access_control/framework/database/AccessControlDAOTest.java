package braverix.reaxium_access_control.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import braverix.reaxium_access_control.model.AccessControl;

/** The access records of the bus as the route screens store and read them. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlDAOTest {

    private AccessControlDAO dao;

    @Before
    public void setUp() {
        dao = AccessControlDAO.getInstance(RuntimeEnvironment.getApplication());
        dao.deleteAllValuesFromAccessControlTable();
    }

    /** The last access is the latest one of that user on that route and run, not one of another run. */
    @Test
    public void lastAccessIsTheLatestOfTheUserInTheRun() {
        dao.insertUserAccessInABus(access(2001L, "run-1", "IN", 1000L));
        dao.insertUserAccessInABus(access(2001L, "run-1", "OUT", 2000L));
        dao.insertUserAccessInABus(access(2001L, "run-2", "IN", 3000L));
        dao.insertUserAccessInABus(access(2002L, "run-1", "IN", 4000L));

        AccessControl last = dao.getLastAccess("2001", 501, "run-1");

        assertEquals("OUT", last.getAccessType());
        assertEquals(2000L, last.getAccessDate());
        assertEquals(Long.valueOf(5011L), last.getStopId());
        assertNull(dao.getLastAccess("2003", 501, "run-1"));
    }

    /** A synced access with no user id is marked as sent, like one with a user, so no sync sends it again. */
    @Test
    public void syncedAccessesLeaveTheOutOfSyncList() {
        dao.insertUserAccessInABus(access(2001L, "run-1", "IN", 1000L));
        dao.insertUserAccessInABus(access(null, "run-1", "IN", 2000L));

        dao.markAsRegisteredInCloudAsBulk(dao.getAllAccessOutOfSync());

        assertTrue(dao.getAllAccessOutOfSync().isEmpty());
    }

    private static AccessControl access(Long userId, String traceId, String inOrOut, long date) {
        AccessControl access = new AccessControl();
        access.setUserId(userId);
        access.setRouteId(501);
        access.setStopId(5011L);
        access.setTraceId(traceId);
        access.setAccessType(inOrOut);
        access.setUserAccessType("RFID");
        access.setAccessDate(date);
        access.setBusInfo("101");
        access.setDeviceId(101L);
        access.setLatitude(25.7617);
        access.setLongitude(-80.1918);
        return access;
    }
}
