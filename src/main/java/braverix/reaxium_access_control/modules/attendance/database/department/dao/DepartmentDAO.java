/*
 * Stores and reads departments in the department table via ReaxiumDAO, mapping each Department to
 * its system id, name and type id and back. Inserts take a single department or a list and log the
 * outcome. Reads return every row, or a filtered set whose SQL GGUtil provides under the name
 * department_filtered.sql, run with the filter as its one bind argument. Callers reach all of this
 * through the shared instance from getInstance.
 */
package braverix.reaxium_access_control.modules.attendance.database.department.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.database.department.contract.DepartmentContract;
import braverix.reaxium_access_control.modules.attendance.model.Department;

import java.util.List;

public class DepartmentDAO extends ReaxiumDAO<Department> {
    /**
     * Shared instance. The first context passed to getInstance is the one kept, and later ones are
     * ignored.
     */
    private static DepartmentDAO DAO;
    private final String projection[] = {
            DepartmentContract.DepartmentTable._ID,
            DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_ID_SYSTEM,
            DepartmentContract.DepartmentTable.COLUMN_NAME,
            DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_TYPE,
    };

    protected DepartmentDAO(Context context) {
        super(context);
    }

    public static DepartmentDAO getInstance(Context context) {

        if ( DAO == null ) {
            DAO = new DepartmentDAO(context);
        }
        return DAO;
    }

    protected String[] getProjection() {
        return projection;
    }

    protected String getTableName() {
        return DepartmentContract.DepartmentTable.TABLE_NAME;
    }

    /**
     * Columns are found by name. The type id is read with getInt to match its INTEGER declaration,
     * while _ID and the system id are read as longs.
     */
    protected Department getTableObjectFromAResultSet(Cursor resultSet) {
        Department department= new Department();
        department.setId( resultSet.getLong( resultSet.getColumnIndex( DepartmentContract.DepartmentTable._ID )));

        department.setDepartmentId( resultSet.getLong(
                resultSet.getColumnIndex( DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_ID_SYSTEM ) ) );

        department.setDepartmentName( resultSet.getString(
                resultSet.getColumnIndex( DepartmentContract.DepartmentTable.COLUMN_NAME ) ) );

        department.setDepartmentTypeId( resultSet.getInt(
                resultSet.getColumnIndex( DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_TYPE) ) );
        return department;
    }

    /**
     * _ID is left out so that SQLite assigns it on insert.
     */
    protected ContentValues fillADBObject( Department model ) {
        ContentValues values = new ContentValues();
        values.put(DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_ID_SYSTEM, model.getDepartmentId());
        values.put(DepartmentContract.DepartmentTable.COLUMN_NAME, model.getDepartmentName());
        values.put(DepartmentContract.DepartmentTable.COLUMN_DEPARTMENT_TYPE, model.getDepartmentTypeId());
        return values;
    }

    /**
     * A null department is skipped with an error log. Otherwise the department name and the value
     * returned by insertOne are logged.
     */
    public void insertDepartment(Department department){
        if(department != null){
            long dependenceId = insertOne(department);
            Log.i( TAG, "Department created: " + department.getDepartmentName() + " " + dependenceId );
        }else{
            Log.e( TAG, "Department es null no se puede registrar en sistema" );
        }
    }

    /**
     * departments must not be null, because isEmpty is called on it. An empty list inserts nothing
     * and only logs an error.
     */
    public void insertDepartments(List<Department> departments){
        if(!departments.isEmpty()){
            long dependenceId = insertMany(departments);
            Log.i( TAG, "Departments created: " + dependenceId );
        }else{
            Log.e( TAG, "Department es null no se puede registrar en sistema" );
        }
    }

    /**
     * A null ordering is passed to getAll, so rows come back in whatever order the database
     * returns them.
     */
    public List<Department> getAllDepartments(){
        return getAll(null);
    }

    /**
     * The SQL text is fetched from GGUtil on every call. filter is passed as the single bind
     * argument, so the statement is expected to take one.
     */
    public List<Department> getAllDepartmentsFiltered(String filter){

        String sql = GGUtil.getFileContentFromAssetFolder(context, "department_filtered.sql" );

        String[] args = {filter};

        return executeQueryRaw(sql, args);
    }
}
