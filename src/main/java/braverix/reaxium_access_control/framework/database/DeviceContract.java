/*
 * Supplies the ReaxiumDBContract base with the create and drop statements for the device table,
 * which holds a bus number and a bus id.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Reaxium Device class
 */
public class DeviceContract extends ReaxiumDBContract{
    @Override
    protected String createTable() {
        // IF NOT EXISTS lets this run again on an existing database without error.
        return "CREATE TABLE IF NOT EXISTS "+DeviceTable.TABLE_NAME+" ( " +
                DeviceTable._ID + " INTEGER PRIMARY KEY," +
                DeviceTable.COLUMN_BUS_NUMBER + " TEXT,"  +
                DeviceTable.COLUMN_BUS_ID + " INTEGER " +
                ") ";
    }

    @Override
    protected String deleteTable() {
        // Yields "DROP TABLE IF EXISTS  device"; SQLite ignores the doubled space.
        return "DROP TABLE IF EXISTS "+ " "+DeviceTable.TABLE_NAME;
    }


    /**
     * Device table's columns names
     */
    public static abstract class DeviceTable implements BaseColumns {
        public static final String TABLE_NAME              = "device";
        public static final String COLUMN_BUS_NUMBER       = "bus_number";
        public static final String COLUMN_BUS_ID           = "bus_id";



    }



}
