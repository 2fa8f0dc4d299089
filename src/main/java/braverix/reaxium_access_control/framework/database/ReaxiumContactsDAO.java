/*
 * Reads and writes crisis contacts and their links to students in the local SQLite database,
 * through one shared instance. The list queries load their SQL text from asset files, run it
 * through executeQueryRaw with the event id and then the person id as arguments, and turn each row
 * into a Contact with fillContact or fillStudent. getContctById instead queries reaxium_contacts
 * with a fixed column projection and builds a Person, with nested business, user type and
 * department, through fillAPerson. saveGuessContact inserts the contact row first and adds the
 * contact-student link only after that insert reports success, each in its own transaction. Every
 * operation reassigns the shared database field before using it.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.StackeholderResponse;
import braverix.reaxium_access_control.model.UserType;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;

import java.util.ArrayList;
import java.util.List;

public class ReaxiumContactsDAO {

    /**
     * Log tag used for every error logged by this DAO.
     */
    public static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * Source of the readable and writable database handles used by every operation.
     */
    private ReaxiumDbHelper dbHelper;

    /**
     * The instance of the class that contains all the db operations.
     */
    private static ReaxiumContactsDAO reaxiumContactsDAO = null;

    /**
     * Holds whichever handle the last operation fetched; each method sets it again first, so none
     * depends on a handle set by another.
     */
    private SQLiteDatabase database;

    /**
     * Kept to read the SQL asset files and to reach CrisisReunificationDAO.
     */
    private Context context;

    /**
     * Instancia el dbHelper.
     *
     * @param context.
     */
    private ReaxiumContactsDAO(Context context) {
        dbHelper = ReaxiumDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Returns the single instance of this DAO, creating it on first use.
     *
     * @param context.
     * @return ReaxiumContactsDAO.
     */
    public static ReaxiumContactsDAO getInstance(Context context) {
        // Created lazily; the context from the first call is the one kept, and contexts passed on
        // later calls are ignored.
        if (reaxiumContactsDAO == null) {
            reaxiumContactsDAO = new ReaxiumContactsDAO(context);
        }
        return reaxiumContactsDAO;
    }

    /**
     * Deletes all values from the reaxium_contacts table.
     */
    public void deleteAllValuesFromReaxiumContactsTable() {
        database = dbHelper.getWritableDatabase();
        // A null where clause removes every row of reaxium_contacts; the reaxium_contact_student
        // link table is not touched.
        database.delete(getTableName(), null, null);
    }

    /**
     * Get a list of contacts by student id
     * @param studentId
     * @param eventId
     * @return
     */
    public List<Contact> getContactsByStudentId(Long studentId, int eventId) {

        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = null;
        // The order must match the placeholders in the SQL file: event id first, then student id.
        // studentId is unboxed here, outside the try, so a null throws to the caller instead of
        // being logged.
        String[] args = {"" + eventId, "" + studentId.longValue()};

        // The SQL text is read from the asset file on every call.
        String sql = GGUtil.getFileContentFromAssetFolder(context, "getCrisisContactsByStudentId.sql");

        try {
            cursor = executeQueryRaw(sql, args);

            // A null cursor (executeQueryRaw already logged the failure) or a query with no rows
            // yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Contact contact = fillContact(cursor, eventId);
                    // The query can return one row per phone number of the same contact; rows with
                    // the same id are merged. For example, rows for id 7 with "555-1" and "555-2"
                    // give one Contact whose phone is "555-1 / 555-2".
                    if(!containsElementWithSameCode(contacts, contact)){
                        contacts.add(contact);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception is logged, and the contacts read before it are still returned.
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Checks whether a contact with the same id is already in the list,
     * appending the new phone number to it when it differs.
     * @param contacts
     * @param contact
     * @return
     */
    private boolean containsElementWithSameCode(List<Contact> contacts, Contact contact){
        // A linear scan over the list built so far, run once for each row.
        if(contacts != null && contact != null){
            for(Contact contactTA : contacts){
                if(contactTA.getContact_id().equals(contact.getContact_id())){

                    // A null phone on the new row is never appended, and an identical phone is not
                    // repeated.
                    if(contact.getContact_phone_number() != null && !contact.getContact_phone_number().equals(contactTA.getContact_phone_number())){
                        String phones = contactTA.getContact_phone_number() + " / " + contact.getContact_phone_number();
                        contactTA.setContact_phone_number(phones);
                    }
                    // Returning true makes the caller drop the new row, even when its phone number
                    // was merged into the existing entry.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get students by contact id
     * @param contactId
     * @param eventId
     * @return
     */
    public List<Contact> getStudentsByContactId(Long contactId, int eventId) {

        List<Contact> studentsList = new ArrayList<>();
        Cursor cursor = null;
        // The same argument order as getContactsByStudentId: event id, then contact id.
        String[] args = {"" + eventId, "" + contactId.longValue()};

        String sql = GGUtil.getFileContentFromAssetFolder(context, "getCrisisStudentsByContactId.sql");

        try {
            cursor = executeQueryRaw(sql, args);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Contact student = fillStudent(cursor, eventId);
                    // Unlike contacts, students are not merged, so each row becomes its own entry.
                    studentsList.add(student);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return studentsList;
    }

    /**
     * Fill a contact from an operation that resulted in an constact table
     *
     * @param resultSet
     * @return
     */
    public Contact fillContact(Cursor resultSet, int eventId) {
        Contact contact = new Contact();
        // The id is read as a long and stored as text; containsElementWithSameCode compares these
        // strings with equals.
        contact.setContact_id("" + resultSet.getLong(resultSet.getColumnIndex("user_id")));
        contact.setContact_first_name(resultSet.getString(resultSet.getColumnIndex("user_name")));
        contact.setContact_last_name(resultSet.getString(resultSet.getColumnIndex("user_last_name")));
        contact.setContact_document_id(resultSet.getString(resultSet.getColumnIndex("user_document_id")));
        contact.setContact_email(resultSet.getString(resultSet.getColumnIndex("user_email")));
        contact.setContact_phone_name(resultSet.getString(resultSet.getColumnIndex("user_phone_name")));
        contact.setContact_phone_number(resultSet.getString(resultSet.getColumnIndex("user_phone_number")));
        // A fixed label marks these entries as contacts; fillStudent puts the student's department
        // name in the same field.
        contact.setGrade("Contact");

        // getColumnIndex returns -1 when the query did not select the column, so the status is
        // read only when the index is positive.
        if (resultSet.getColumnIndex("person_status_name") > 0) {
            contact.setPerson_status_name(resultSet.getString(resultSet.getColumnIndex("person_status_name")));
        }

        return contact;
    }

    /**
     * Fill a student from an operation that resulted in a student table
     *
     * @param resultSet
     * @return
     */
    public Contact fillStudent(Cursor resultSet, int crisisEventId) {
        Contact contact = new Contact();
        CrisisReunificationDAO.getInstance(context);

        contact.setContact_id("" + resultSet.getLong(resultSet.getColumnIndex("user_id")));
        contact.setContact_first_name(resultSet.getString(resultSet.getColumnIndex("user_name")));
        contact.setContact_last_name(resultSet.getString(resultSet.getColumnIndex("user_last_name")));
        contact.setContact_document_id(resultSet.getString(resultSet.getColumnIndex("user_document_id")));
        // For students, grade holds the department name.
        contact.setGrade(resultSet.getString(resultSet.getColumnIndex("user_department_name")));
        contact.setContact_photo(resultSet.getString(resultSet.getColumnIndex("user_photo")));


        if (resultSet.getColumnIndex("person_status_name") > 0) {
            contact.setPerson_status_name(resultSet.getString(resultSet.getColumnIndex("person_status_name")));
        }
        // Students get an empty phone string rather than null.
        contact.setContact_phone_number("");

        return contact;
    }

    /**
     * Executes a raw query; returns null on error.
     *
     * @param sql
     * @param args
     * @return
     */
    public Cursor executeQueryRaw(String sql, String[] args) {
        Cursor dbCursor = null;
        try {
            // The cursor is returned open and the caller must close it; both list queries close it
            // in their finally blocks.
            database = dbHelper.getReadableDatabase();
            dbCursor = database.rawQuery(sql, args);
        } catch (Exception ex) {
            // On failure the method returns null, which both list queries check before reading.
            Log.e(TAG, "", ex);
        }
        return dbCursor;
    }

    /**
     * Gets a contact (person) by id.
     *
     * @param userId
     */
    public Person getContctById(long userId) {
        Cursor cursor = null;
        Person person = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] colums = getUserProjection();
            // Looks up a single row by user_id in reaxium_contacts; only the first matching row is
            // used.
            String where = "user_id=?";
            String[] whereArgs = {"" + userId};
            cursor = database.query(getTableName(), colums, where, whereArgs, null, null, null);
            // When no row matches, the method returns null.
            if (cursor.moveToFirst()) {
                person = fillAPerson(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving user information from the device db", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return person;
    }

    /**
     * Gets user projection to be used in the query.
     *
     * @return String[].
     */
    private String[] getUserProjection() {
        // These names must match the columns fillAPerson reads. The person_status columns are not
        // listed, so a Person built from this query gets the status defaults.
        return new String[]{"user_id", "user_name",
                "user_second_name", "user_last_name", "user_second_last_name",
                "nickname", "user_document_id", "user_photo", "user_business_name", "user_business_id",
                "user_type", "user_type_id", "user_rfid_code", "user_department_id", "user_department_name", "user_department_type_id"};
    }

    /**
     * Parse a person object from the database
     */
    public Person fillAPerson(Cursor cursor) {
        Person person = new Person();
        // user_id fills two fields: the numeric user id and, as text, the person id.
        person.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        person.setPersonId(cursor.getString(cursor.getColumnIndex("user_id")));
        person.setFirstName(cursor.getString(cursor.getColumnIndex("user_name")));
        person.setSecondName(cursor.getString(cursor.getColumnIndex("user_second_name")));
        person.setFirstLastName(cursor.getString(cursor.getColumnIndex("user_last_name")));
        person.setSecondLastName(cursor.getString(cursor.getColumnIndex("user_second_last_name")));
        person.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        person.setPhoto(cursor.getString(cursor.getColumnIndex("user_photo")));
        person.setDocumentId(cursor.getString(cursor.getColumnIndex("user_document_id")));
        person.setRfid(cursor.getString(cursor.getColumnIndex("user_rfid_code")));

        Business business = new Business();
        business.setBusinessName(cursor.getString(cursor.getColumnIndex("user_business_name")));
        business.setBusinessId(cursor.getInt(cursor.getColumnIndex("user_business_id")));
        person.setBusiness(business);

        UserType userType = new UserType();
        userType.setUserTypeId(cursor.getInt(cursor.getColumnIndex("user_type_id")));
        userType.setUserTypeName(cursor.getString(cursor.getColumnIndex("user_type")));
        person.setUserType(userType);

        Department department = new Department();
        department.setDepartmentId(cursor.getLong(cursor.getColumnIndex("user_department_id")));
        department.setDepartmentName(cursor.getString(cursor.getColumnIndex("user_department_name")));
        department.setDepartmentTypeId(cursor.getString(cursor.getColumnIndex("user_department_type_id")));
        person.setDepartment(department);

        //Person status
        if (cursor.getColumnIndex("person_status_id") > 0) {
            person.setPersonStatusId(cursor.getInt(cursor.getColumnIndex("person_status_id")));
        } else {
            person.setPersonStatusId(0);
        }
        if (cursor.getColumnIndex("person_status_name") > 0) {
            person.setPersonStatusName(cursor.getString(cursor.getColumnIndex("person_status_name")));
        } else {
            person.setPersonStatusName("");
        }

        return person;
    }


    /**
     * Save a person to the db
     */
    public int saveGuessContact(StackeholderResponse stackeholderResponse) {
        // The link is written only when the contact insert returned 1, and only the first
        // relationship is used. The method returns the result of the link insert, so it gives 1
        // only when both steps succeed.
        if(insertGuessContact(stackeholderResponse) > 0){
            StackeholderResponse.Relationship stackeholder = stackeholderResponse.getRelationship().get(0);
            return insertContactStudentReationship(stackeholderResponse.getUserId(), stackeholder.getUserId());
        }else{
            return 0;
        }
    }

    /**
     * Insert a Person to the databse field
     *
     * @param contact
     * @return
     */
    public int insertGuessContact(StackeholderResponse contact) {

        int result = 0;
        try {
            database = dbHelper.getWritableDatabase();
            // endTransaction in the finally block commits only when setTransactionSuccessful was
            // reached; an exception rolls the insert back and leaves the result at 0.
            database.beginTransaction();
            if (contact != null) {
                ContentValues contentValues = fillADBObject(contact);
                // With CONFLICT_IGNORE, an existing row with the same key is kept unchanged. The
                // return value of insertWithOnConflict is not checked, so the result is still 1.
                database.insertWithOnConflict(getTableName(), null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                // Any non-null contact that gets this far counts as saved.
                result = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        } finally {
            database.endTransaction();
        }
        return result;

    }

    /**
     * Inserts a contact-student relationship into the db
     *
     * @param contcat
     * @param student
     * @return
     */
    public int insertContactStudentReationship(int contcat, int student) {

        int result = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // If either id is 0, nothing is inserted and 0 is returned, but the empty transaction
            // is still marked successful.
            if (contcat != 0 && student != 0) {
                ContentValues contentValues = fillContactStudentADBObject(contcat, student);
                // Links go into reaxium_contact_student, whose name is written inline rather than
                // taken from getTableName.
                database.insertWithOnConflict("reaxium_contact_student", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                result = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        } finally {
            database.endTransaction();
        }
        return result;

    }

    /**
     * This method transforms the user to a bean to insert in the local db.
     *
     * @param responseUser.
     * @return ContentValues
     */
    private ContentValues fillADBObject(StackeholderResponse responseUser) {
        ContentValues values = new ContentValues();
        // The keys are reaxium_contacts column names; columns not put here are left to the table's
        // defaults.
        values.put("user_id", responseUser.getUserId());
        values.put("user_name", responseUser.getFirstName());
        values.put("user_last_name", responseUser.getFirstLastName());
        values.put("user_birth_date", responseUser.getBirthdate());
        values.put("user_birth_date", responseUser.getBirthdate());
        values.put("user_business_id", responseUser.getBusinessId());
        // Only the first phone number is stored. An empty list throws inside insertGuessContact's
        // try, where the exception is logged and 0 is returned.
        values.put("user_phone_number", responseUser.getPhoneNumbers().get(0));
        values.put("user_email", responseUser.getEmail());
        values.put("user_photo", responseUser.getUserPhoto());
        // Every contact saved this way is stored with the status "Active".
        values.put("user_status", "Active");
        values.put("user_type_id", responseUser.getUserTypeId());
        return values;
    }

    /**
     * This method transforms a contact-student relationship to a bean to insert in the local db.
     *
     * @param contcatId.
     * @param studentId.
     * @return ContentValues
     */
    private ContentValues fillContactStudentADBObject(int contcatId, int studentId) {
        ContentValues values = new ContentValues();
        // The contact id goes in contact_id and the student id in student_id; this order matches
        // the arguments of insertContactStudentReationship.
        values.put("contact_id", contcatId);
        values.put("student_id", studentId);
        return values;
    }



    /**
     * Gets table name.
     *
     * @return String.
     */
    protected String getTableName() {
        // Used by the delete, the id lookup and the contact insert; the link table name is not
        // taken from here.
        return "reaxium_contacts";
    }

}
