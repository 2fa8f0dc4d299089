/*
 * Declares the reaxium_contact_student table, which holds pairs of integer contact_id and
 * student_id values beside its own _ID key. It also holds the SQL to create and drop the table.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class ReaxiumContactStudentContract {

    /* Inner class that defines the table contents */
    public static abstract class ReaxiumContactStudent implements BaseColumns {
        public static final String TABLE_NAME = "reaxium_contact_student";
        public static final String COLUMN_NAME_STUDENT_ID = "student_id";
        public static final String COLUMN_NAME_CONTACT_ID = "contact_id";
    }

    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * The table has no unique or foreign-key constraint, so the same pair can be inserted more
     * than once. It also has no IF NOT EXISTS, so creating it over an existing table fails.
     */
    public static final String SQL_CREATE_CONTACT_STUDENT_TABLE =
            "CREATE TABLE " + ReaxiumContactStudentContract.ReaxiumContactStudent.TABLE_NAME + " (" +
                    ReaxiumContactStudentContract.ReaxiumContactStudent._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ReaxiumContactStudentContract.ReaxiumContactStudent.COLUMN_NAME_CONTACT_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumContactStudentContract.ReaxiumContactStudent.COLUMN_NAME_STUDENT_ID + INTEGER_TYPE +
                    " )" ;

    /**
     * IF EXISTS lets the drop succeed when the table is already absent.
     */
    public static final String SQL_DELETE_CONTACT_STUDENT_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumContactStudentContract.ReaxiumContactStudent.TABLE_NAME;
}
