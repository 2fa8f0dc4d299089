/*
 * Stores and reads reunification records in the crisis_reunification table, turning cursor rows
 * into CrisisReunification objects and back through the overridden ReaxiumDAO hooks, alongside
 * that base class's update, query and insert helpers. A record counts as not yet exported while
 * its exported_at column holds the placeholder "0000-00-00 00:00:00". The out-of-sync queries
 * select by that value, and the two flagging methods overwrite it with the current time, so
 * records have to be read for export before they are flagged. Export payloads are
 * ReunificationProcess objects, with the destination fetched from CrisisDestinationDAO. The
 * identification queries run SQL loaded from asset files and map each row to a
 * PersonToReunification carrying at most one contact.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.ReunificationProcess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrisisReunificationDAO extends ReaxiumDAO<CrisisReunification> {

    private ReaxiumDbHelper dbHelper;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Static but assigned in the public constructor, so every newly built instance replaces the
     * helper DAOs that all instances then share.
     */
    private static CrisisReunificationDAO crisisReunificationDAO;
    private static CrisisDestinationDAO crisisDestinationDAO;
    private static CrisisIdentificationDAO crisisIdentificationDAO;
    private static ReaxiumUsersDAO reaxiumUsersDAO;

    /**
     * Columns selected by base-class queries on this table and by getPersonToReunification; the
     * row mapper looks each column up by name, so their order here does not affect mapping.
     */
    private final String[] projection = {
            "crisis_reunification_id",
            "trace_id",
            "administrator_id",
            "administrator_name",
            "person_id",
            "department_id",
            "department_name",
            "contact_id",
            "contact_first_name",
            "contact_last_name",
            "contact_phone_number",
            "crisis_destination_id",
            "crisis_id",
            "latitude",
            "longitude",
            "traffic_date",
            "unknown_contact_first_name",
            "unknown_contact_last_name",
            "unknown_contact_phone_number",
            "exported_at"

    };

    /**
     * Each call creates a fresh CrisisDestinationDAO and CrisisIdentificationDAO and overwrites
     * the static helper fields, even when a singleton already exists.
     */
    public CrisisReunificationDAO (Context context) {
        super(context);
        this.context = context;
        dbHelper = ReaxiumDbHelper.getInstance(context);
        crisisDestinationDAO = new CrisisDestinationDAO(context);
        crisisIdentificationDAO = new CrisisIdentificationDAO(context);
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    }

    /**
     * Lazy, unsynchronized singleton: the Context from the first call is kept, and the context
     * passed on later calls is ignored.
     */
    public static CrisisReunificationDAO getInstance(Context context) {
        if (crisisReunificationDAO == null) {
            crisisReunificationDAO = new CrisisReunificationDAO(context);
        }

        return crisisReunificationDAO;
    }

    @Override
    protected String getTableName() {
        return "crisis_reunification";
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected CrisisReunification getTableObjectFromAResultSet(Cursor resultSet){
        CrisisReunification crisisReunification = new CrisisReunification();

        crisisReunification.setCrisisReunificationId(
                resultSet.getLong(resultSet.getColumnIndex("crisis_reunification_id")))
                .setTraceId(resultSet.getString(resultSet.getColumnIndex("trace_id")))
                .setAdministratorId(resultSet.getLong(resultSet.getColumnIndex("administrator_id")))
                .setAdministratorName(resultSet.getString(resultSet.getColumnIndex("administrator_name")))
                .setPersonId(resultSet.getLong(resultSet.getColumnIndex("person_id")))
                .setContactId(resultSet.getLong(resultSet.getColumnIndex("contact_id")))
                .setContactFirstName(resultSet.getString(resultSet.getColumnIndex("contact_first_name")))
                .setContactLastName(resultSet.getString(resultSet.getColumnIndex("contact_last_name")))
                .setContactPhoneNumber(resultSet.getString(resultSet.getColumnIndex("contact_phone_number")))
                .setLatitude(resultSet.getString(resultSet.getColumnIndex("latitude")))
                .setLongitude(resultSet.getString(resultSet.getColumnIndex("longitude")))
                .setTrafficDate(resultSet.getString(resultSet.getColumnIndex("traffic_date")))
                .setCrisisDestinationId(resultSet.getInt(resultSet.getColumnIndex("crisis_destination_id")))
                .setUnknownContactFirstName(resultSet.getString(resultSet.getColumnIndex("unknown_contact_first_name")))
                .setUnknownContactLastName(resultSet.getString(resultSet.getColumnIndex("unknown_contact_last_name")))
                .setUnknownContactPhoneNumber(resultSet.getString(resultSet.getColumnIndex("unknown_contact_phone_number")))
                .setExportedAt(resultSet.getString(resultSet.getColumnIndex("exported_at")));
        crisisReunification.setCrisisId(resultSet.getInt(resultSet.getColumnIndex("crisis_id")));

        return crisisReunification;
    }

    @Override
    protected ContentValues fillADBObject(CrisisReunification object) {
        // crisis_reunification_id is not put here, and exported_at is copied unchanged, so a
        // record saved with the placeholder value stays out of sync until it is flagged.
        ContentValues values = new ContentValues();

        values.put("trace_id", object.getTraceId());
        values.put("administrator_id", object.getAdministratorId());
        values.put("administrator_name", object.getAdministratorName());
        values.put("person_id", object.getPersonId());
        values.put("contact_id", object.getContactId());
        values.put("contact_first_name", object.getContactFirstName());
        values.put("contact_last_name", object.getContactLastName());
        values.put("contact_phone_number", object.getContactPhoneNumber());
        values.put("latitude", object.getLatitude());
        values.put("longitude", object.getLongitude());
        values.put("traffic_date", object.getTrafficDate());
        values.put("crisis_destination_id", object.getCrisisDestinationId());
        values.put("crisis_id", object.getCrisisId());
        values.put("unknown_contact_first_name", object.getUnknownContactFirstName());
        values.put("unknown_contact_last_name", object.getUnknownContactLastName());
        values.put("unknown_contact_phone_number", object.getUnknownContactPhoneNumber());
        values.put("exported_at", object.getExportedAt());

        return values;
    }

    /**
     * Builds the export payload for one record; only fields copied here are sent, and the
     * administrator and person ids are turned into strings.
     */
    protected ReunificationProcess fillAReunificationProcessObject(CrisisReunification object) {
        ReunificationProcess reunificationProcess = new ReunificationProcess();

        reunificationProcess.trace_id = object.getTraceId();
        reunificationProcess.admin_id = String.valueOf(object.getAdministratorId());
        reunificationProcess.latitude = object.getLatitude();
        reunificationProcess.longitude = object.getLongitude();
        reunificationProcess.traffic_date = object.getTrafficDate();
        reunificationProcess.crisis_id = object.getCrisisId();

        // Known contact or walk-in, never both: contactId 12 sends contact_id "12" and leaves the
        // unknown-contact fields unset, while a null or 0 id sends the unknown contact's names and
        // phone instead.
        if (object.getContactId() != null && object.getContactId() > 0) {
            reunificationProcess.contact_id = String.valueOf(object.getContactId());
        } else {
            reunificationProcess.unknown_contact_first_name = object.getUnknownContactFirstName();
            reunificationProcess.unknown_contact_last_name = object.getUnknownContactLastName();
            reunificationProcess.unknown_contact_phone_number = object.getUnknownContactPhoneNumber();
        }

        reunificationProcess.person_id = String.valueOf(object.getPersonId());

        // A destination id of 3 is looked up through CrisisDestinationDAO; a null or non-positive
        // id yields a placeholder destination named "MISSING_LOCATION", so crisis_destination is
        // not left unset by this method.
        CrisisDestination crisisDestination = (object.getCrisisDestinationId() != null && object.getCrisisDestinationId() > 0) ?
                crisisDestinationDAO.getCrisisDestinationById(object.getCrisisDestinationId()) : new CrisisDestination("MISSING_LOCATION");

        reunificationProcess.crisis_destination = crisisDestination;

        return reunificationProcess;
    }

    /**
     * Marks one record as exported by stamping exported_at with the current time, matching on both
     * trace_id and person_id.
     */
    public int updateExportAtByTraceIdAndStudentId(CrisisReunification localCrisisReunification){

        ContentValues updateValues = new ContentValues();
        updateValues.put("exported_at", DateUtil.formatToSync(new Date()));

        String[] whereColumns = {"trace_id", "person_id"};
        // The person id is turned into a string by concatenation so it can be bound as a where
        // argument.
        String[] whereValues = {localCrisisReunification.getTraceId(), localCrisisReunification.getPersonId() + "" };

        long resultOfTheUpdate =  update(updateValues, whereColumns, whereValues);

        // Only a negative result from update counts as failure; a result of zero rows still
        // returns 1.
        if (resultOfTheUpdate < 0) {
           Log.e(TAG, "Error updating the exportedAt column for CrisisReunification with TraceId -> " + localCrisisReunification.getTraceId()
                    + " and StudentId -> " + localCrisisReunification.getPersonId());
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Records still holding the placeholder timestamp are the ones never sent; flagging replaces
     * it, which removes them from this result.
     */
    public List<CrisisReunification> getReunificationOutOfSync (){

        String where = "exported_at";
        String value = "0000-00-00 00:00:00";

        return  getBySelectedColumns(new String[] {where}, new String[] {value}, null, null, null);

    }

    /**
     * Converts every unexported record into its export payload, one ReunificationProcess per
     * record in query order.
     */
    public List<ReunificationProcess> getReunificationProcessesOutOfSync () {

        List<ReunificationProcess> reunificationProcessList = new ArrayList<>();
        List<CrisisReunification> crisisReunificationList = getReunificationOutOfSync();

        for (CrisisReunification crisisReunification : crisisReunificationList) {
            reunificationProcessList.add(fillAReunificationProcessObject(crisisReunification));
        }

        return reunificationProcessList;
    }

    public ReunificationProcess createAReunificationProcess(CrisisReunification localCrisisReunification){
        return fillAReunificationProcessObject(localCrisisReunification);
    }

    /**
     * Inserts the record with conflicts ignored; a positive result is taken as the new row id and
     * written onto the student's crisis identification, linking the two.
     */
    public Integer saveCrisisReunification(CrisisReunification newCrisisReunification){
        Long insertResult = insertOneWithConflict(newCrisisReunification,
                "crisis_reunification_id", SQLiteDatabase.CONFLICT_IGNORE);

        // Any non-positive result returns 0 without touching the identification.
        if (insertResult > 0){
            crisisIdentificationDAO.flagWithReunificationIdByStudentId(newCrisisReunification.getPersonId(), insertResult);
            return 1;
        }

        return 0;
    }

    public List<PersonToReunification> getCrisisIdentificationsMatched (int crisisId) {
        List<PersonToReunification> crisisIdentifications = new ArrayList<>();
        String crisis_id = crisisId + "";
        // The crisis id is bound twice because the asset SQL uses two placeholders for it.
        String[] params = {crisis_id, crisis_id};

        String sql = GGUtil.getFileContentFromAssetFolder(this.context, "getCrisisIdentificationsMatched.sql");

        Cursor reunited = null;

        try {
            database = dbHelper.getReadableDatabase();
            reunited = database.rawQuery(sql, params);

            if (reunited.moveToFirst()) {
                do {
                    PersonToReunification identification = fillAPersonToReunification(reunited);

                    // one row per contact: merge the contacts of rows that belong to the same person
                    if (!crisisIdentifications.isEmpty()) {
                        boolean ffound = false;

                        // Linear search by person_id: rows (7, contact A), (7, contact B), (9,
                        // contact C) give two entries, with person 7 holding contacts A and B and
                        // person 9 holding contact C.
                        for (PersonToReunification obtejct : crisisIdentifications) {

                            if (obtejct.getPerson_id().equals(identification.getPerson_id())) {
                                obtejct.getContacts().addAll(identification.getContacts());
                                ffound = true;
                                break;
                            }
                        }

                        if (!ffound) {
                            crisisIdentifications.add(identification);
                        }

                    } else {
                        crisisIdentifications.add(identification);
                    }
                } while (reunited.moveToNext());
            }

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so callers get whatever entries were gathered
            // before the failure, possibly an empty list.
            Log.e(TAG, "", e);
        } finally {
            if (reunited != null && !reunited.isClosed()) {
                reunited.close();
            }
        }

        return crisisIdentifications;
    }

    public List<PersonToReunification> getLocalIdentificationsNotReunified (int crisisId) {
        List<PersonToReunification> crisisIdentifications = new ArrayList<>();
        String crisis_id = crisisId + "";
        String[] params = {crisis_id, crisis_id};

        // Unlike the matched query, each row is added as is, with no merging by person, so a
        // person may appear once per row.
        String sql = GGUtil.getFileContentFromAssetFolder(this.context, "getCrisisIdentificationsNotReunified.sql");

        Cursor notReunified = null;

        try {
            database = dbHelper.getReadableDatabase();
            notReunified = database.rawQuery(sql, params);

            if (notReunified.moveToFirst()) {
                do {
                    PersonToReunification identification = fillAPersonToReunification(notReunified);

                    crisisIdentifications.add(identification);

                } while (notReunified.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (notReunified != null && !notReunified.isClosed()) {
                notReunified.close();
            }
        }

        return crisisIdentifications;
    }


    /**
     * Looks up one not-yet-reunified identification for a student in a crisis, binding the crisis
     * id first and the student id second; returns null when no row matches or the query fails.
     */
    public PersonToReunification getLocalIdentificationsNotReunifiedByPersonId (int studentId, int crisisId) {

        String crisis_id = crisisId + "";
        String student_id = studentId + "";
        String[] params = {crisis_id, student_id};

        String sql = GGUtil.getFileContentFromAssetFolder(this.context, "getLocalIdentificationsNotReunifiedByPersonId.sql");

        PersonToReunification crisisIdentification = null;
        Cursor notReunified = null;

        try {
            database = dbHelper.getReadableDatabase();
            notReunified = database.rawQuery(sql, params);

            if (notReunified.moveToFirst()) {
                do {
                    crisisIdentification = fillAPersonToReunification(notReunified);

                    // fillAPersonToReunification always returns a new object, so the loop stops
                    // after the first row.
                    if (crisisIdentification != null) {
                        break;
                    }

                } while (notReunified.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (notReunified != null && !notReunified.isClosed()) {
                notReunified.close();
            }
        }

        return crisisIdentification;
    }

    /**
     * Not limited to one crisis; only the contact id is bound, and each row becomes its own entry
     * without merging.
     */
    public List<PersonToReunification> getIdentifiedStudentsByContactId (int contactId) {
        List<PersonToReunification> identificationList = new ArrayList<>();

        String contact_id = contactId + "";
        String sql = GGUtil.getFileContentFromAssetFolder(this.context, "getCrisisIdentifiedStudentsByContactId.sql");

        String[] params = {contact_id};

        Cursor identified = null;

        try {
            database = dbHelper.getReadableDatabase();
            identified = database.rawQuery(sql, params);

            if (identified.moveToFirst()) {
                do {
                    PersonToReunification identification = fillAPersonToReunification(identified);

                    if (identification != null) {
                        identificationList.add(identification);
                    }
                } while (identified.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (identified != null && !identified.isClosed()) {
                identified.close();
            }
        }

        return identificationList;
    }

    /**
     * Same approach as the person-id lookup but keyed by contact id: the first matching row wins,
     * and null means no row or an error.
     */
    public PersonToReunification getLocalIdentificationsNotReunifiedByContactId (int contactId, int crisisId) {

        String crisis_id = crisisId + "";
        String contact_id = contactId + "";
        String[] params = {crisis_id, contact_id};

        String sql = GGUtil.getFileContentFromAssetFolder(this.context, "getLocalIdentificationsNotReunifiedByContactId.sql");

        PersonToReunification crisisIdentification = null;
        Cursor notReunified = null;

        try {
            database = dbHelper.getReadableDatabase();
            notReunified = database.rawQuery(sql, params);

            if (notReunified.moveToFirst()) {
                do {
                    crisisIdentification = fillAPersonToReunification(notReunified);

                    if (crisisIdentification != null) {
                        break;
                    }

                } while (notReunified.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (notReunified != null && !notReunified.isClosed()) {
                notReunified.close();
            }
        }

        return crisisIdentification;
    }

    /**
     * Shared row mapper for the asset-SQL queries; the columns read without a check must be
     * present in every such query, while user_email, crisis_id and contact_id are optional.
     */
    private PersonToReunification fillAPersonToReunification(Cursor identification){
        PersonToReunification personToReunification = new PersonToReunification();

        personToReunification.setTrace_id(identification.getString(identification.getColumnIndex("trace_id")));
        personToReunification.setTraffic_date(identification.getString(identification.getColumnIndex("traffic_date")));

        CrisisDestination crisisDestination = new CrisisDestination();
        crisisDestination.setId(identification.getInt(identification.getColumnIndex("location_id")));
        crisisDestination.setDestinationName(identification.getString(identification.getColumnIndex("location_name")));

        personToReunification.setDestination(crisisDestination);

        personToReunification.setAdministrator_id(identification.getString(identification.getColumnIndex("administrator_id")));
        personToReunification.setAdministrator_name(identification.getString(identification.getColumnIndex("administrator_name")));
        personToReunification.setPerson_first_name(identification.getString(identification.getColumnIndex("person_first_name")));
        personToReunification.setPerson_last_name(identification.getString(identification.getColumnIndex("person_last_name")));
        personToReunification.setPerson_user_id(identification.getString(identification.getColumnIndex("person_user_id")));
        personToReunification.setPerson_id(identification.getString(identification.getColumnIndex("person_id")));
        personToReunification.setPerson_photo(identification.getString(identification.getColumnIndex("person_photo")));
        personToReunification.setSchool_id(identification.getString(identification.getColumnIndex("school_id")));
        personToReunification.setSchool_name(identification.getString(identification.getColumnIndex("school_name")));
        personToReunification.setUser_type_id(identification.getInt(identification.getColumnIndex("user_type_id")));
        personToReunification.setPerson_status_id(identification.getInt(identification.getColumnIndex("person_status_id")));
        personToReunification.setPerson_status_name(identification.getString(identification.getColumnIndex("person_status_name")));
        personToReunification.setDepartment_id(identification.getInt(identification.getColumnIndex("department_id")));
        personToReunification.setDepartment_name(identification.getString(identification.getColumnIndex("department_name")));


        // getColumnIndex returns -1 for a column the query did not select, so the email and phone
        // are read only when user_email exists.
        if (identification.getColumnIndex("user_email") >= 0){
            personToReunification.setUser_email(identification.getString(identification.getColumnIndex("user_email")));
            personToReunification.setUser_phone_number(identification.getString(identification.getColumnIndex("user_phone_number")));
        }

        // crisis_id is read only when getColumnIndex returns a position above zero.
        if (identification.getColumnIndex("crisis_id") > 0) {
            personToReunification.setCrisis_id(identification.getInt(identification.getColumnIndex("crisis_id")));
        }

        List<Contact> contactList = new ArrayList<>();

        // The contact is built only when contact_id is selected at a position above zero;
        // otherwise the person gets an empty contact list, which the merge in
        // getCrisisIdentificationsMatched can still extend.
        if (identification.getColumnIndex("contact_id") > 0) {
            Contact contact = new Contact();
            contact.setContact_id(identification.getString(identification.getColumnIndex("contact_id")));
            contact.setContact_first_name(identification.getString(identification.getColumnIndex("contact_first_name")));
            contact.setContact_last_name(identification.getString(identification.getColumnIndex("contact_last_name")));
            contact.setContact_email(identification.getString(identification.getColumnIndex("user_email")));
            contact.setContact_phone_name(identification.getString(identification.getColumnIndex("user_phone_name")));
            contact.setContact_phone_number(identification.getString(identification.getColumnIndex("user_phone_number")));
            contact.setContact_status_id(identification.getInt(identification.getColumnIndex("contact_status_id")));
            contact.setContact_status_name(identification.getString(identification.getColumnIndex("contact_status_name")));
            // Fixed label marking this entry as a contact.
            contact.setGrade("Contact");

            contactList.add(contact);
        }

        personToReunification.setContacts(contactList);

        return  personToReunification;
    }

    /**
     * Bulk insert of records pulled from the server; rows that conflict with existing ones are
     * ignored.
     */
    public void saveDownloadedReunification(List<CrisisReunification> downloadedReunifications) {
        insertManyWithConflict(downloadedReunifications, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stamps every record still holding the placeholder with a single shared timestamp inside one
     * transaction.
     */
    public void flagAllReunificationsAsExported() {
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("exported_at", DateUtil.formatToSync(new Date()));

            String where = "exported_at" + "=?";
            // Same placeholder that getReunificationOutOfSync selects on, so records sent by that
            // path are the ones flagged here.
            String[] whereArgs = {"0000-00-00 00:00:00"};

            database.update(getTableName(), cv, where, whereArgs);
            database.setTransactionSuccessful();

        } catch (Exception e){
            Log.e(TAG,"Error: Updating Out of sync Crisis Reunifications",e);
        } finally {
            // Without setTransactionSuccessful, which is skipped when the update throws,
            // endTransaction rolls the update back.
            database.endTransaction();
        }
    }

    /**
     * Filters crisis_reunification by person_user_id and maps rows with the identification mapper;
     * when several rows match, the last one is returned, and null means none matched or the query
     * failed.
     */
    public PersonToReunification getPersonToReunification(Long personId) {
        Cursor cursor = null;
        PersonToReunification personToReunification = null;

        try {
            database = dbHelper.getReadableDatabase();

            String[] projection = getProjection();
            String where = "person_user_id" + "=?";
            String[] whereValues = {personId + ""};

            cursor = database.query("crisis_reunification", projection, where, whereValues, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    personToReunification =  fillAPersonToReunification(cursor);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "Error retrieving user information from the device db",e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return personToReunification;
    }

}
