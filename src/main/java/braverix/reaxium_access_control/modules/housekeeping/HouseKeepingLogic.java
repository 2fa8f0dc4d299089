/*
 * Frees local storage in two phases. First, one database transaction wipes events and device
 * locations, deletes rows already sent to the server from four tables, and wipes three route
 * tables unless a route is in progress. Second, it deletes the app's cache directories, again
 * skipped during a route, and logs the totals. The two counters are instance fields, so they add
 * up across calls on the same object.
 */
package braverix.reaxium_access_control.modules.housekeeping;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;

import java.io.File;

public class HouseKeepingLogic {

    private int cacheFilesDeleted = 0;
    private int databaseRowsDeleted = 0;

    public void performHouseKeeping(Context context) {
        SQLiteDatabase db = ReaxiumDbHelper.getInstance(context).getWritableDatabase();

        try {
            // If any delete throws, setTransactionSuccessful is skipped, and endTransaction rolls
            // back all deletions made in this block.
            db.beginTransaction();

            // Delete table data
            databaseRowsDeleted += deleteTableData(db, "events");
            databaseRowsDeleted += deleteTableData(db, "device_locations");
            // Only rows flagged "1" (already uploaded) are removed; all others stay for a later
            // sync.
            databaseRowsDeleted += deleteTableData(db, "access_control_attendance", "registered_in_cloud =?", new String[]{"1"});
            databaseRowsDeleted += deleteTableData(db, "device_traffic", "registered_in_cloud =?", new String[]{"1"});
            databaseRowsDeleted += deleteTableData(db, "anonymous_access_control", "registered_in_cloud =?", new String[]{"1"});
            databaseRowsDeleted += deleteTableData(db, "employee_attendance", "synced =?", new String[]{"1"});

            // Route tables are kept while a route is in progress so the active route's data
            // survives.
            if (!isARouteInProgress(context)) {
                databaseRowsDeleted += deleteTableData(db, "bus_status");
                databaseRowsDeleted += deleteTableData(db, "route_tracker_table");
                databaseRowsDeleted += deleteTableData(db, "route_notification_table");
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "Failed to delete table data", e);
        } finally {
            db.endTransaction();
        }

        // Clear cache
        try {
            // The route flag is read again here, independently of the check inside the
            // transaction.
            if (!isARouteInProgress(context)) {
                clearCache(context);
            }
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "Failed to clear cache or SharedPreferences", e);
        }

        Log.i(GGGlobalValues.TRACE_ID, "Housekeeping summary: " + databaseRowsDeleted + " rows deleted, " + cacheFilesDeleted + " cache files deleted.");
    }

    private int deleteTableData(SQLiteDatabase db, String tableName) {
        // A where clause of "1" matches every row and makes delete return how many rows it
        // removed.
        return db.delete(tableName, "1", null);
    }

    private int deleteTableData(SQLiteDatabase db, String tableName, String whereClause, String[] whereArgs) {
        return db.delete(tableName, whereClause, whereArgs);
    }

    private void clearCache(Context context) {
        cacheFilesDeleted += deleteDir(context.getCacheDir());

        // The external cache is cleared only when storage is mounted. A null directory from
        // getExternalCacheDir is handled by deleteDir.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFilesDeleted += deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Recurses depth-first so children go before their parent, because File.delete fails on a
     * non-empty directory. The count includes directories and the cache root itself; for example,
     * a cache holding one file gives 2.
     */
    private int deleteDir(File dir) {
        int filesDeleted = 0;

        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        filesDeleted += deleteDir(child);
                    }
                }
            }

            if (dir.delete()) {
                filesDeleted++;
                Log.d(GGGlobalValues.TRACE_ID, "Deleted file: " + dir.getAbsolutePath());
            } else {
                Log.d(GGGlobalValues.TRACE_ID, "Failed to delete file: " + dir.getAbsolutePath());
            }
        } else {
            Log.d(GGGlobalValues.TRACE_ID, "Directory does not exist: " + dir);
        }

        return filesDeleted;
    }

    private boolean isARouteInProgress(Context context) {
        // The default of 1 means a failed preference read counts as a route in progress, which
        // keeps route data and cache. Only a stored value above zero counts as a route.
        long routeInProgressId = 1;

        try {
            SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
            routeInProgressId = sharedPreferenceUtil.getLong("ROUTE_IN_PROGRESS");
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "Failed to check route in progress", e);
        }

        return routeInProgressId > 0;
    }
}
