/*
 * Maps InspectionItem objects to and from rows of the "inspection_item" table by supplying the
 * table name, column projection and row conversions to the ReaxiumDAO base. Each cursor row
 * becomes an item through getTableObjectFromAResultSet, and each item becomes ContentValues
 * through fillADBObject. Callers share one instance obtained from getInstance.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.inspection.model.InspectionItem;

public class InspectionItemDAO extends ReaxiumDAO<InspectionItem> {

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the class.
     */
    private static InspectionItemDAO DAO;

    private final String[] projection = {
            "inspection_item_id",
            "description",
            "priority",
            "severity",
            "inspection_type",
            "shift"
    };

    protected InspectionItemDAO(Context context) {
        super(context);
    }

    /**
     * Builds the instance from the first caller's context; later calls return that same object and
     * ignore the context they pass.
     */
    public static InspectionItemDAO getInstance(Context context){
        if(DAO==null)
            DAO = new InspectionItemDAO(context);

        return DAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    /**
     * Columns are looked up by name with getColumnIndex, so their position in the projection does
     * not matter here; priority and severity are read as ints, the rest as strings.
     */
    @Override
    protected InspectionItem getTableObjectFromAResultSet(Cursor resultSet) {

        InspectionItem item = new InspectionItem();
        item.setDescription(resultSet.getString(resultSet.getColumnIndex("description")));
        item.setPriority(resultSet.getInt(resultSet.getColumnIndex("priority")));
        item.setSeverity(resultSet.getInt(resultSet.getColumnIndex("severity")));
        item.setInspectionType(resultSet.getString(resultSet.getColumnIndex("inspection_type")));
        item.setShift(resultSet.getString(resultSet.getColumnIndex("shift")));

        return item;
    }

    /**
     * Keys are the same column names used in the projection, so a row written here can be read
     * back by getTableObjectFromAResultSet.
     */
    @Override
    protected ContentValues fillADBObject(InspectionItem object) {

        ContentValues values = new ContentValues();

        values.put("description", object.getDescription());
        values.put("priority",object.getPriority());
        values.put("severity",object.getSeverity());
        values.put("inspection_type", object.getInspectionType());
        values.put("shift", object.getShift());

        return values;
    }

    @Override
    protected String getTableName() {
        return "inspection_item";
    }
}
