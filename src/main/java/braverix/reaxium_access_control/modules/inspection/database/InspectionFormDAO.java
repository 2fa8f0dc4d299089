/*
 * Maps inspection_form rows to InspectionForm objects and back for the generic ReaxiumDAO base,
 * and offers a single insert for one answered item. A lazily created singleton is shared across
 * callers. The reads used for syncing and display in the inspection module go through
 * InspectionDAO's own queries rather than this class.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.inspection.model.InspectionForm;

public class InspectionFormDAO extends ReaxiumDAO<InspectionForm> {

    private static InspectionFormDAO DAO;

    protected InspectionFormDAO(Context context) {
        super(context);
    }

    /**
     * The first Context passed is kept for the life of the process; later calls return the same
     * instance and ignore their argument.
     */
    public static InspectionFormDAO getInstance(Context context){
        if(DAO != null) {
            return DAO;
        } else {
            DAO = new InspectionFormDAO(context);
            return DAO;
        }
    }

    /**
     * Column list handed to the base class through getProjection; getTableObjectFromAResultSet
     * needs the last four of these columns in the cursor.
     */
    private final String[] projection = {
            InspectionFormContract.ReaxiumInspectionForm._ID,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION,
            InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS,
    };

    @Override
    protected String getTableName() {
        return InspectionFormContract.ReaxiumInspectionForm.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return this.projection;
    }


    @Override
    protected InspectionForm getTableObjectFromAResultSet(Cursor resultSet) {
        InspectionForm inspectionForm = new InspectionForm();
        inspectionForm.setInspectionItemId(resultSet.getLong(resultSet.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID)));
        inspectionForm.setInspectionId(resultSet.getLong(resultSet.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID)));
        inspectionForm.setResolution(resultSet.getInt(resultSet.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION)));
        inspectionForm.setComments(resultSet.getString(resultSet.getColumnIndex(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS)));
        return inspectionForm;
    }

    /**
     * _ID is left out so SQLite assigns it. inspection_id must already hold the parent
     * inspection's local id, or InspectionDAO will never find or delete this row.
     */
    @Override
    protected ContentValues fillADBObject(InspectionForm object) {
        ContentValues values = new ContentValues();
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ID, object.getInspectionId());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_INSPECTION_ITEM_ID, object.getInspectionItemId());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_RESOLUTION, object.getResolution());
        values.put(InspectionFormContract.ReaxiumInspectionForm.COLUMN_NAME_COMMENTS, object.getComments());
        return values;
    }

    /**
     * The new row id returned by insertOne is discarded.
     */
    public void insertInspectionForm(InspectionForm inspectionForm) {
        this.insertOne(inspectionForm);
    }

}
