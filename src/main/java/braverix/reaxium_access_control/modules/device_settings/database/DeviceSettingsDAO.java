/*
 * Reads and writes DeviceSettings rows in the device_settings table on top of ReaxiumDAO. It
 * supplies the table name, the columns to read, and the mapping between a Cursor row or
 * ContentValues and a DeviceSettings object. Lookups go through getSettingByName and bulk writes
 * through storeDeviceSettings.
 */
package braverix.reaxium_access_control.modules.device_settings.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;

import java.util.List;

public class DeviceSettingsDAO extends ReaxiumDAO<DeviceSettings> {

    private static DeviceSettingsDAO deviceSettingsDAO;
    /**
     * Leaves out _ID, so objects read back carry only name and value.
     */
    private String[] projection = {
            DeviceSettingsContract.DeviceSettingsTable.SETTING_NAME,
            DeviceSettingsContract.DeviceSettingsTable.SETTING_VALUE
    };

    public DeviceSettingsDAO(Context context) {
        super(context);
    }

    /**
     * Lazily creates one shared instance without synchronization; the context from the first call
     * is kept and later contexts are ignored. The public constructor still allows separate
     * instances.
     */
    public static DeviceSettingsDAO getInstance(Context context) {
        if (deviceSettingsDAO == null) {
            deviceSettingsDAO = new DeviceSettingsDAO(context);
        }
        return deviceSettingsDAO;
    }

    @Override
    protected String getTableName() {
        return DeviceSettingsContract.DeviceSettingsTable.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return this.projection;
    }

    @Override
    protected DeviceSettings getTableObjectFromAResultSet(Cursor rs) {
        DeviceSettings deviceSettings = new DeviceSettings();
        // Columns are found by name, so both must be in the projection.
        deviceSettings.setSettingName(rs.getString(rs.getColumnIndex(DeviceSettingsContract.DeviceSettingsTable.SETTING_NAME)));
        deviceSettings.setSettingValue(rs.getString(rs.getColumnIndex(DeviceSettingsContract.DeviceSettingsTable.SETTING_VALUE)));
        return deviceSettings;
    }

    @Override
    protected ContentValues fillADBObject(DeviceSettings deviceSettings) {
        // _ID is not put, so the stored row's id is not taken from the object.
        ContentValues values = new ContentValues();
        values.put(DeviceSettingsContract.DeviceSettingsTable.SETTING_NAME, deviceSettings.getSettingName());
        values.put(DeviceSettingsContract.DeviceSettingsTable.SETTING_VALUE, deviceSettings.getSettingValue());
        return values;
    }

    public DeviceSettings getSettingByName(String settingName){

        String[] selectedColumns = new String[]{
                DeviceSettingsContract.DeviceSettingsTable.SETTING_NAME
        };

        String[] values = new String[]{
                settingName
        };

        List<DeviceSettings> result = this.getBySelectedColumns( selectedColumns, values, null, null, null);

        // When several rows share the name, the first one returned wins; no match gives null, so
        // callers must check for null.
        if(!result.isEmpty()){
            return result.get(0);
        }

        return null;
    }

    public void storeDeviceSettings(List<DeviceSettings> deviceSettings) {

        // A null or empty list returns without calling cleanAndStoreAll, leaving the stored
        // settings as they were.
        if(deviceSettings != null && !deviceSettings.isEmpty()){
            this.cleanAndStoreAll(deviceSettings);
        }
    }

}
