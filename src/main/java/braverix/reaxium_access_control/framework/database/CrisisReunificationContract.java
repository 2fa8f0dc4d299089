/*
 * Defines the SQL names for the crisis reunification store and the statements that create and drop
 * its table. Reunification holds the table, constraint and column names used in the schema.
 * PersonToReunification holds field keys for a person's reunification record. createTable and
 * deleteTable only return DDL strings and do not execute them.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Crisis Reunification table contract
 */

public class CrisisReunificationContract extends ReaxiumDBContract {

    /**
     * Also implements BaseColumns, which supplies the standard _id name, although the created
     * table keys its rows on crisis_reunification_id instead.
     */
    public static abstract class Reunification implements BaseColumns, BaseCrisisEventColumns {
        public static final String TABLE_NAME = "crisis_reunification";

        /**
         * Name given to the UNIQUE constraint over trace_id and person_id declared in createTable.
         */
        public static final String CONSTRAINT_TRACE_ID_STUDENT_ID = "unique_trace_id_student_id";

        //Reunification table columns
        public static final String COLUMN_CONTACT_ID = "contact_id";
        public static final String COLUMN_CONTACT_FIRST_NAME = "contact_first_name";
        public static final String COLUMN_CONTACT_LAST_NAME = "contact_last_name";
        public static final String COLUMN_CONTACT_PHONE_NUMBER = "contact_phone_number";
        /**
         * These columns are kept separate from the contact_ columns, so one row can store both
         * sets of name and phone values.
         */
        public static final String COLUMN_UNKNOWN_CONTACT_FIRST_NAME = "unknown_contact_first_name";
        public static final String COLUMN_UNKNOWN_CONTACT_LAST_NAME = "unknown_contact_last_name";
        public static final String COLUMN_UNKNOWN_CONTACT_PHONE_NUMBER = "unknown_contact_phone_number";
        public static final String COLUMN_CRISIS_REUNIFICATION_ID = "crisis_reunification_id";

    }

    /**
     * Field keys only; several of them, such as school_id, location_id, person_photo and
     * user_type_id, are not columns of crisis_reunification, while others like trace_id and
     * person_id match its column names.
     */
    public static abstract class PersonToReunification {
        // fields
        public static final String FIELD_ADMINISTRATOR_ID = "administrator_id";
        public static final String FIELD_ADMINISTRATOR_NAME = "administrator_name";
        public static final String FIELD_SCHOOL_ID = "school_id";
        public static final String FIELD_SCHOOL_NAME = "school_name";
        public static final String FIELD_DEPARTEMENT_ID = "department_id";
        public static final String FIELD_DEPARTEMENT_NAME = "department_name";
        public static final String FIELD_PERSON_ID = "person_id";
        public static final String FIELD_CONTACT_ID = "contact_id";
        public static final String FIELD_PERSON_FIRST_NAME = "person_first_name";
        public static final String FIELD_PERSON_LAST_NAME = "person_last_name";
        public static final String FIELD_CONTACT_FIRST_NAME = "contact_first_name";
        public static final String FIELD_CONTACT_LAST_NAME = "contact_last_name";
        public static final String FIELD_LOCATION_ID = "location_id";
        public static final String FIELD_LOCATION_NAME = "location_name";
        public static final String FIELD_PERSON_STATUS_ID = "person_status_id";
        public static final String FIELD_PERSON_STATUS_NAME = "person_status_name";
        public static final String FIELD_CONTACT_STATUS_ID = "contact_status_id";
        public static final String FIELD_CONTACT_STATUS_NAME = "contact_status_name";
        public static final String FIELD_TRAFFIC_DATE = "traffic_date";
        public static final String FIELD_TRACE_ID = "trace_id";
        public static final String FIELD_PERSON_PHOTO = "person_photo";
        public static final String FIELD_PERSON_USER_ID = "person_user_id";
        public static final String FIELD_USER_TYPE_ID = "user_type_id";
    }

    /**
     * IF NOT EXISTS makes the statement a no-op when the table already exists, so a changed column
     * list only takes effect after deleteTable has run first. INTEGER PRIMARY KEY on
     * crisis_reunification_id makes that column the SQLite rowid alias. The unique pair allows one
     * row per person per trace: inserting trace_id "T1" with person_id 5 twice makes the second
     * insert violate the constraint, while under SQLite rules rows with NULL in either column
     * never conflict.
     */
    @Override
    protected String createTable() {
        /**
         * Create table and constraints
         */
        return "CREATE TABLE IF NOT EXISTS "
                + Reunification.TABLE_NAME + " ( "

                + Reunification.COLUMN_CRISIS_REUNIFICATION_ID + " INTEGER PRIMARY KEY,"

                + "trace_id TEXT,"

                + "administrator_id INTEGER,"

                + "administrator_name TEXT,"

                + "department_id INTEGER,"

                + "crisis_id INTEGER,"

                + "department_name TEXT,"

                + "person_id INTEGER,"

                + Reunification.COLUMN_CONTACT_ID + " INTEGER,"

                + Reunification.COLUMN_CONTACT_FIRST_NAME + " TEXT,"

                + Reunification.COLUMN_CONTACT_LAST_NAME + " TEXT,"

                + Reunification.COLUMN_CONTACT_PHONE_NUMBER + " TEXT,"

                + "crisis_destination_id INTEGER,"

                + "latitude TEXT,"

                + "longitude TEXT,"

                + "traffic_date TEXT,"

                + "person_status_id INTEGER,"

                + "person_status_name TEXT,"

                + Reunification.COLUMN_UNKNOWN_CONTACT_FIRST_NAME + " TEXT,"

                + Reunification.COLUMN_UNKNOWN_CONTACT_LAST_NAME + " TEXT,"

                + Reunification.COLUMN_UNKNOWN_CONTACT_PHONE_NUMBER + " TEXT,"

                + "exported_at TEXT,"

                + " CONSTRAINT " + Reunification.CONSTRAINT_TRACE_ID_STUDENT_ID + " UNIQUE " + " ( "
                + "trace_id" + "," + "person_id"
                + " ) "
                + " ) ";
    }


    /**
     * IF EXISTS lets the drop run without error on a database where the table was never created.
     */
    @Override
    protected String deleteTable() {
        // delete table
        return "DROP TABLE IF EXISTS " + " " + Reunification.TABLE_NAME;
    }
}
