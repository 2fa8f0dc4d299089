package braverix.reaxium_access_control.framework.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutomaticUpdatesJobServiceTest {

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

    /** Job 43: the periodic update downloads all of device 101's data and stores it in the local tables. */
    @Test
    public void automaticUpdateDownloadsAndStoresTheDeviceData() {
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
        SharedPreferenceUtil.getInstance(app).removeValue("LAST_SYNCHRONIZATION_DATE");
        SQLiteDatabase db = ReaxiumDbHelper.getInstance(app).getWritableDatabase();
        db.delete("reaxium_users", null, null);

        ShadowJobService job = runJob();

        assertEquals(1, count(db, "SELECT COUNT(*) FROM reaxium_users WHERE user_id = 1201"));
        assertNotNull(GGUtil.getLastSynchronizationDate(app));
        assertTrue(job.getIsJobFinished());
    }

    /** A device not configured yet downloads nothing and the job ends at once. */
    @Test
    public void automaticUpdateWithoutDeviceIdEndsWithoutDownload() {
        SharedPreferenceUtil.getInstance(app).removeValue("DEVICE_ID");
        SharedPreferenceUtil.getInstance(app).removeValue("LAST_SYNCHRONIZATION_DATE");

        ShadowJobService job = runJob();

        assertTrue(job.getIsJobFinished());
        assertEquals(null, GGUtil.getLastSynchronizationDate(app));
    }

    private ShadowJobService runJob() {
        AutomaticUpdatesJobService service = Robolectric.buildService(AutomaticUpdatesJobService.class).create().get();
        service.onStartJob(null);
        ShadowJobService shadow = Shadows.shadowOf(service);
        Host.waitFor(shadow::getIsJobFinished, 60);
        return shadow;
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
