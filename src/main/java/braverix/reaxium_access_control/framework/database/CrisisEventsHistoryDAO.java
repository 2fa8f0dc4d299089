/*
 * Builds a student's crisis history from a combined identification and reunification query stored
 * as an asset SQL file, turning each row into a CrisisEvent. In the other direction, it takes a
 * list of CrisisEvent values for a student, splits it by type into CrisisIdentification and
 * CrisisReunification records, and hands each batch to the matching DAO. A single shared instance
 * holds the database helper and both DAOs, which are fetched once in the constructor.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisEvent;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisIdentification;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisReunification;

import java.util.ArrayList;
import java.util.List;

public class CrisisEventsHistoryDAO {


    public static final String TAG = GGGlobalValues.TRACE_ID;
    /**
     * Filled on the first getInstance call; the constructor is also public, so other instances can
     * still be created directly.
     */
    private static CrisisEventsHistoryDAO crisisEventsHistoryDAO = null;
    private Context context;
    /**
     * Replaced with a fresh readable database on every history query.
     */
    private SQLiteDatabase database;
    private ReaxiumDbHelper dbHelper;
    private CrisisIdentificationDAO crisisIdentificationDAO;
    private CrisisReunificationDAO crisisReunificationDAO;

    public CrisisEventsHistoryDAO(Context context) {
        this.context = context;
        this.dbHelper = ReaxiumDbHelper.getInstance(context);
        this.crisisIdentificationDAO = CrisisIdentificationDAO.getInstance(context);
        this.crisisReunificationDAO = CrisisReunificationDAO.getInstance(context);
    }

    public static CrisisEventsHistoryDAO getInstance(Context context) {
        if (crisisEventsHistoryDAO == null) {
            crisisEventsHistoryDAO = new CrisisEventsHistoryDAO(context);
        }
        return crisisEventsHistoryDAO;
    }


    /**
     * Fill a list of CrisisEvent from a cursor.
     * @param resultSet
     * @return
     */
    private List<CrisisEvent> getCrisisEventsHistoryFromCursor(Cursor resultSet) {
        final List<CrisisEvent> resultList = new ArrayList<>();
        // An empty cursor fails moveToFirst and yields an empty list. The cursor is closed here
        // once it has been read, so the caller's later isClosed check stops a second close.
        if (resultSet != null && resultSet.moveToFirst()) {
            try {
                do {
                    resultList.add(getACrisisEventFromCursor(resultSet));
                } while (resultSet.moveToNext());
            } finally {
                if (!resultSet.isClosed()) {
                    resultSet.close();
                }
            }
        }
        return resultList;
    }


    /**
     * Fill a single CrisisEvent from a CursorResultSet.
     * @param resultSet
     * @return
     */
    private CrisisEvent getACrisisEventFromCursor(Cursor resultSet) {
        final CrisisEvent crisisEvent = new CrisisEvent();
        // The asset query must return columns with these exact names. A NULL in administrator_id
        // or person_id is read back as 0 by getLong.
        crisisEvent.setDateTime(resultSet.getString(resultSet.getColumnIndex("traffic_date")));
        crisisEvent.setType(resultSet.getString(resultSet.getColumnIndex("type")));
        crisisEvent.setAdministratorId(resultSet.getLong(resultSet.getColumnIndex("administrator_id")));
        crisisEvent.setAdministratorFullName(resultSet.getString(resultSet.getColumnIndex("administrator_name")));
        crisisEvent.setStudentId(resultSet.getLong(resultSet.getColumnIndex("person_id")));

        setContactInfoFromCursor(crisisEvent, resultSet);
        setCrisisEventDestinationFromCursor(crisisEvent, resultSet);

        return crisisEvent;
    }


    /**
     * set the CrisisEvent with the contact info populated with all the related data from CursorResultSet.
     * @param crisisEvent
     * @param resultSet
     */
    private void setContactInfoFromCursor(CrisisEvent crisisEvent, Cursor resultSet) {
        final String contactFirstName = resultSet.getString(resultSet.getColumnIndex("contact_first_name"));
        final String contactLastName = resultSet.getString(resultSet.getColumnIndex("contact_last_name"));
        final String contactPhoneNumber = resultSet.getString(resultSet.getColumnIndex("contact_phone_number"));
        // A null part is left out of the full name, so a row without contact names gets an empty
        // name rather than the text "null".
        crisisEvent.setContactFullName(((contactFirstName == null ? "" : contactFirstName) + " " + (contactLastName == null ? "" : contactLastName)).trim());
        crisisEvent.setContactPhoneNumber(contactPhoneNumber);
    }


    /**
     * set the CrisisEvent Destination populated with all the related data from CursorResultSet.
     * @param crisisEvent
     * @param resultSet
     */
    private void setCrisisEventDestinationFromCursor(CrisisEvent crisisEvent, Cursor resultSet) {
        final String destinationName = resultSet.getString(resultSet.getColumnIndex("location_name"));
        // Only the name is kept on the destination, so the event's destination carries no id from
        // this row; a NULL or empty name is replaced by the marker text MISSING_LOCATION.
        crisisEvent.setCrisisDestination(new CrisisDestination(destinationName == null || "".equals(destinationName)? "MISSING_LOCATION": destinationName));
    }



    /**
     * Public method to  get all the Identifications an Reunification History
     * of a student from the given date.
     *
     * @param studentId
     * @param fromDate
     * @return
     */
    public List<CrisisEvent> getCrisisEventsHistoryByStudentId(Long studentId, String fromDate) {

        // The values array fills the query's placeholders in order: student, date, student, date.
        // For student 42 they are "42", fromDate, "42", fromDate.
        String query = GGUtil.getFileContentFromAssetFolder( context, "getCrisisIdentificationAndReunificationHistory.sql");
        final String [] values = new String[]{ studentId + "", fromDate, studentId + "", fromDate };
        Cursor resultSet = null;
        List<CrisisEvent> crisisEvents = new ArrayList<>();

        try {
            database = dbHelper.getReadableDatabase();
            resultSet = database.rawQuery(query, values);
            crisisEvents = getCrisisEventsHistoryFromCursor(resultSet);
        }
        catch (Exception ex) {
            // On any failure the error is logged and the empty list set up above is returned,
            // because crisisEvents is only replaced after the rows are read.
            Log.e(TAG, "", ex);
        }
        finally {
            if (resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
        }
        return crisisEvents;
    }

    public void saveRemoteHistoryForStudent(Long studentId,  List<CrisisEvent> remoteHistory) {

        final List<CrisisIdentification> identifications = new ArrayList<>();
        final List<CrisisReunification> reunifications = new ArrayList<>();


        for (CrisisEvent event : remoteHistory) {
            // Only the exact type strings Identification and Reunification are stored; any other
            // type is skipped. A null type makes the string switch throw.
            switch(event.getType()){
                case "Identification":
                    identifications.add( fillACrisisIdentificationFromAnEvent(studentId, event));
                    break;

                case "Reunification":
                    reunifications.add( fillACrisisReunificationFromAnEvent(studentId, event));
                    break;
            }
        }

        // Each DAO is called once per batch, and only when that batch has entries.
        if(!identifications.isEmpty()){
            crisisIdentificationDAO.saveDownloadedIdentifications(identifications);
        }
        if(!reunifications.isEmpty()){
            crisisReunificationDAO.saveDownloadedReunification(reunifications);
        }
    }


    private CrisisIdentification fillACrisisIdentificationFromAnEvent(Long studentId, CrisisEvent remoteEvent) {
        // Latitude and longitude are stored empty. exported_at is set to the event time, so these
        // rows never carry the unsynced marker that CrisisIdentificationDAO looks for and are not
        // sent again. The reunification id of -1 also keeps them out of
        // flagWithReunificationIdByStudentId, which only updates rows whose reunification id IS
        // NULL.
        return new CrisisIdentification()
                .setTraceId(remoteEvent.getTrace_id())
                .setAdministratorId(remoteEvent.getAdministratorId())
                .setAdministratorName(remoteEvent.getAdministratorFullName())
                .setLatitude("")
                .setLongitude("")
                .setTrafficDate(remoteEvent.getDateTime())
                .setPersonId(studentId)
                .setCrisisDestinationId(remoteEvent.getCrisisDestination().getId())
                .setExportedAt(remoteEvent.getDateTime())
                .setCrisisReunificationId(-1L);
    }

    private CrisisReunification fillACrisisReunificationFromAnEvent(Long studentId, CrisisEvent remoteEvent) {

        // getCrisisDestination() must not be null here, because its id is read directly.
        final CrisisReunification reunification = new CrisisReunification()
                .setTraceId(remoteEvent.getTrace_id())
                .setAdministratorId(remoteEvent.getAdministratorId())
                .setAdministratorName(remoteEvent.getAdministratorFullName())
                .setPersonId(studentId)
                .setLatitude("")
                .setLongitude("")
                .setCrisisDestinationId( remoteEvent.getCrisisDestination().getId() )
                .setTrafficDate(remoteEvent.getDateTime())
                .setExportedAt(remoteEvent.getDateTime());

        // With a contact id, the whole contact name goes into the known contact's first name and
        // the last name stays empty. Without one, the same values go into the unknown-contact
        // fields.
        if(remoteEvent.getContactId() != null){
            reunification.setContactId(remoteEvent.getContactId())
                    .setContactFirstName(remoteEvent.getContactFullName())
                    .setContactLastName("")
                    .setContactPhoneNumber(remoteEvent.getContactPhoneNumber());
        }
        else{
            reunification.setUnknownContactFirstName(remoteEvent.getContactFullName())
                    .setUnknownContactLastName("")
                    .setUnknownContactPhoneNumber(remoteEvent.getContactPhoneNumber());
        }
        return reunification;
    }
}
