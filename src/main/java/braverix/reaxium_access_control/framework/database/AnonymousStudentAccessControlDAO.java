package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.AnonymousAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is responsable to create, update, delete and select all anonymous access records
 * information from the local database.
 */
public class AnonymousStudentAccessControlDAO {

    /**
     * Lazily created single instance shared by every caller of getInstance.
     */
    private static AnonymousStudentAccessControlDAO anonymousAcconnControlDAO;

    private static final String TAG = GGGlobalValues.TRACE_ID;

    // Database fields
    private SQLiteDatabase database;

    private Context context;

    private ReaxiumDbHelper dbHelper;

    private String[] anonymousStudentAccessProjection = {
            "_id",
            "access_date",
            "bus_info",
            "device_id",
            "rfid_number",
            "access_type",
            "latitude",
            "longitude",
            "route_id",
            "stop_id",
            "registered_in_cloud",
            "trace_id"
    };


    private AnonymousStudentAccessControlDAO(Context context){

        this.context = context;
        this.dbHelper = ReaxiumDbHelper.getInstance(this.context);
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static AnonymousStudentAccessControlDAO getInstance(Context context){
        if(anonymousAcconnControlDAO == null){
            anonymousAcconnControlDAO = new AnonymousStudentAccessControlDAO(context);
        }
        return anonymousAcconnControlDAO;
    }

    /**
     * Returns the shared array itself, so a caller that changes an element changes the columns of
     * every later query here.
     */
    public String[] getAnonymusStudentAccessProjection(){
        return anonymousStudentAccessProjection;
    }

    /**
     * Reads the row the cursor is on. The cursor must contain every column named below, as
     * getAnonymusStudentAccessProjection provides.
     */
    public AnonymousAccess createAnAnonymousAccess(Cursor resultSet){

        AnonymousAccess anonymousAccess = new AnonymousAccess();

        // access_date holds epoch milliseconds, as written by insertAnAnonymousStudentAccess.
        anonymousAccess.setAccessDate(new Date(resultSet.getLong(resultSet.getColumnIndex("access_date"))));
        anonymousAccess.setBusInfo(resultSet.getString(resultSet.getColumnIndex("bus_info")));
        anonymousAccess.setDeviceId(resultSet.getInt(resultSet.getColumnIndex("device_id")));
        anonymousAccess.setRouteId(resultSet.getInt(resultSet.getColumnIndex("route_id")));
        anonymousAccess.setLatitude(resultSet.getString(resultSet.getColumnIndex("latitude")));
        anonymousAccess.setLongitude(resultSet.getString(resultSet.getColumnIndex("longitude")));
        anonymousAccess.setRifd(resultSet.getString(resultSet.getColumnIndex("rfid_number")));
        anonymousAccess.setStopId(resultSet.getInt(resultSet.getColumnIndex("stop_id")));
        anonymousAccess.setAccessType(resultSet.getInt(resultSet.getColumnIndex("access_type")));
        anonymousAccess.setTraceId(resultSet.getString(resultSet.getColumnIndex("trace_id")));
        // Must run after setTraceId. Row 7 with trace id "abc" gives the id "7_abc".
        anonymousAccess.setId(resultSet.getInt(resultSet.getColumnIndex("_id")) + "_" + anonymousAccess.getTraceId());
        anonymousAccess.setRegisteredInCloud(resultSet.getInt(resultSet.getColumnIndex("registered_in_cloud")));

        return anonymousAccess;
    }

    /**
     * Close a result set, if the resultSet is not already closed
     * @param resultSet
     */
    public void closeAResultSet(Cursor resultSet){

        // Null or already closed cursors are skipped, so finally blocks can call this even when
        // the query threw.
        if(resultSet != null && !resultSet.isClosed()){
            resultSet.close();
        }
    }


    /**
     * A useful method to delete all anonymous access records from the database
     */
    public void deleteAllValuesFromAnonymousStudentAccessControlTable(){

        // Open the database
        this.database = this.dbHelper.getWritableDatabase();
        // A null where clause removes every row of the table.
        this.database.delete("anonymous_access_control", null, null);
    }




    /**
     * Mark an anonymous access like registered in cloud
     *
     * @param outOfSyncList list of record to mark like registered in cloud
     * @return Integer with the number of rows were updated, 0 if the update failed
     */
    public Integer markAsRegisteredInCloudAsBulk(List<AnonymousAccess> outOfSyncList){

        // Stays 0 for a null or empty list, and is reset to 0 if any update throws.
        Integer rowsUpdated = 0;
        String table = "anonymous_access_control";
        String where = "_id=?";

        if(outOfSyncList != null && !outOfSyncList.isEmpty()){

            int affectedRows;

            try {

                this.database = this.dbHelper.getWritableDatabase();

                // All updates commit together; an exception before setTransactionSuccessful rolls
                // every one back.
                this.database.beginTransaction();

                // mark as registered in cloud
                ContentValues contentValues = new ContentValues();
                contentValues.put("registered_in_cloud", 1);

                for(AnonymousAccess anonymousAccess : outOfSyncList){

                    // constructing the where clause
                    // Matches on getRecordID, not on the composite "_id_traceId" string built in
                    // createAnAnonymousAccess.
                    String[] whereArgs = {anonymousAccess.getRecordID() + ""};

                    affectedRows = this.database.update(table, contentValues, where, whereArgs);

                    rowsUpdated += affectedRows;
                }

                // Without this call, endTransaction rolls back the updates.
                this.database.setTransactionSuccessful();

                Log.i(TAG, "all annonymous access records were updated successfully,  number of rows affected: " + rowsUpdated);

            }catch (Exception ex){

                Log.e(TAG, "Error inserting the annonymous access action of a user", ex);
                rowsUpdated = 0;
                this.database.endTransaction();
            }
            finally{
                // endTransaction also runs here when the catch block has already called it; any
                // exception from it is only logged.
                try {
                    this.database.endTransaction();
                }catch (Exception ex){
                    Log.e(TAG, "Error", ex);
                }
            }
        }

        return rowsUpdated;
    }



    /**
     * Insert a new Anonymous access in database
     *
     * @param anonymousAccess An anonymous access to register in local database
     * @return Int with the number of records stored with the same trace id
     */
    public int insertAnAnonymousStudentAccess(AnonymousAccess anonymousAccess){

        // Returned as 0 when anything in the block throws.
        int count = 0;

        try {
            this.database = this.dbHelper.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            // Set values for each column
            long millis = anonymousAccess.getAccessDate().getTime();
            contentValues.put("access_date", millis);
            contentValues.put("bus_info", anonymousAccess.getBusInfo());
            contentValues.put("route_id", anonymousAccess.getRouteId());
            contentValues.put("stop_id", anonymousAccess.getStopId());
            contentValues.put("rfid_number", anonymousAccess.getRifd());
            contentValues.put("access_type", anonymousAccess.getAccessType());
            contentValues.put("latitude", anonymousAccess.getLatitude());
            contentValues.put("longitude", anonymousAccess.getLongitude());
            contentValues.put("trace_id", anonymousAccess.getTraceId());
            // New rows start at 0, which is the value getAnonymousAccessOutOfSync selects and
            // markAsRegisteredInCloudAsBulk changes to 1.
            contentValues.put("registered_in_cloud", 0); // the register it is not registered in cloud
            contentValues.put("device_id", anonymousAccess.getDeviceId());

            // insert reports failure by returning -1 rather than throwing, so the count below is
            // still taken.
            this.database.insert("anonymous_access_control", null, contentValues);

            // The count includes the row just inserted: two earlier rows with the same trace id
            // give 3.
            count = getAnonymousCountByTraceId(anonymousAccess.getTraceId());

        }catch (Exception ex){
            Log.e(TAG, "Error inserting the access action of a user", ex);

        }

        return count;

    }




    /**
     * Initialize and return the count of anonymous records with a specific traceID
     *
     * @param traceId Trace id of an anonymous action with RFIDs on the device, those access must be in the same id
     * @return The number of records on the local database
     */
    public int getAnonymousCountByTraceId(String traceId){

        // Stays 0 when the query throws.
        int count = 0;
        Cursor resultSet = null;
        try {
            this.database = this.dbHelper.getReadableDatabase();

            String table = "anonymous_access_control";

            String[] tableColumns = {"trace_id"};

            String whereClause = "trace_id=?";
            String[] whereArgs = {traceId};

            String groupBy = null;
            String having = null;
            String orderBy = null;

            resultSet = this.database.query(
                    table,
                    tableColumns,
                    whereClause,
                    whereArgs,
                    groupBy,
                    having,
                    orderBy
            );

            // Only the row count is used, which is why a single column is selected.
            count = resultSet.getCount(); // get the query count

        } catch (Exception ex) {

            Log.e(TAG, "", ex);

        } finally {

            this.closeAResultSet(resultSet);
        }

        return count;
    }



    /**
     * Return the last anonymous student Access By TraceId and Rfid in the last date, if there is not anonymous access then return null
     *
     * @param traceId Trace id of an anonymous action with RFIDs on the device, those access must be in the same id
     * @param rfid Rfid number to filter a list of anonymous Access
     * @return The last anonymous access, or null if there is none
     */
    public AnonymousAccess getLastAnonymousAccessByTraceIdAndRFID(String traceId, String rfid){

        AnonymousAccess anonymousAccess = null;

        List<AnonymousAccess> anonymousAccessList = null;

        Cursor resultSet = null;

        try {
            this.database = this.dbHelper.getReadableDatabase();

            String table = "anonymous_access_control";

            String[] tableColumns = this.getAnonymusStudentAccessProjection();

            String whereClause = "trace_id=? AND rfid_number=?";
            String[] whereArgs = {traceId, rfid};

            String groupBy = null;
            String having = null;
            // Newest first, so the first row read is the latest access.
            String orderBy =  "access_date DESC";
            String limit = null;

            resultSet = this.database.query(
                    table,
                    tableColumns,
                    whereClause,
                    whereArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );

            if( resultSet.moveToFirst() ) {

                anonymousAccessList = new ArrayList<>();

                while (!resultSet.isAfterLast()) {

                    anonymousAccess = createAnAnonymousAccess(resultSet);
                    anonymousAccessList.add(anonymousAccess);

                    resultSet.moveToNext();
                }
            }

        } catch (Exception ex) {

            Log.e(TAG, "", ex);

        } finally {

            this.closeAResultSet(resultSet);
        }

        // With no matching rows, or an exception before the first row, anonymousAccess is still
        // null.
        return anonymousAccessList != null && !anonymousAccessList.isEmpty() ? anonymousAccessList.get(0) : anonymousAccess;

    }


    public List<AnonymousAccess> getAnonymousAccess(){

        // Never null: an empty list is returned when there are no rows or the query fails.
        List<AnonymousAccess> anonymousAccessList = new ArrayList<>();
        AnonymousAccess anonymousAccess;
        Cursor resultSet = null;

        try {
            this.database = this.dbHelper.getReadableDatabase();

            String table = "anonymous_access_control";

            String[] tableColumns = this.getAnonymusStudentAccessProjection();

            String whereClause = null;
            String[] whereArgs = null;

            String groupBy = null;
            String having = null;
            String orderBy =  "access_date DESC";
            String limit = null;

            resultSet = this.database.query(
                    table,
                    tableColumns,
                    whereClause,
                    whereArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );

            // Rows read before an exception stay in the returned list.
            if( resultSet.moveToFirst() ) {

                anonymousAccessList = new ArrayList<>();

                while (!resultSet.isAfterLast()) {

                    anonymousAccess = createAnAnonymousAccess(resultSet);
                    anonymousAccessList.add(anonymousAccess);

                    resultSet.moveToNext();
                }
            }

        } catch (Exception ex) {

            Log.e(TAG, "", ex);

        } finally {

            this.closeAResultSet(resultSet);
        }

        return anonymousAccessList;

    }



    public List<AnonymousAccess> getAnonymousAccessOutOfSync(){

        // Never null: an empty list is returned when every row is synced or the query fails.
        List<AnonymousAccess> anonymousAccessList = new ArrayList<>();
        AnonymousAccess anonymousAccess;
        Cursor resultSet = null;

        try {
            this.database = this.dbHelper.getReadableDatabase();

            String table = "anonymous_access_control";

            String[] tableColumns = this.getAnonymusStudentAccessProjection();

            String whereClause = "registered_in_cloud=?";
            // Selects rows still marked 0, the value every insert sets.
            String[] whereArgs = {"0"};

            String groupBy = null;
            String having = null;
            String orderBy =  "access_date DESC";
            String limit = null;

            resultSet = this.database.query(
                    table,
                    tableColumns,
                    whereClause,
                    whereArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );

            if( resultSet.moveToFirst() ) {

                anonymousAccessList = new ArrayList<>();

                while (!resultSet.isAfterLast()) {

                    anonymousAccess = createAnAnonymousAccess(resultSet);
                    anonymousAccessList.add(anonymousAccess);

                    resultSet.moveToNext();
                }
            }

        } catch (Exception ex) {

            Log.e(TAG, "", ex);

        } finally {

            this.closeAResultSet(resultSet);
        }

        return anonymousAccessList;

    }


}
