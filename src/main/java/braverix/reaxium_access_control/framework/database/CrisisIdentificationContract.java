/*
 * Supplies the DDL that creates and drops the crisis_identification table, plus the column-name
 * constants used for it. IdentificationProcessContract names the columns that
 * CrisisIdentificationDAO reads from its out-of-sync query result.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public class CrisisIdentificationContract extends ReaxiumDBContract {


    @Override
    protected String createTable() {
        // Because crisis_identification_id is an INTEGER PRIMARY KEY, SQLite assigns it when an
        // insert leaves it out. The unique (trace_id, person_id) pair makes a second row for the
        // same trace and person a conflict, and inserts using CONFLICT_IGNORE then drop that
        // second row.
        return "CREATE TABLE IF NOT EXISTS "
                + Identification.TABLE_NAME
                + " ( "
                + Identification.COLUMN_CRISIS_IDENTIFICATION_ID + " INTEGER PRIMARY KEY,"
                + "trace_id" + " TEXT,"
                + "latitude" + " TEXT,"
                + "longitude" + " TEXT,"
                + "administrator_id" + " INTEGER,"
                + "administrator_name" + " TEXT,"
                + "traffic_date" + " TEXT,"
                + "person_id" + " INTEGER,"
                + "crisis_destination_id" + " INTEGER,"
                + "person_status_id" + " INTEGER,"
                + "person_status_name" + " TEXT,"
                + "exported_at" + " TEXT,"
                + Identification.COLUMN_CRISIS_REUNIFICATION_ID + " INTEGER,"
                + Identification.COLUMN_CRISIS_ID + " INTEGER,"
                + " CONSTRAINT " + Identification.CONSTRAINT_TRACE_ID_STUDENT_ID + " UNIQUE "
                + " ( " + "trace_id" + "," + "person_id" + " ) "
                + " ) ";
    }

    @Override
    protected String deleteTable() {
        // Drops the table together with all of its rows.
        return "DROP TABLE IF EXISTS  " + Identification.TABLE_NAME;
    }


    /**
     * Column and constraint names that the DDL above and CrisisIdentificationDAO share.
     */
    public static abstract class Identification implements BaseColumns, BaseCrisisEventColumns {

        public static final String TABLE_NAME = "crisis_identification";
        public static final String COLUMN_CRISIS_IDENTIFICATION_ID = "crisis_identification_id";
        public static final String COLUMN_CRISIS_REUNIFICATION_ID = "crisis_reunification_id";
        public static final String COLUMN_CRISIS_ID = "crisis_id";
        public static final String CONSTRAINT_TRACE_ID_STUDENT_ID = "unique_trace_id_student_id";

    }

    /**
     * admin_id, crisis_destination and students are not columns of the table, so the out-of-sync
     * query must produce them under these names. students holds comma-separated person ids.
     */
    public static abstract class IdentificationProcessContract {

        public static final String FIELD_TRACE_ID = "trace_id";
        public static final String FIELD_ADMIN_ID = "admin_id";
        public static final String FIELD_LONGITUDE = "longitude";
        public static final String FIELD_LATITUDE = "latitude";
        public static final String FIELD_TRAFFIC_DATE = "traffic_date";
        public static final String FIELD_CRISIS_DESTINATION = "crisis_destination";
        public static final String FIELD_STUDENTS = "students";
    }

}
