/*
 * Supplies the SQL to create and drop the device_settings table, taking the column names from the
 * nested DeviceSettingsTable.
 */
package braverix.reaxium_access_control.modules.device_settings.database;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class DeviceSettingsContract extends ReaxiumDBContract {

    @Override
    public String createTable() {
        // IF NOT EXISTS makes repeat calls do nothing once the table exists; setting_name has no
        // UNIQUE constraint, so the schema allows two rows with the same name.
        return "CREATE TABLE IF NOT EXISTS " + DeviceSettingsTable.TABLE_NAME + " ( "
                + DeviceSettingsTable._ID + " INTEGER PRIMARY KEY,"
                + DeviceSettingsTable.SETTING_NAME + " TEXT,"
                + DeviceSettingsTable.SETTING_VALUE + " TEXT"
                + " ) "
                ;
    }

    @Override
    public String deleteTable() {
        return "DROP TABLE IF EXISTS  " + DeviceSettingsTable.TABLE_NAME;
    }

    public static abstract class DeviceSettingsTable implements BaseColumns {
        public static final String TABLE_NAME = "device_settings";
        public static final String SETTING_NAME = "setting_name";
        public static final String SETTING_VALUE = "setting_value";
    }

}
