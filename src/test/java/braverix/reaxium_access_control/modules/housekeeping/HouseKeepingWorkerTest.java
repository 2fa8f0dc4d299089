/*
 * Runs HouseKeepingWorker once on a device holding two device_traffic rows, one with
 * registered_in_cloud 1 and one with 0, plus a file in the cache directory. The test passes only
 * if the worker succeeds, the table keeps just the pending row and the cache file is gone. The
 * traffic helper gives both rows route 501 and type 3, so they differ only in trace_id and the
 * cloud flag.
 */
package braverix.reaxium_access_control.modules.housekeeping;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.WorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HouseKeepingWorkerTest {

    /** Housekeeping purges the traffic already in the cloud and the cache, and keeps what is still to be sent. */
    @Test
    public void houseKeepingPurgesSyncedRowsAndKeepsPendingOnes() throws Exception {
        Application app = Host.prepareDevice();
        // The purge is checked with ROUTE_IN_PROGRESS stored as 0.
        SharedPreferenceUtil.getInstance(app).save("ROUTE_IN_PROGRESS", 0L);
        SQLiteDatabase db = ReaxiumDbHelper.getInstance(app).getWritableDatabase();
        // Emptied first so the single row counted afterwards can only be one of the two inserted
        // here.
        db.delete("device_traffic", null, null);
        db.insert("device_traffic", null, traffic("sent", 1));
        db.insert("device_traffic", null, traffic("pending", 0));
        File cached = new File(app.getCacheDir(), "old_photo.jpg");
        // An empty file is enough, since the check is only that it no longer exists after the run.
        cached.createNewFile();

        // SUCCEEDED is asserted first, so a failed or unfinished run is reported before the table
        // is read.
        assertEquals(WorkInfo.State.SUCCEEDED, Host.runWorker(app, HouseKeepingWorker.class, 30));

        try (Cursor rows = db.rawQuery("SELECT trace_id FROM device_traffic", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("pending", rows.getString(0));
        }
        assertEquals(false, cached.exists());
    }

    private static ContentValues traffic(String traceId, int registeredInCloud) {
        ContentValues values = new ContentValues();
        values.put("trace_id", traceId);
        values.put("route_id", 501);
        values.put("traffic_type_id", 3);
        values.put("registered_in_cloud", registeredInCloud);
        return values;
    }
}
