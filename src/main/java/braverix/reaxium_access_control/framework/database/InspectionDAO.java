/*
 * Reads and writes inspection rows through the dbHelper inherited from ReaxiumDAO. It supplies the
 * table name, projection and row/object mapping hooks to the base class. It also has its own
 * insert that always starts a row unsynced, an update that sets sync to 1 by _id, and a query that
 * loads every unsynced inspection together with its inspection_form rows, matched on
 * inspection_id. One shared instance is kept in a static field and created on the first
 * getInstance call.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.model.Inspection;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InspectionDAO extends ReaxiumDAO<Inspection> {

    /**
     * Created lazily by getInstance; the Context passed on that first call is the one the instance
     * keeps.
     */
    private static InspectionDAO DAO = null;
    /**
     * Reassigned from dbHelper.getWritableDatabase() at the start of each public method before it
     * is used.
     */
    private SQLiteDatabase database;

    /**
     * Covers all ten inspection columns, including _ID and sync; handed to the base class through
     * getProjection.
     */
    private final String [] projection = {
            InspectionContract.ReaxiumInspection._ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE,
            InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC
    };

    protected InspectionDAO(Context context){
        super(context);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static InspectionDAO getInstance(Context context){
        if(DAO == null){
            DAO = new InspectionDAO(context);
        }

        return DAO;

    }

    @Override
    protected String getTableName() {
        return InspectionContract.ReaxiumInspection.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return this.projection;
    }

    /**
     * The cursor must already be on a row, and every column read here must be in its projection,
     * because getColumnIndex returns -1 for a missing column. _ID and sync are not copied.
     * Odometer is read as a long from a TEXT column, which relies on SQLite's value conversion.
     */
    @Override
    protected Inspection getTableObjectFromAResultSet(Cursor cursor) {
        Inspection inspection = new Inspection();
        inspection.setBusId(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID)));
        inspection.setDeviceId(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID)));
        inspection.setUserId(cursor.getLong(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID)));
        inspection.setIdRouteGroup(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP)));
        inspection.setOdometer(cursor.getLong(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER)));
        inspection.setInspectionType(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE)));
        inspection.setShift(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT)));
        inspection.setInspectionDate(cursor.getString(cursor.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE)));

        return inspection;
    }

    /**
     * _ID is left out so SQLite assigns it on insert. Sync is taken from the object here, whereas
     * insertInspection always writes 0.
     */
    @Override
    protected ContentValues fillADBObject(Inspection inspection) {
        ContentValues values = new ContentValues();
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID, inspection.getBusId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID, inspection.getDeviceId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID, inspection.getUserId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP, inspection.getIdRouteGroup());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER, inspection.getOdometer());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE, inspection.getInspectionType());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT, inspection.getShift());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE, inspection.getInspectionDate());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC, inspection.getSync());

        return values;
    }

    /**
     * Stores a new inspection as not yet synchronized and returns its row id
     * @param inspection
     */
    public long insertInspection(Inspection inspection) {

        // Fetched again on every call rather than held open from the constructor.
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID, inspection.getBusId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID, inspection.getDeviceId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID, inspection.getUserId());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP, inspection.getIdRouteGroup());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER, inspection.getOdometer());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE, inspection.getInspectionType());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT, inspection.getShift());
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE, inspection.getInspectionDate());
        // Every new row starts with sync 0 so getUnsyncedInspections will return it. The object's
        // own sync value is ignored here.
        values.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC, 0);

        // SQLiteDatabase.insert returns the new rowid, which equals _id, or -1 on failure. That id
        // is what InspectionFormDAO.insertInspectionForm expects as inspectionId.
        return this.database.insert(InspectionContract.ReaxiumInspection.TABLE_NAME, null, values);

    }

    /**
     * Marks an inspection as synchronized; returns the affected rows, or null on error
     * @param inspectionId
     */
    public Integer markAsRegisteredInCloud(Long inspectionId) {

        // The result is null only when an exception was caught, and 0 when no row has that id.
        // Since _id is the primary key, a successful call gives 0 or 1.
        Integer rowsAffected;
        ContentValues updatedValue;

        try {

            database = dbHelper.getWritableDatabase();
            updatedValue = new ContentValues();
            updatedValue.put(InspectionContract.ReaxiumInspection.COLUMN_NAME_SYNC, 1);

            // which row to update, based on the ID
            String [] selectionArgs = {inspectionId+""};
            // Bound parameter: for id 7, selectionArgs is {"7"} and only the row with _id = 7 is
            // updated. A null id becomes the string "null", which matches no row.
            String selection = InspectionContract.ReaxiumInspection._ID + "=?";
            rowsAffected = this.database.update(InspectionContract.ReaxiumInspection.TABLE_NAME, updatedValue, selection, selectionArgs);

            Log.i(TAG, "inspection record inserted successfully,  number of rows affected: " + rowsAffected);

        }catch (Exception e){
            Log.e(TAG, "Error inserting the inspection item", e);
            rowsAffected = null;
        }
        return rowsAffected;
    }

    /**
     * Returns the inspections not yet synchronized, each with its form results
     *
     */
    public List<Inspection> getUnsyncedInspections()  {

        // Declared outside the try so the finally block can close it.
        Cursor cursorInspections = null;
        List<Inspection> inspections = new ArrayList<>();

        try {

            database = dbHelper.getWritableDatabase();

            // Selects only rows still at sync 0, i.e. inserted by insertInspection and not yet
            // passed to markAsRegisteredInCloud.
            String query = "SELECT * FROM inspection WHERE sync = 0";

            cursorInspections = this.database.rawQuery(query, null);

            // moveToFirst is false on an empty result, so the method returns an empty list.
            if (cursorInspections.moveToFirst()) {
                do {
                    Inspection inspectionTmp = new Inspection();
                    // Unlike getTableObjectFromAResultSet, this copies _ID into the inspection id,
                    // which callers need for markAsRegisteredInCloud.
                    inspectionTmp.setInspectionId(cursorInspections.getLong(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection._ID)));
                    inspectionTmp.setBusId(cursorInspections.getString(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_BUS_ID)));
                    inspectionTmp.setDeviceId(cursorInspections.getString(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_DEVICE_ID)));
                    inspectionTmp.setUserId(cursorInspections.getLong(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_USER_ID)));
                    inspectionTmp.setIdRouteGroup(cursorInspections.getString(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ID_ROUTE_GROUP)));
                    inspectionTmp.setOdometer(cursorInspections.getLong(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_ODOMETER)));
                    inspectionTmp.setInspectionType(cursorInspections.getString(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_TYPE)));
                    inspectionTmp.setShift(cursorInspections.getString(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_SHIFT)));
                    inspectionTmp.setInspectionDate(cursorInspections.getString(cursorInspections.getColumnIndex(InspectionContract.ReaxiumInspection.COLUMN_NAME_INSPECTION_DATE)));

                    //Getting the form results associated with the inspection_id
                    query = "SELECT * FROM inspection_form WHERE inspection_id = " + inspectionTmp.getInspectionId();
                    // One extra query per inspection. The long id is concatenated straight into
                    // the SQL and matches inspection_form rows written by
                    // InspectionFormDAO.insertInspectionForm with that id.
                    Cursor cursorInspectionsResults = this.database.rawQuery(query, null);
                    LinkedList<InspectionFormItemsResult> inspectionFormItemsList = new LinkedList<>();

                    if (cursorInspectionsResults.moveToFirst()) {
                        do {
                            InspectionFormItemsResult resultTmp = new InspectionFormItemsResult();
                            resultTmp.setInspectionId(cursorInspectionsResults.getString(cursorInspectionsResults.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID)));
                            // Resolution is declared TEXT in the form table but read as an int
                            // here.
                            resultTmp.setResolution(cursorInspectionsResults.getInt(cursorInspectionsResults.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION)));
                            String comments= cursorInspectionsResults.getString(cursorInspectionsResults.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS));
                            // A null comment is replaced by an empty string, so no result carries
                            // null comments.
                            if(comments==null){
                                comments= "";
                            }
                            resultTmp.setComments(comments);

                            inspectionFormItemsList.add(resultTmp);

                        } while (cursorInspectionsResults.moveToNext());
                    }
                    // The inner cursor is closed for each inspection before the outer loop moves
                    // on.
                    cursorInspectionsResults.close();
                    // The list is empty when the inspection has no form rows.
                    inspectionTmp.setInspectionFormList(inspectionFormItemsList);

                    inspections.add(inspectionTmp);
                } while (cursorInspections.moveToNext());
            }

        }catch (Exception e){
            // Every exception is logged and swallowed. The method then returns whatever was built
            // before the failure, possibly an empty list, but never null.
            Log.e(TAG, "Error in the local database", e);
        } finally {
            // Still null if getWritableDatabase or rawQuery threw before assignment.
            if(cursorInspections!=null) {
                cursorInspections.close();
            }
        }

        return inspections;
    }

}
