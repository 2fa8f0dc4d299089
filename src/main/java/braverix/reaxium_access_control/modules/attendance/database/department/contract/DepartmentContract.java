/*
 * Defines the SQLite schema for the department table: a local row id plus the department's system
 * id, name and type id, with create and drop statements.
 */
package braverix.reaxium_access_control.modules.attendance.database.department.contract;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class DepartmentContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {

        // _ID is INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it, as
        // DepartmentDAO.fillADBObject does.
        return "CREATE TABLE IF NOT EXISTS " +
                DepartmentContract.DepartmentTable.TABLE_NAME + " ( " +
                DepartmentContract.DepartmentTable._ID   + " INTEGER PRIMARY KEY,"
                + DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_ID_SYSTEM   + " INTEGER,"
                + DepartmentContract.DepartmentTable.COLUMN_NAME + " TEXT,"
                + DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_TYPE + " INTEGER"
                + " ) ";
    }

    @Override
    protected String deleteTable() {

        return "DROP TABLE IF EXISTS  " + DepartmentContract.DepartmentTable.TABLE_NAME;
    }

    public static abstract class DepartmentTable implements BaseColumns {
        public static final String TABLE_NAME = "department";
        /**
         * The constant is COLUMN_DEPARTMENT_ID_SYSTEM, but the stored column is named
         * department_id, which is the name any raw SQL has to use.
         */
        public static final String COLUMN_DEPARTMENT_ID_SYSTEM = "department_id";
        public static final String COLUMN_NAME = "department_name";
        public static final String  COLUMN_DEPARTMENT_TYPE = "department_type_id";
    }
}
