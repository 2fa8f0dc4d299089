/*
 * Maps inspection_item rows to InspectionItem objects and back for the generic operations of
 * ReaxiumDAO. It adds no query or write methods of its own beyond these hooks. Unlike the other
 * two DAOs it keeps no SQLiteDatabase field. One shared instance is created on the first
 * getInstance call.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.modules.inspection.model.InspectionItem;

public class InspectionItemDAO extends ReaxiumDAO<InspectionItem> {

    /**
     * Lazily created; later getInstance calls return it and ignore their context.
     */
    private static InspectionItemDAO DAO = null;

    /**
     * Leaves out _ID but includes inspection_item_id, which the mapping below never reads.
     */
    private final String [] projection = {
            InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_ITEM_ID,
            InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION,
            InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_PRIORITY,
            InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_SEVERITY,
            InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_TYPE,
            InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_SHIFT
    };

    protected InspectionItemDAO(Context context){
        super(context);
    }

    public static InspectionItemDAO getInstance(Context context){
        if(DAO == null){
            DAO = new InspectionItemDAO(context);
        }

        return DAO;

    }

    @Override
    protected String getTableName() {
        return InspectionItemContract.ReaxiumInspectionItem.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return this.projection;
    }

    /**
     * The cursor must be on a row, and each column read here must be in its projection, or
     * getColumnIndex returns -1. inspection_item_id is not copied to the object.
     */
    @Override
    protected InspectionItem getTableObjectFromAResultSet(Cursor cursor) {
        InspectionItem inspectionItem = new InspectionItem();
        inspectionItem.setDescription(cursor.getString(cursor.getColumnIndex(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION)));
        inspectionItem.setPriority(cursor.getInt(cursor.getColumnIndex(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_PRIORITY)));
        inspectionItem.setSeverity(cursor.getInt(cursor.getColumnIndex(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_SEVERITY)));
        inspectionItem.setInspectionType(cursor.getString(cursor.getColumnIndex(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_TYPE)));
        inspectionItem.setShift(cursor.getString(cursor.getColumnIndex(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_SHIFT)));

        return inspectionItem;
    }

    /**
     * Neither _ID nor inspection_item_id is written, so rows inserted from these values keep both
     * columns null.
     */
    @Override
    protected ContentValues fillADBObject(InspectionItem inspectionItem) {
        ContentValues values = new ContentValues();
        values.put(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_DESCRIPTION, inspectionItem.getDescription());
        values.put(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_PRIORITY, inspectionItem.getPriority());
        values.put(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_SEVERITY, inspectionItem.getSeverity());
        values.put(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_INSPECTION_TYPE, inspectionItem.getInspectionType());
        values.put(InspectionItemContract.ReaxiumInspectionItem.COLUMN_NAME_SHIFT, inspectionItem.getShift());

        return values;
    }

}
