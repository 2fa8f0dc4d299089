/*
 * Keeps the device's bus assignment in the local device table through the ReaxiumDAO base,
 * supplying its projection, row mappers and table name. getDeviceInformation treats the last entry
 * of the list from getAll as the current device. getBusNumber and createOrUpdateDeviceInformation
 * both build on it; the latter either updates that entry's bus number or inserts a first row.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.model.Device;

import java.util.List;

public class DeviceDAO  extends ReaxiumDAO<Device> {

    private static DeviceDAO DAO;

    private final String [] projection = {
            DeviceContract.DeviceTable._ID,
            DeviceContract.DeviceTable.COLUMN_BUS_NUMBER,
            DeviceContract.DeviceTable.COLUMN_BUS_ID
    };

    protected DeviceDAO(Context context) {
        super(context);
    }

    public static DeviceDAO getInstance( Context context ){
        if(DAO == null){
            DAO = new DeviceDAO(context);
        }
        return DAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Device getTableObjectFromAResultSet(Cursor resultSet) {

        // Only the bus number and bus id are copied. bus_id is declared INTEGER but is read as a
        // string, which SQLite returns as the number's text form.
        Device device = new Device();
        device.setBusNumber( resultSet.getString( resultSet.getColumnIndex( DeviceContract.DeviceTable.COLUMN_BUS_NUMBER ))  );
        device.setBusId(resultSet.getString(resultSet.getColumnIndex(DeviceContract.DeviceTable.COLUMN_BUS_ID)));
        return device;
    }

    @Override
    protected ContentValues fillADBObject(Device object) {
        ContentValues values = new ContentValues();

        values.put(DeviceContract.DeviceTable.COLUMN_BUS_NUMBER , object.getBusNumber());
        values.put(DeviceContract.DeviceTable.COLUMN_BUS_ID , object.getBusId());

        return values;
    }

    /**
     * Method to get the current's device information
     *
     * @return The Device object
     */
    public Device getDeviceInformation(){

        String orderBy = DeviceContract.DeviceTable.COLUMN_BUS_NUMBER;

        List<Device> list = getAll(orderBy);

        // A null or empty list gives null. If getAll sorts by the text column bus_number, "9"
        // sorts after "12", so the "9" row would be returned.
        return (list != null && list.isEmpty() == false)   ? list.get( list.size() -1 ) : null;
    }

    public String getBusNumber(){
        // Fallback text returned when no device row exists.
        String busNumber = "No assigned Bus";

        Device device = getDeviceInformation();
        if(device != null){
            busNumber = device.getBusNumber();
        }
        return busNumber;
    }


    public void createOrUpdateDeviceInformation(String busNumber){
        Device device = getDeviceInformation();
        if( device != null ){
            ContentValues values = new ContentValues();
            values.put( DeviceContract.DeviceTable.COLUMN_BUS_NUMBER , busNumber);
            // Rows are matched by the old bus number, so every row holding that value receives the
            // new one.
            String [] whereClauseColumns = { DeviceContract.DeviceTable.COLUMN_BUS_NUMBER };
            String [] whereClauseParams  = { device.getBusNumber() };

            update(values, whereClauseColumns, whereClauseParams);
        }
        else{
            //New entry
            Device newDevice = new Device();
            // Only the bus number is set, so the new row gets no bus id from here.
            newDevice.setBusNumber(busNumber);

            insertOne( newDevice );
        }
    }

    @Override
    protected String getTableName() {
        return DeviceContract.DeviceTable.TABLE_NAME;
    }
}
