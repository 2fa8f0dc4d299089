/*
 * Stores and reads device traffic records in the device_traffic table and tracks which of them
 * have been sent to the cloud. Each record is a user movement tied to a route, stop, trace id,
 * time, bus info and position. Unlike the ReaxiumDAO subclasses, it owns its own helper and
 * SQLiteDatabase field, and each method opens a database from ReaxiumDbHelper and stores it in
 * that shared field before use. The usual flow is insertDeviceTrafficData with registered_in_cloud
 * 0, then getDeviceTrafficOutOFSync to collect unsent rows, then markAsRegisteredInCloudAsBulk to
 * set the flag to 1 for those rows.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.enums.TrafficSituation;
import braverix.reaxium_access_control.framework.database.DeviceTrafficContract.DeviceTrafficTable;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.DeviceTraffic;
import braverix.reaxium_access_control.modules.schoolbus.enums.KindOfTrafficEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DeviceTrafficDAO class responsible to perform the operations regarding the device traffic in the local db
 */
public class DeviceTrafficDAO {

    private static DeviceTrafficDAO deviceTrafficDAO;

    private static final String TAG = GGGlobalValues.TRACE_ID;

    private ReaxiumDbHelper dbHelper;

    /**
     * Each method but one reassigns this before use. markAsRegisteredInCloud reads whatever handle
     * an earlier call left here, so some other method of this class must have run first.
     */
    private SQLiteDatabase database;

    private Context context;

    /**
     * Column list for every query; createDeviceTrafficFromARecordSet finds columns by name, so
     * each column it reads must appear here.
     */
    private String projection[] = {
            DeviceTrafficTable._ID,
            DeviceTrafficTable.COLUMN_NAME_TRACE_ID,
            DeviceTrafficTable.COLUMN_NAME_ROUTE_ID,
            DeviceTrafficTable.COLUMN_NAME_STOP_ID,
            DeviceTrafficTable.COLUMN_NAME_TRAFFIC_TYPE_ID,
            DeviceTrafficTable.COLUMN_NAME_TRAFFIC_DATE_TIME,
            DeviceTrafficTable.COLUMN_NAME_USER_DRIVER_ID,
            DeviceTrafficTable.COLUMN_NAME_BUS_INFO,
            DeviceTrafficTable.COLUMN_NAME_LATITUDE,
            DeviceTrafficTable.COLUMN_NAME_LONGITUDE,
            DeviceTrafficTable.COLUMN_NAME_TRAFFIC_SITUATION,
            DeviceTrafficTable.COLUMN_NAME_TRAFFIC_KIND,
            DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD
    };

    private DeviceTrafficDAO(Context context){
        this.context  = context;
        this.dbHelper = ReaxiumDbHelper.getInstance(context);
    }

    /**
     * The context of the first call is kept for the life of the process; contexts passed in later
     * calls are ignored.
     */
    public static DeviceTrafficDAO getInstance( Context context ){
        if( deviceTrafficDAO == null ){
            deviceTrafficDAO = new DeviceTrafficDAO( context );
        }
        return deviceTrafficDAO;
    }

    public void deleteAllValuesFromDeviceTrafficTable(){
        // A null where clause and null arguments make SQLite delete every row. There is no
        // try/catch, so database errors reach the caller.
        database = dbHelper.getWritableDatabase();
        String table = DeviceTrafficTable.TABLE_NAME;
        String whereClause = null;
        String [] whereParams = null;
        database.delete(table,whereClause,whereParams);
    }

    public String[] getProjection(){
        return projection;
    }

    public DeviceTraffic createDeviceTrafficFromARecordSet(Cursor recordSet){

        DeviceTraffic deviceTraffic = new DeviceTraffic();
        deviceTraffic.setRecordID( recordSet.getInt( recordSet.getColumnIndex( DeviceTrafficTable._ID ) ) );
        deviceTraffic.setTraceId(recordSet.getString(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_TRACE_ID)));
        deviceTraffic.setBusInfo(recordSet.getString(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_BUS_INFO)));
        deviceTraffic.setLatitude(recordSet.getString(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_LATITUDE)));
        deviceTraffic.setLongitude(recordSet.getString(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_LONGITUDE)));
        deviceTraffic.setRouteId( recordSet.getInt( recordSet.getColumnIndex( DeviceTrafficTable.COLUMN_NAME_ROUTE_ID ) ) );
        deviceTraffic.setStopId(recordSet.getInt(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_STOP_ID)));
        deviceTraffic.setTrafficSituationId( recordSet.getInt( recordSet.getColumnIndex( DeviceTrafficTable.COLUMN_NAME_TRAFFIC_SITUATION ) ) );
        deviceTraffic.setUserId( recordSet.getInt( recordSet.getColumnIndex( DeviceTrafficTable.COLUMN_NAME_USER_DRIVER_ID ) ) );
        deviceTraffic.setTrafficTypeId(recordSet.getInt(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_TRAFFIC_TYPE_ID)));
        // traffic_date holds epoch milliseconds, so the stored long goes straight back into a
        // Date; a stored 1000 becomes a Date one second after the epoch.
        deviceTraffic.setTrafficDate(new Date(recordSet.getLong(recordSet.getColumnIndex(DeviceTrafficTable.COLUMN_NAME_TRAFFIC_DATE_TIME))));
        deviceTraffic.setRegisteredInCloud(recordSet.getInt( recordSet.getColumnIndex( DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD ) ));

        return deviceTraffic;
    }

    /**
     * Method that inserts a new traffic or tracking movement of the user
     *
     * @param userId the user driver
     * @param routeId the route id
     * @param traceId the trace id
     * @param date the date of the traffic
     * @return the row id
     */
    public Long insertDeviceTrafficData(Long userId, long trafficTypeId,  long routeId, long stopId,  String traceId, Date date, String busInfo, int inCloudSystem, int kindOfTraffic,int trafficSituation, String latitude, String longitude){
        // Stays null if an exception is caught, including a NullPointerException from a null date.
        // SQLiteDatabase.insert itself reports a failed insert as -1 rather than throwing.
        Long rowid = null;

        try{
            database = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put( DeviceTrafficTable.COLUMN_NAME_TRACE_ID , traceId);
            values.put( DeviceTrafficTable.COLUMN_NAME_ROUTE_ID , routeId);
            values.put( DeviceTrafficTable.COLUMN_NAME_STOP_ID,   stopId);
            values.put( DeviceTrafficTable.COLUMN_NAME_TRAFFIC_TYPE_ID , trafficTypeId);
            // userId is a boxed Long, so a null userId is stored as SQL NULL.
            values.put( DeviceTrafficTable.COLUMN_NAME_USER_DRIVER_ID , userId);
            values.put( DeviceTrafficTable.COLUMN_NAME_BUS_INFO , busInfo);
            // Stored as epoch milliseconds, so ordering by this column sorts rows by time
            // numerically.
            values.put( DeviceTrafficTable.COLUMN_NAME_TRAFFIC_DATE_TIME , date.getTime());
            values.put( DeviceTrafficTable.COLUMN_NAME_LATITUDE , latitude);
            values.put( DeviceTrafficTable.COLUMN_NAME_LONGITUDE , longitude);
            values.put( DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD , inCloudSystem);
            values.put( DeviceTrafficTable.COLUMN_NAME_TRAFFIC_KIND , kindOfTraffic);
            values.put( DeviceTrafficTable.COLUMN_NAME_TRAFFIC_SITUATION , trafficSituation);

            rowid = database.insert( DeviceTrafficTable.TABLE_NAME , null, values );

            Log.v(TAG, "user access inserted successfully, newly inserted row id: " + rowid);

        }catch(Exception e){
            Log.e(TAG, "Error inserting the access action of a user", e);
        }

        return rowid;
    }


    /**
     * Shorthand for a regular, not yet synced record in the normal situation: registered_in_cloud
     * 0, the REGULAR_TRAFFIC kind and the NORMAL situation id.
     */
    public Long insertDeviceTrafficData(Long userId, long trafficTypeId,  long routeId, long stopId,  String traceId, Date date, String busInfo, String latitude, String longitude){
        return  insertDeviceTrafficData(userId, trafficTypeId, routeId, stopId, traceId, date, busInfo, 0, KindOfTrafficEnum.REGULAR_TRAFFIC.getTrafficKind(), TrafficSituation.NORMAL.getId(), latitude, longitude  );
    }


    /**
     * Uses the same defaults as the shorter overload, but lets the caller pick the traffic
     * situation.
     */
    public Long insertDeviceTrafficData(Long userId, long trafficTypeId,  long routeId, long stopId,  String traceId, Date date, String busInfo, String latitude, String longitude, int trafficSituation){
        return  insertDeviceTrafficData(userId, trafficTypeId, routeId, stopId, traceId, date, busInfo, 0, KindOfTrafficEnum.REGULAR_TRAFFIC.getTrafficKind(), trafficSituation, latitude, longitude  );
    }


    /**
     * Returns the alarm-kind rows of one trace id, newest first by traffic_date. No match gives an
     * empty list; on an exception the error is logged and the rows read before it are returned.
     */
    public List<DeviceTraffic> getAlarmsFired(String traceId){

        List<DeviceTraffic> deviceTrafficRecords = new ArrayList<DeviceTraffic>();


        Cursor resultSet = null;

        try{
            database = dbHelper.getReadableDatabase();

            String whereClause     = DeviceTrafficTable.COLUMN_NAME_TRAFFIC_KIND + "=? AND " + DeviceTrafficTable.COLUMN_NAME_TRACE_ID +"=?";
            // Both values are bound as text; appending "" turns the integer kind into its string
            // form.
            String  [] whereParams = {KindOfTrafficEnum.ALARM_TRAFFIC.getTrafficKind() +"", traceId};
            String orderBy         = DeviceTrafficTable.COLUMN_NAME_TRAFFIC_DATE_TIME + " DESC";

            resultSet = database.query(
                    DeviceTrafficTable.TABLE_NAME,
                    getProjection(),
                    whereClause,
                    whereParams,
                    null,
                    null,
                    orderBy,
                    null
            );

            if( resultSet.moveToFirst() ){

                deviceTrafficRecords = new ArrayList<DeviceTraffic>();

                // Each pass reads the current row before calling moveToNext. The first row reached
                // by moveToFirst is therefore included, and the loop stops once the cursor passes
                // the last row.
                while( !resultSet.isAfterLast() ){
                    DeviceTraffic deviceTraffic =  createDeviceTrafficFromARecordSet( resultSet );
                    deviceTrafficRecords.add(deviceTraffic);
                    resultSet.moveToNext();
                }
            }

        }catch(Exception e){
            Log.e(TAG, "", e);
        }finally {
            closeAResultSet(resultSet);
        }

        return deviceTrafficRecords;
    }

    /**
     * Method to get the device traffic records wich are out of sync or that they
     * need to be sended to the system
     *
     * @return the list of records
     */
    public List<DeviceTraffic> getDeviceTrafficOutOFSync(){

        List<DeviceTraffic> deviceTrafficRecords = new ArrayList<DeviceTraffic>();


        Cursor resultSet = null;

        try{
            database = dbHelper.getReadableDatabase();

            String whereClause     = DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD + "=?";
            // Rows with registered_in_cloud 0 are the ones not yet sent. The bound text "0" still
            // matches the INTEGER column because SQLite applies the column's affinity in the
            // comparison.
            String  [] whereParams = {"0"};
            String orderBy         = DeviceTrafficTable.COLUMN_NAME_TRAFFIC_DATE_TIME + " DESC";

            resultSet = database.query(
                    DeviceTrafficTable.TABLE_NAME,
                    getProjection(),
                    whereClause,
                    whereParams,
                    null,
                    null,
                    orderBy,
                    null
            );

            if( resultSet.moveToFirst() ){

                deviceTrafficRecords = new ArrayList<DeviceTraffic>();

                while( !resultSet.isAfterLast() ){
                    DeviceTraffic deviceTraffic =  createDeviceTrafficFromARecordSet( resultSet );
                    deviceTrafficRecords.add(deviceTraffic);
                    resultSet.moveToNext();
                }
            }

        }catch(Exception e){
            Log.e(TAG, "", e);
        }finally {
            closeAResultSet(resultSet);
        }

        return deviceTrafficRecords;
    }


    /**
     * Sets registered_in_cloud to 1 for each listed record inside one transaction and returns the
     * total number of rows changed. A null or empty list returns 0 without touching the database.
     * Because _id is the primary key, each entry changes at most one row, so three entries of
     * which one no longer exists return 2.
     */
    public Integer markAsRegisteredInCloudAsBulk ( List<DeviceTraffic> deviceTrafficList){
        Integer response = 0;

        if (deviceTrafficList != null && deviceTrafficList.isEmpty() == false){
            try{
                database = dbHelper.getWritableDatabase();

                database.beginTransaction();
                // One ContentValues is reused for every update, since only the where argument
                // differs between entries.
                ContentValues values = new ContentValues();
                values.put( DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD , 1 );
                String selection = DeviceTrafficTable._ID + "=?";
                for( DeviceTraffic entry : deviceTrafficList  ){
                    String [] selectionArgs = {  ""+entry.getRecordID() };

                    int rowsUpdated = database.update(
                            DeviceTrafficTable.TABLE_NAME,
                            values,
                            selection,
                            selectionArgs);

                    response += rowsUpdated;
                }

                // Reached only if every update ran without an exception; without this call,
                // endTransaction rolls all the updates back.
                database.setTransactionSuccessful();

                Log.v(TAG, "all device traffic records were updated successfully,  number of rows affected: " + response);

            }catch(Exception e){
                Log.e(TAG, "Error inserting the device traffic action of a user", e);
                // the transaction is rolled back, so nothing was updated
                response = 0;
            }finally {
                // Guarded so that a failure to end the transaction, for example when
                // getWritableDatabase threw before beginTransaction ran, is only logged and the
                // count is still returned.
                try{
                    database.endTransaction();
                }catch (Exception e2){
                    Log.e(TAG,"Error", e2);
                }
            }
        }
        return response;
    }

    /**
     * Sets registered_in_cloud to 1 for one record and returns the number of rows changed, 0 or 1,
     * outside of any transaction.
     */
    public int markAsRegisteredInCloud(long deviceTrafficId){

        ContentValues values = new ContentValues();
        values.put( DeviceTrafficTable.COLUMN_NAME_REGISTERED_IN_CLOUD , 1 );

        String selection = DeviceTrafficTable._ID + "=?";
        String [] selectionArgs = {  ""+deviceTrafficId };

        return database.update(
                DeviceTrafficTable.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }


    /**
     * Method to close a provided result set
     *
     * @param resultSet the resut set to close
     */
    public void closeAResultSet(Cursor resultSet){
        // Null-safe and skips cursors that are already closed, so it can run in a finally block
        // whether or not the query succeeded.
        if( resultSet != null && !resultSet.isClosed() ){
            resultSet.close();
        }
    }
}
