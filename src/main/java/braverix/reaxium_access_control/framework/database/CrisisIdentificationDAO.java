/*
 * Reads and writes crisis_identification rows through the ReaxiumDAO base, and also runs the sync
 * work for them. A row whose exported_at holds the marker "0000-00-00 00:00:00" counts as not yet
 * exported. getOutOfSyncCrisisIdentification groups such rows, through an asset SQL query, into
 * IdentificationProcess values, each with a destination looked up by id and a list of persons.
 * After an export, updateAllNotExportedByTraceId or flagAllIdentificationsAsExported replaces the
 * marker with the current time. flagWithReunificationIdByStudentId links a student's unlinked
 * identifications to a reunification.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.CrisisIdentificationContract.Identification;
import braverix.reaxium_access_control.framework.database.CrisisIdentificationContract.IdentificationProcessContract;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisIdentification;
import braverix.reaxium_access_control.modules.crixis_module.model.IdentificationProcess;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database Access object functions.
 */
public class CrisisIdentificationDAO extends ReaxiumDAO<CrisisIdentification> {


    private static CrisisIdentificationDAO crisisIdentificationDAO;
    /**
     * Static, yet reassigned every time a CrisisIdentificationDAO is constructed; this instance is
     * separate from CrisisDestinationDAO's shared one.
     */
    private static CrisisDestinationDAO crisisDestinationDAO;

    private Context context;
    private ReaxiumDbHelper dbHelper;
    /**
     * Replaced on each direct query or update made through dbHelper.
     */
    private SQLiteDatabase database;

    /**
     * crisis_id, person_status_id and person_status_name are written but not listed here, so rows
     * read back do not carry them.
     */
    private final String[] projection = {
            Identification.COLUMN_CRISIS_IDENTIFICATION_ID,
            "trace_id",
            "longitude",
            "latitude",
            "administrator_id",
            "administrator_name",
            "traffic_date",
            "person_id",
            "crisis_destination_id",
            "exported_at",
            Identification.COLUMN_CRISIS_REUNIFICATION_ID
    };

    public CrisisIdentificationDAO(Context context) {
        super(context);
        this.context = context;
        this.dbHelper = ReaxiumDbHelper.getInstance(context);
        crisisDestinationDAO = new CrisisDestinationDAO(context);
    }


    public static CrisisIdentificationDAO getInstance(Context context) {
        if (crisisIdentificationDAO == null) {
            crisisIdentificationDAO = new CrisisIdentificationDAO(context);
        }
        return crisisIdentificationDAO;
    }


    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected CrisisIdentification getTableObjectFromAResultSet(Cursor resultSet) {
        final CrisisIdentification identification = new CrisisIdentification();
        identification.setId(resultSet.getLong(resultSet.getColumnIndex(Identification.COLUMN_CRISIS_IDENTIFICATION_ID)));
        identification.setTraceId(resultSet.getString(resultSet.getColumnIndex("trace_id")));
        identification.setAdministratorId(resultSet.getLong(resultSet.getColumnIndex("administrator_id")));
        identification.setAdministratorName(resultSet.getString(resultSet.getColumnIndex("administrator_name")));
        identification.setLatitude(resultSet.getString(resultSet.getColumnIndex("latitude")));
        identification.setLongitude(resultSet.getString(resultSet.getColumnIndex("longitude")));
        identification.setTrafficDate(resultSet.getString(resultSet.getColumnIndex("traffic_date")));
        identification.setPersonId(resultSet.getLong(resultSet.getColumnIndex("person_id")));
        identification.setCrisisDestinationId(resultSet.getInt(resultSet.getColumnIndex("crisis_destination_id")));
        identification.setExportedAt(resultSet.getString(resultSet.getColumnIndex("exported_at")));
        // A NULL reunification id is read back as 0, so an unlinked row and a row stored with 0
        // look the same.
        identification.setCrisisReunificationId(resultSet.getLong(resultSet.getColumnIndex(Identification.COLUMN_CRISIS_REUNIFICATION_ID)));
        return identification;
    }

    @Override
    protected ContentValues fillADBObject(CrisisIdentification object) {
        // The primary key is not written, so SQLite assigns it on insert.
        final ContentValues objectDB = new ContentValues();
        objectDB.put("trace_id", object.getTraceId());
        objectDB.put("administrator_id", object.getAdministratorId());
        objectDB.put("administrator_name", object.getAdministratorName());
        objectDB.put("latitude", object.getLatitude());
        objectDB.put("longitude", object.getLongitude());
        objectDB.put("traffic_date", object.getTrafficDate());
        objectDB.put("person_id", object.getPersonId());
        objectDB.put(Identification.COLUMN_CRISIS_ID, object.getCrisisId());
        objectDB.put("crisis_destination_id", object.getCrisisDestinationId());
        objectDB.put("exported_at", object.getExportedAt());
        objectDB.put(Identification.COLUMN_CRISIS_REUNIFICATION_ID, object.getCrisisReunificationId());
        objectDB.put("person_status_id", object.getPersonStatusId() );
        objectDB.put("person_status_name", object.getPersonStatusName() );
        return objectDB;
    }

    /**
     * Example: crisis_destination "3" and students "12,15" give destination 3 and two persons with
     * ids "12" and "15". Parts are not trimmed, so "12, 15" gives " 15". A non-numeric destination
     * throws during parsing, and an unknown one leaves the destination null.
     */
    public IdentificationProcess fillAnIdentificationProcessFromCursor(Cursor cursor){

        final IdentificationProcess identificationProcess = new IdentificationProcess();
        identificationProcess.setTrace_id(cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_TRACE_ID)));
        identificationProcess.setAdmin_id(cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_ADMIN_ID)));
        identificationProcess.setLongitude(cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_LONGITUDE)));
        identificationProcess.setLatitude(cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_LATITUDE)));
        identificationProcess.setTraffic_date(cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_TRAFFIC_DATE)));
        identificationProcess.setCrisis_destination(
                crisisDestinationDAO.getCrisisDestinationById( Integer.parseInt(cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_CRISIS_DESTINATION)))
                ));
        final String [] studentsArray = cursor.getString(cursor.getColumnIndex(IdentificationProcessContract.FIELD_STUDENTS)).split(",");
        final List<Person> persons = new ArrayList<>();
        for(String  member: studentsArray){
            Person person =  new Person();
            person.setPersonId(member);
            persons.add(person);
        }
        identificationProcess.setPersons(persons);
        return identificationProcess;
    }



    /**
     * Update the exported_at field with the current date for the given trace id.
     *
     * @param traceId
     * @return 1 || 0 for success/fail
     */
    public int updateAllNotExportedByTraceId(String traceId) {
        ContentValues initialValues = new ContentValues();
        // Every row with this trace id gets the same export time, whatever its current value.
        initialValues.put("exported_at", DateUtil.formatToSync(new Date()));
        String[] columns = {"trace_id"};
        String[] values = {traceId};
        final long rowsAffected = update(initialValues, columns, values);
        // Only a negative count is treated as a failure, so a trace id that matches no rows still
        // returns 1.
        if (rowsAffected < 0) {
            Log.e(TAG, "Error updating the exportedAt column for Identification with TraceID -> " + traceId);
            return 0;
        }
        return 1;
    }


    /**
     * Update the person status for the given trace id and person.
     * @param traceId
     * @param personId
     * @param personStatusId
     * @param personStatusName
     * @return 1 || 0 for success/fail
     */
    public int updateAllPersonStatusByTraceId(String traceId, String  personId, int personStatusId, String personStatusName ) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("person_status_id", personStatusId );
        initialValues.put("person_status_name", personStatusName );
        // Both the trace id and the person id must match, so only one person's rows within the
        // trace are changed.
        String[] columns = { "trace_id",  "person_id"};
        String[] values = {traceId ,  personId};
        final long rowsAffected = update(initialValues, columns, values);
        if (rowsAffected < 0) {
            Log.e(TAG, "Error updating the exportedAt column for Identification with TraceID -> " + traceId);
            return 0;
        }
        return 1;
    }


    public void flagWithReunificationIdByStudentId(Long studentId ,Long reunificationId) {
        ContentValues initialValues = new ContentValues();
        // The column entry folds an IS NULL test on the reunification id in beside the person_id
        // match. Only this student's identifications that are not yet linked get the id; rows
        // already linked, or stored with -1, are left unchanged.
        String[] columns = {Identification.COLUMN_CRISIS_REUNIFICATION_ID + " IS NULL "+" and " + "person_id"};
        String[] values = {studentId + ""};
        initialValues.put(Identification.COLUMN_CRISIS_REUNIFICATION_ID, reunificationId);
        update(initialValues, columns, values);
    }


    public void flagAllIdentificationsAsExported() {

        try {
            database = dbHelper.getWritableDatabase();
            // If the update throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the change back.
            database.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put("exported_at", DateUtil.formatToSync(new Date()));
            String filter = "exported_at" + "=?";
            // Only rows still holding the unsynced marker are stamped; rows already exported keep
            // their time.
            String[] arguments = {"0000-00-00 00:00:00"};
            database.update( Identification.TABLE_NAME, initialValues, filter, arguments );
            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.e(TAG, "Error: Updating Out of sync Crisis Identifications", e);
        }
        finally {
            database.endTransaction();
        }
    }



    public List<IdentificationProcess> getOutOfSyncCrisisIdentification(){
        Cursor cursor = null;

        List<IdentificationProcess> identificationProcesses = new ArrayList<>();
        String query = GGUtil.getFileContentFromAssetFolder( context, "getCrisisIdentificationsProcessOutOfSync.sql");
        // The same unsynced marker that the export methods replace.
        String[] values = {"0000-00-00 00:00:00"};

        try{
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(query, values);
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    identificationProcesses.add(fillAnIdentificationProcessFromCursor(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            // A failure part way through is logged, and the processes built before it are still
            // returned.
            Log.e(TAG, "", ex);
        }
        finally{
            closeTheResultSet(cursor);
        }

        return identificationProcesses;
    }

    /**
     * Save All the new Identification Process that has to be synced with the Remote Service
     * @param newIdentificationProcess
     * @return
     */
    public int saveCrisisIdentificationProcess(List<CrisisIdentification> newIdentificationProcess) {
        // Rows that repeat an existing trace_id and person_id pair are skipped rather than failing
        // the batch, as the table's unique constraint and CONFLICT_IGNORE require.
        return insertManyWithConflict( newIdentificationProcess, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Save All the new Identification downloaded from the server to Sync
     * @param downloadedFromServer
     */
    public void saveDownloadedIdentifications(List<CrisisIdentification> downloadedFromServer) {
        // Downloaded rows that already exist locally under the same trace and person are ignored,
        // so the local copy is kept.
        insertManyWithConflict( downloadedFromServer, SQLiteDatabase.CONFLICT_IGNORE);
    }


    @Override
    protected String getTableName() {
        return Identification.TABLE_NAME;
    }


}
