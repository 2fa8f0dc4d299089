/*
 * Reads a one-row summary of locally stored sync data by running the SQL script "sync_summary.sql"
 * from the app's assets, and copies its columns into a SyncSummary. The database helper comes
 * either from the two-argument constructor or, on first use, from ReaxiumDbHelper.getInstance. Any
 * failure while loading the script or reading the row is printed and swallowed. Callers therefore
 * always get a summary object, with defaults for any field not yet set.
 */
package braverix.reaxium_access_control.modules.synchronize.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSummary;

public class SyncDAO {

    private Context context;
    private ReaxiumDbHelper reaxiumDbHelper;

    public SyncDAO(Context context) {
        this.context = context;
    }

    public SyncDAO(Context context, ReaxiumDbHelper reaxiumDbHelper) {
        this.context = context;
        this.reaxiumDbHelper = reaxiumDbHelper;
    }

    /**
     * Fields are filled in column order. If, say, reading "routeCount" throws, the user and access
     * counts are already set while routes, stops, seating charts and bus number keep their
     * defaults. If the query returns no rows, moveToFirst fails and the first getInt throws, so
     * every field stays at its default.
     */
    public SyncSummary getSyncSummary() {
        SyncSummary syncSummary = new SyncSummary();
        Cursor cr = null;
        try {
            String sql = GGUtil.getFileContentFromAssetFolder(context, "sync_summary.sql");
            SQLiteDatabase db = getReaxiumDbHelper().getReadableDatabase();
            cr = db.rawQuery(sql, null);
            cr.moveToFirst();
            syncSummary.setUsersOnBD(cr.getInt(cr.getColumnIndex("userCount")));
            syncSummary.setAccessOnBD(cr.getInt(cr.getColumnIndex("accessCount")));
            syncSummary.setRoutesInBD(cr.getInt(cr.getColumnIndex("routeCount")));
            syncSummary.setStopsInBD(cr.getInt(cr.getColumnIndex("stopCount")));
            syncSummary.setSeatingChartInBD(cr.getInt(cr.getColumnIndex("seatingChartCount")));
            syncSummary.setBusNumberAssigned(cr.getString(cr.getColumnIndex("busNumber")));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here on success or failure; it stays null only when the script
            // load or the query threw first.
            if (cr != null) {
                cr.close();
            }
        }
        return syncSummary;
    }

    /**
     * The helper is created lazily, so the one-argument constructor can be used without a helper
     * and still reach the database.
     */
    public ReaxiumDbHelper getReaxiumDbHelper() {
        if (reaxiumDbHelper == null) {
            reaxiumDbHelper = ReaxiumDbHelper.getInstance(context);
        }
        return reaxiumDbHelper;
    }
}
