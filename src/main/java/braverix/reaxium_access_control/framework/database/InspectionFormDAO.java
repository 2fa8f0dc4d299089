/*
 * Reads and writes inspection_form rows for the ReaxiumDAO base class through table-name,
 * projection and mapping hooks. It adds one insert that ties a form answer to a given inspection
 * id. One shared instance is created on the first getInstance call.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import braverix.reaxium_access_control.modules.inspection.model.InspectionForm;

public class InspectionFormDAO extends ReaxiumDAO<InspectionForm>{

    /**
     * Lazily created; the Context from the first getInstance call is the one kept.
     */
    private static InspectionFormDAO DAO = null;
    private SQLiteDatabase database;

    /**
     * All five inspection_form columns, returned to the base class by getProjection.
     */
    private final String [] projection = {

            InspectionFormContract.ReaxiumInspectionForm._ID,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS
    };

    protected InspectionFormDAO(Context context){
        super(context);
    }

    public static InspectionFormDAO getInstance(Context context){
        if(DAO == null){
            DAO = new InspectionFormDAO(context);
        }

        return DAO;

    }

    @Override
    protected String getTableName() {
        return InspectionFormContract.ReaxiumInspectionForm.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    /**
     * The cursor must be on a row. Only item id, resolution and comments are copied; _ID and
     * inspection_id are not, so the object does not carry its parent inspection.
     */
    @Override
    protected InspectionForm getTableObjectFromAResultSet(Cursor cursor) {
        InspectionForm inspectionFormTMP = new InspectionForm();
        inspectionFormTMP.setInspectionItemId(cursor.getLong(cursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID)));
        inspectionFormTMP.setResolution(cursor.getInt(cursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION)));
        inspectionFormTMP.setComments(cursor.getString(cursor.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS)));

        return inspectionFormTMP;
    }

    /**
     * inspection_id is not included, so only insertInspectionForm sets the link to the parent
     * inspection.
     */
    @Override
    protected ContentValues fillADBObject(InspectionForm inspectionForm) {
        ContentValues values = new ContentValues();
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID, inspectionForm.getInspectionItemId());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION, inspectionForm.getResolution());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS, inspectionForm.getComments());

        return values;
    }

    /**
     * Stores a form result linked to the given inspection
     * @param inspectionId
     */
    public void insertInspectionForm(long inspectionId, InspectionForm inspectionForm) {

        ContentValues values = new ContentValues();
        database = dbHelper.getWritableDatabase();
        // Should be the row id returned by InspectionDAO.insertInspection; getUnsyncedInspections
        // later finds these rows by this value.
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID, inspectionId);
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID, inspectionForm.getInspectionItemId());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION, inspectionForm.getResolution());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS, inspectionForm.getComments());

        // _ID is left out so SQLite assigns the row id.
        this.database.insert(InspectionFormContract.ReaxiumInspectionForm.TABLE_NAME, null, values);

    }

}
