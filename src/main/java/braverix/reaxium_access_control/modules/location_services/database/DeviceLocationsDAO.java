/*
 * Reads and writes DeviceLocation rows in the device_locations table through the ReaxiumDAO base
 * class. The overrides give the base class the column projection, the cursor-to-object mapping and
 * the object-to-values mapping. The public queries use the synced flag: workers read unsynced
 * rows, mark them synced after upload, then prune synced rows older than the newest stored fix.
 * One shared instance comes from getInstance.
 */
package braverix.reaxium_access_control.modules.location_services.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsContract.DeviceLocations;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;

import java.util.List;

public class DeviceLocationsDAO extends ReaxiumDAO<DeviceLocation>
{
    /**
     * Lazily created single instance, shared by every caller of getInstance.
     */
    private static DeviceLocationsDAO DAO;

    private DeviceLocationsDAO(Context context)
    {
        super(context);
    }

    @Override
    protected String[] getProjection()
    {
        // Every column read in getTableObjectFromAResultSet must appear here, because
        // Cursor.getColumnIndex returns -1 for a column missing from the projection and the typed
        // getters then fail.
        return new String[] {
                DeviceLocations._ID,
                DeviceLocations.COLUMN_LOCATION_LATITUDE,
                DeviceLocations.COLUMN_LOCATION_LONGITUDE,
                DeviceLocations.COLUMN_LOCATION_ACCURACY,
                DeviceLocations.COLUMN_LOCATION_BEARING,
                DeviceLocations.COLUMN_LOCATION_DATE,
                DeviceLocations.COLUMN_LOCATION_DATE_TIMESTAMP,
                DeviceLocations.COLUMN_LOCATION_ALTITUDE,
                DeviceLocations.COLUMN_LOCATION_SPEED,
                DeviceLocations.COLUMN_LOCATION_DISTANCE,
                DeviceLocations.COLUMN_LOCATION_PROVIDER,
                DeviceLocations.COLUMN_LOCATION_LAG_TIME,
                DeviceLocations.COLUMN_LOCATION_IS_SIMULATED,
                DeviceLocations.COLUMN_LOCATION_SYNCED
        };
    }

    @Override
    protected DeviceLocation getTableObjectFromAResultSet(Cursor resultSet)
    {
        DeviceLocation deviceLocation = new DeviceLocation();
        // Each field is looked up by column name, not position, so the projection's order does not
        // matter.
        deviceLocation.setId(resultSet.getInt(resultSet.getColumnIndex(DeviceLocations._ID)));
        deviceLocation.setLatitude(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_LATITUDE)));
        deviceLocation.setLongitude(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_LONGITUDE)));
        deviceLocation.setAccuracy(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_ACCURACY)));
        deviceLocation.setBearing(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_BEARING)));
        deviceLocation.setDate(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_DATE)));
        // The timestamp is read as a long, matching its INTEGER column and the ordering used by
        // getTheLastDeviceLocationAvailable.
        deviceLocation.setDateTimestamp(resultSet.getLong(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_DATE_TIMESTAMP)));
        deviceLocation.setProvider(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_PROVIDER)));
        deviceLocation.setSpeed(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_SPEED)));
        deviceLocation.setDistanceFromLastLocation(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_DISTANCE)));
        deviceLocation.setAltitude(resultSet.getString(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_ALTITUDE)));
        deviceLocation.setLagTime(resultSet.getInt(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_LAG_TIME)));
        deviceLocation.setIsSimulated(resultSet.getInt(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_IS_SIMULATED)));
        deviceLocation.setIsSynced(resultSet.getInt(resultSet.getColumnIndex(DeviceLocations.COLUMN_LOCATION_SYNCED)));
        return deviceLocation;
    }

    @Override
    protected ContentValues fillADBObject(DeviceLocation deviceLocation)
    {
        // _ID is not put, so on insert the row id comes from the INTEGER PRIMARY KEY, and an
        // update through these values never changes the id.
        ContentValues values = new ContentValues();
        values.put(DeviceLocations.COLUMN_LOCATION_LATITUDE, deviceLocation.getLatitude());
        values.put(DeviceLocations.COLUMN_LOCATION_LONGITUDE, deviceLocation.getLongitude());
        values.put(DeviceLocations.COLUMN_LOCATION_ACCURACY, deviceLocation.getAccuracy());
        values.put(DeviceLocations.COLUMN_LOCATION_BEARING, deviceLocation.getBearing());
        values.put(DeviceLocations.COLUMN_LOCATION_DATE, deviceLocation.getDate());
        values.put(DeviceLocations.COLUMN_LOCATION_DATE_TIMESTAMP, deviceLocation.getDateTimestamp());
        values.put(DeviceLocations.COLUMN_LOCATION_PROVIDER, deviceLocation.getProvider());
        values.put(DeviceLocations.COLUMN_LOCATION_SPEED, deviceLocation.getSpeed());
        values.put(DeviceLocations.COLUMN_LOCATION_DISTANCE, deviceLocation.getDistanceFromLastLocation());
        values.put(DeviceLocations.COLUMN_LOCATION_ALTITUDE, deviceLocation.getAltitude());
        values.put(DeviceLocations.COLUMN_LOCATION_LAG_TIME, deviceLocation.getLagTime());
        values.put(DeviceLocations.COLUMN_LOCATION_IS_SIMULATED, deviceLocation.getIsSimulated());
        values.put(DeviceLocations.COLUMN_LOCATION_SYNCED, deviceLocation.getIsSynced());
        return values;
    }

    @Override
    protected String getTableName()
    {
        return DeviceLocations.TABLE_NAME;
    }

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore the context they pass.
     */
    public static DeviceLocationsDAO getInstance(Context context)
    {
        if(DAO == null)
        {
            DAO = new DeviceLocationsDAO(context);
        }
        return DAO;
    }

    public DeviceLocation getTheLastDeviceLocationAvailable()
    {
        // The order clause sorts rows by capture timestamp, newest first, rather than by insertion
        // id.
        return getLastInsertedByFieldOrder( DeviceLocations.COLUMN_LOCATION_DATE_TIMESTAMP + " desc");
    }

    public long updateDeviceLocationAsSynced(long deviceLocationId)
    {
        ContentValues values = new ContentValues();
        // Only the synced column is set, so an update leaves every other field of the row as it
        // is.
        values.put(DeviceLocations.COLUMN_LOCATION_SYNCED, 1);
        // The id is matched as a string; for example id 42 becomes the selection value "42" on
        // _ID.
        return update(values, new String[]{ BaseColumns._ID}, new String[]{ deviceLocationId + ""});
    }

    public List<DeviceLocation> getLocationsNotSynced()
    {
        // Selects rows whose synced flag equals "0", the value written when a location has not
        // been uploaded yet.
        return getBySelectedColumns(new String[]{ DeviceLocations.COLUMN_LOCATION_SYNCED}, new String[]{ 0 + ""}, null, null, null);
    }

    public List<DeviceLocation> getLocationsSynced()
    {
        // Same query as getLocationsNotSynced, but for the value 1 set by
        // updateDeviceLocationAsSynced.
        return getBySelectedColumns(new String[]{ DeviceLocations.COLUMN_LOCATION_SYNCED}, new String[]{ 1 + ""}, null, null, null);
    }

    public int deleteLocationsSynced()
    {
        int deleted;
        // The newest row sets the cutoff, so pruning always leaves at least that row in the table.
        DeviceLocation deviceLocation = getTheLastDeviceLocationAvailable();
        if(deviceLocation != null){

            Log.i(TAG, "Deleting synced device locations older than "+ deviceLocation.getDate());

            // The second selector carries its own "<" comparison, so only synced rows strictly
            // older are removed. For example, with the newest timestamp 1000, a synced row at 999
            // is deleted, while the row at 1000 and any unsynced row stay.
            deleted =  deleteByColumn(
                    new String[]{ DeviceLocations.COLUMN_LOCATION_SYNCED,  DeviceLocations.COLUMN_LOCATION_DATE_TIMESTAMP + " <",},
                    new String[]{ 1 + "",  deviceLocation.getDateTimestamp() + ""});
        }else{
            // An empty table gives no cutoff, so nothing is deleted and 0 is returned.
            deleted = 0;
        }
        return deleted;
    }

}
