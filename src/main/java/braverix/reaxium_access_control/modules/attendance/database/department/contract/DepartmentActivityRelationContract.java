/*
 * Defines the SQLite schema for the department_activity link table, which holds one activity id
 * and department id pair per row.
 */
package braverix.reaxium_access_control.modules.attendance.database.department.contract;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class DepartmentActivityRelationContract extends ReaxiumDBContract {

    @Override
    protected String createTable() {

        // No _ID or primary key column is created, so the same pair can be stored more than once,
        // and no projection may ask for _ID.
        return "CREATE TABLE IF NOT EXISTS " +
                DepartmentActivityRelationContract.DepartmentActivityRelationTable.TABLE_NAME + " ( "
                + DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_ACTIVITY_ID    + " INTEGER,"
                + DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_DEPARTMENT_ID + " INTEGER"
                + " ) ";
    }

    @Override
    protected String deleteTable() {

        return "DROP TABLE IF EXISTS  " + DepartmentActivityRelationContract.DepartmentActivityRelationTable.TABLE_NAME;
    }

    /**
     * BaseColumns brings in the _ID name, but this table never creates that column.
     */
    public static abstract class DepartmentActivityRelationTable implements BaseColumns {
        public static final String TABLE_NAME = "department_activity";
        public static final String COLUMN_ACTIVITY_ID = "activity_id";
        public static final String COLUMN_DEPARTMENT_ID = "department_id";
    }
}
