/*
 * Stores inspections in the local SQLite inspection table and reads them back for syncing, display
 * and cleanup. It extends the generic ReaxiumDAO by supplying the table name, the projection and
 * the two mapping methods. It also adds hand-written queries that read inspection_form and join
 * inspection_item. The sync column links it to the upload flow: getInspectionToSync returns the
 * rows at 0 with their form items, and markAsRegisteredInCloud sets 1 after the server accepts
 * one. getInspectionsToDelete and deleteInspection then prune old synced rows together with their
 * form rows. All methods reuse one database field, reassigned on each call.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class InspectionDAO extends ReaxiumDAO<Inspection> {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static InspectionDAO DAO;
    /**
     * Reassigned by each query method rather than held open; deleteInspection closes the handle it
     * obtained.
     */
    private SQLiteDatabase database;

    protected InspectionDAO(Context context) {
        super(context);
    }

    /**
     * Lazily creates the instance with the first Context passed; later callers get that same
     * object and their Context is ignored.
     */
    public static InspectionDAO getInstance(Context context) {
        if (DAO != null) {
            return DAO;
        } else {
            DAO = new InspectionDAO(context);
            return DAO;
        }
    }

    /**
     * Every column of the inspection table; passed to the base class and to the cleanup query so
     * that getTableObjectFromAResultSet finds each column it reads.
     */
    private final String[] projection = {
            InspectionContract.ReaxiumInspection._ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC,
    };

    @Override
    protected String getTableName() {
        return InspectionContract.ReaxiumInspection.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return this.projection;
    }

    /**
     * Reads columns by name, so the cursor must include all ten projection columns; the details
     * query selects fewer and therefore builds its Inspection by hand. bus_id and id_route_group
     * are INTEGER columns read as strings, and odometer is TEXT read as a long, relying on
     * SQLite's conversion on read.
     */
    @Override
    protected Inspection getTableObjectFromAResultSet(Cursor resultSet) {
        Inspection inspection = new Inspection();
        inspection.setInspectionId(resultSet.getLong(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection._ID)));
        inspection.setBusId(resultSet.getString(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID)));
        inspection.setDeviceId(resultSet.getString(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID)));
        inspection.setUserId(resultSet.getLong(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID)));
        inspection.setIdRouteGroup(resultSet.getString(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP)));
        inspection.setOdometer(resultSet.getLong(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER)));
        inspection.setInspectionType(resultSet.getString(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE)));
        inspection.setShift(resultSet.getString(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT)));
        inspection.setInspectionDate(resultSet.getString(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE)));
        inspection.setSync(resultSet.getInt(resultSet.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC)));
        return inspection;
    }

    /**
     * _ID is not put, so an insert lets SQLite assign it and any id already set on the object is
     * ignored.
     */
    @Override
    protected ContentValues fillADBObject(Inspection object) {
        ContentValues values = new ContentValues();

        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID, object.getBusId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID, object.getDeviceId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID, object.getUserId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP, object.getIdRouteGroup());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER, object.getOdometer());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE, object.getInspectionType());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT, object.getShift());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE, object.getInspectionDate());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC, object.getSync());

        return values;
    }

    /**
     * Stores the new row id on the passed object and returns that same object, so the caller holds
     * the id that markAsRegisteredInCloud later needs.
     */
    public Inspection insertInspection(Inspection inspection) {
        long inspectionId = this.insertOne(inspection);
        inspection.setInspectionId(inspectionId);
        return inspection;
    }

    /**
     * Sets sync to 1 on the row whose _ID equals inspectionId, which is passed as text to the base
     * update. The return value is whatever that update reports.
     */
    public Long markAsRegisteredInCloud(Long inspectionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC, 1);

        return super.update(contentValues, new String[]{InspectionContract.ReaxiumInspection._ID}, new String[]{inspectionId + ""});
    }

    /**
     * Returns every pending inspection with its form items attached, running one extra query per
     * inspection. Errors inside either query are logged and yield fewer or empty results rather
     * than an exception.
     */
    public List<Inspection> getInspectionToSync() {
        List<Inspection> resultList = new ArrayList<>();
        List<Inspection> inspectionList = getInspectionsWithSyncEqualsToZero();

        if(!inspectionList.isEmpty()) {
            for (Inspection inspection: inspectionList) {
                inspection.setInspectionFormList(this.getInspectionFormItemsResultByInspectionId(inspection.getInspectionId()));
                resultList.add(inspection);
            }
        }

        return resultList;
    }

    /**
     * Loads all rows with sync = 0; any exception is logged and whatever was collected so far is
     * returned, an empty list when nothing was read.
     */
    private List<Inspection> getInspectionsWithSyncEqualsToZero() {
        Cursor cursor = null;
        List<Inspection> inspectionList = new ArrayList<>();

        String query = "SELECT * FROM " + InspectionContract.ReaxiumInspection.TABLE_NAME + " WHERE " + InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC + " = 0";

        try {
            database = dbHelper.getWritableDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Inspection inspection = getTableObjectFromAResultSet(cursor);
                    inspectionList.add(inspection);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting inspections with sync equals to zero", e);
        } finally {
            // The cursor is closed on both the normal and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return inspectionList;
    }

    /**
     * Builds item results in the shape the upload request reads: item id, resolution and comments,
     * in the order the query returns them. The id is a long concatenated into the SQL, so it needs
     * no quoting.
     */
    public LinkedList<InspectionFormItemsResult> getInspectionFormItemsResultByInspectionId(long inspectionId) {
        Cursor cursor = null;
        LinkedList<InspectionFormItemsResult> formItemList = new LinkedList<>();

        String query = "SELECT * FROM " + InspectionFormContract.ReaxiumInspectionForm.TABLE_NAME +
                " WHERE " + InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID + " = " + inspectionId;

        try {
            database = dbHelper.getWritableDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    InspectionFormItemsResult inspectionFormItemsResult = new InspectionFormItemsResult();
                    inspectionFormItemsResult.setInspectionItemId(cursor.getString(cursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID)));
                    inspectionFormItemsResult.setResolution(cursor.getInt(cursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION)));
                    String comment = cursor.getString(cursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS));
                    // A null comment becomes an empty string, so each form entry in the upload
                    // carries a comments value.
                    if (comment == null) comment = "";
                    inspectionFormItemsResult.setComments(comment);
                    formItemList.add(inspectionFormItemsResult);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting inspections with sync equals to zero", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return formItemList;
    }

    /**
     * Picks the row with the highest _ID; returns null when the table is empty or the query fails.
     */
    public Inspection getLastSavedInspection() {
        Inspection lastInspection = null;
        Cursor cursor = null;

        String query = "SELECT * FROM " + getTableName() + " ORDER BY " + InspectionContract.ReaxiumInspection._ID + " DESC LIMIT 1";

        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastInspection = getTableObjectFromAResultSet(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting last saved inspection", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastInspection;
    }

    /**
     * Returns the highest-_ID inspection together with its items described by text, for display.
     * The header gets date, type, shift, odometer, bus and route group, but not its id, user,
     * device or sync. Each item carries the description from inspection_item instead of its item
     * id. Returns null when there are no inspections or a query fails.
     */
    public Inspection getLastSavedInspectionWithDetails() {
        Inspection lastInspection = null;
        Cursor cursor = null;
        Cursor formCursor = null;
        String query = "SELECT " +
                InspectionContract.ReaxiumInspection._ID + ", " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE + ", " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE + ", " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID + ", " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP + ", " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER + ", " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT +
                " FROM " + InspectionContract.ReaxiumInspection.TABLE_NAME +
                " ORDER BY " + InspectionContract.ReaxiumInspection._ID + " DESC LIMIT 1";

        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastInspection = new Inspection();
                lastInspection.setInspectionDate(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE)));
                lastInspection.setInspectionType(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE)));
                lastInspection.setShift(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT)));
                lastInspection.setOdometer(cursor.getLong(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER)));
                lastInspection.setBusId(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID)));
                lastInspection.setIdRouteGroup(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP)));

                // Read as int; the value serves only as the bound argument of the form query.
                int inspectionId = cursor.getInt(cursor.getColumnIndex(InspectionContract.ReaxiumInspection._ID));

                // The inner join drops form rows whose inspection_item_id has no matching
                // inspection_item row, so items missing from the catalogue do not appear.
                String formQuery = "SELECT ii." + InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION + ", iii." +
                        InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION + ", iii." +
                        InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS +
                        " FROM " + InspectionFormContract.ReaxiumInspectionForm.TABLE_NAME + " iii " +
                        " JOIN " + InspectionItemContract.ReaxiumInspectionItem.TABLE_NAME + " ii " +
                        "ON iii." + InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID +
                        " = ii." + InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_ITEM_ID +
                        " WHERE iii." + InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID + " = ?";

                // The id is bound through ? rather than concatenated into the SQL.
                formCursor = database.rawQuery(formQuery, new String[]{String.valueOf(inspectionId)});

                LinkedList<InspectionFormItemsResult> formList = new LinkedList<>();
                // A fresh cursor starts before the first row, so moveToNext alone visits every
                // row, and none when the inspection has no matching items.
                while (formCursor.moveToNext()) {
                    InspectionFormItemsResult formItem = new InspectionFormItemsResult();
                    formItem.setDescription(formCursor.getString(formCursor.getColumnIndex(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION)));
                    formItem.setResolution(formCursor.getInt(formCursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION)));
                    formItem.setComments(formCursor.getString(formCursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS)));
                    formList.add(formItem);
                }
                // An inspection without matching items still gets an empty list, not null.
                lastInspection.setInspectionFormList(formList);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting last saved inspection details", e);
        } finally {
            // Both cursors are closed whether or not an exception occurred.
            if (cursor != null) {
                cursor.close();
            }
            if (formCursor != null) {
                formCursor.close();
            }
        }
        return lastInspection;
    }

    /**
     * Returns synced rows whose inspection_date is at or before the given instant, always leaving
     * out the row with the largest _ID, which is the row getLastSavedInspection reads. Unlike the
     * other queries, exceptions are not caught here.
     */
    public List<Inspection> getInspectionsToDelete(long threeDaysAgoTimeInMillis) {
        List<Inspection> inspectionsToDelete = new ArrayList<>();
        database = dbHelper.getReadableDatabase();

        // The cutoff is formatted in the device's default time zone. The <= test compares strings,
        // which orders correctly only when stored dates use this same zero-padded, year-first
        // pattern, since then text order matches time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(threeDaysAgoTimeInMillis);
        String threeDaysAgoDateStr = dateFormat.format(calendar.getTime());

        // sync != 0 excludes inspections not yet uploaded. MAX(_ID) is taken over the whole table,
        // not just the matching rows, so the newest inspection is kept even when it is old and
        // synced.
        String selection = InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE + " <= ? AND " +
                InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC + " != 0 AND " +
                InspectionContract.ReaxiumInspection._ID + " NOT IN (SELECT MAX(" + InspectionContract.ReaxiumInspection._ID + ") FROM " +
                InspectionContract.ReaxiumInspection.TABLE_NAME + ")";
        String[] selectionArgs = {threeDaysAgoDateStr};

        Cursor cursor = database.query(InspectionContract.ReaxiumInspection.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Inspection inspection = getTableObjectFromAResultSet(cursor);
                    inspectionsToDelete.add(inspection);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return inspectionsToDelete;
    }

    /**
     * Deletes the inspection row and all its form rows in one transaction, so a failure in either
     * delete rolls back both. Any exception is logged, not thrown.
     */
    public void deleteInspection(long inspectionId) {
        database = dbHelper.getReadableDatabase();
        String table = InspectionContract.ReaxiumInspection.TABLE_NAME;
        String whereClause = InspectionContract.ReaxiumInspection._ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(inspectionId)};
        String formTable = InspectionFormContract.ReaxiumInspectionForm.TABLE_NAME;
        String formWhereClause = InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID + " = ?";
        String[] formWhereArgs = new String[]{String.valueOf(inspectionId)};
        database.beginTransaction();
        try {
            int deletedInspection = database.delete(table, whereClause, whereArgs);
            int deletedFormEntries = database.delete(formTable, formWhereClause, formWhereArgs);
            // Marks the work for commit when endTransaction runs in finally; without it both
            // deletes would be rolled back.
            database.setTransactionSuccessful();
            // Requires both counts to be above zero, so an inspection that had no form rows logs
            // the not-found message even though its header row was removed.
            if (deletedInspection > 0 && deletedFormEntries > 0) {
                Log.d(TAG, "Deleted inspection with ID: " + inspectionId + " and related inspection_form records.");
            } else {
                Log.d(TAG, "No inspection with ID: " + inspectionId + " found to delete, or related inspection_form records not found.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting inspection with ID: " + inspectionId, e);
        } finally {
            // Commits if the transaction was marked successful, otherwise rolls back, and then
            // closes the handle.
            database.endTransaction();
            database.close();
        }
    }
}
