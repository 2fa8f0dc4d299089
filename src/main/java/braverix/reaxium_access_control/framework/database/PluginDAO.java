/*
 * Reads and writes plugin rows through ReaxiumDAO and answers whether a service description is
 * registered for a business id. getFeatureByName does not use the base query helpers. It opens its
 * own readable database, runs a parameterised query, and closes both the cursor and the database
 * before returning.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import braverix.reaxium_access_control.model.Plugin;

public class PluginDAO extends ReaxiumDAO<Plugin>{

    private static PluginDAO DAO;
    /**
     * Reassigned on each getFeatureByName call. Declaring it here hides the base class's database
     * field inside PluginDAO.
     */
    private SQLiteDatabase database;

    protected PluginDAO(Context context) {
        super(context);
    }

    public static PluginDAO getInstance(Context context) {

        if (DAO == null) {
            DAO = new PluginDAO(context);
        }

        return DAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Plugin getTableObjectFromAResultSet(Cursor resultSet) {

        final Plugin object = new Plugin();

        String serviceDescription = resultSet.getString(resultSet.getColumnIndex(PluginContract.ReaxiumPlugin.COLUMN_NAME_SERVICE_DESCRIPTION));
        // business_id is an INTEGER column but is read as a string, and _ID is not copied into the
        // Plugin.
        String businessId = resultSet.getString(resultSet.getColumnIndex(PluginContract.ReaxiumPlugin.COLUMN_NAME_BUSINESS_ID));
        object.setServiceDescription(serviceDescription);
        object.setBusinessId(businessId);

        return object;
    }

    @Override
    protected ContentValues fillADBObject(Plugin object) {

        final ContentValues values = new ContentValues();

        // Only the two data columns are written, so SQLite assigns _ID as the INTEGER PRIMARY KEY.
        values.put(PluginContract.ReaxiumPlugin.COLUMN_NAME_BUSINESS_ID, object.getBusinessId());
        values.put(PluginContract.ReaxiumPlugin.COLUMN_NAME_SERVICE_DESCRIPTION, object.getServiceDescription());

        return values;
    }

    public boolean getFeatureByName(String featureName, String businessId) {

        database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        boolean hasFeature = false;

        try {

            // Both values are bound as ? arguments and matched as literals, so one or more
            // matching rows make the result true.
            cursor = database.query(getTableName(), getProjection(), PluginContract.ReaxiumPlugin.COLUMN_NAME_SERVICE_DESCRIPTION + " = ? AND " + PluginContract.ReaxiumPlugin.COLUMN_NAME_BUSINESS_ID + " = ?",
                    new String[]{featureName, businessId}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                hasFeature = true;
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            // The database is closed even if the query throws, and in that case the exception
            // propagates instead of false being returned.
            database.close();
        }

        return hasFeature;
    }

    private final String[] projection = {
            PluginContract.ReaxiumPlugin._ID,
            PluginContract.ReaxiumPlugin.COLUMN_NAME_SERVICE_DESCRIPTION,
            PluginContract.ReaxiumPlugin.COLUMN_NAME_BUSINESS_ID
    };

    @Override
    protected String getTableName() {
        return PluginContract.ReaxiumPlugin.TABLE_NAME;
    }
}
