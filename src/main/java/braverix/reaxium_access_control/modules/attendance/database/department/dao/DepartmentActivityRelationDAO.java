/*
 * Reads and writes department-activity link rows through ReaxiumDAO, supplying its table name,
 * projection and the mapping between a DepartmentActivityRelation and a row. Callers take the
 * shared instance from getInstance and add links one at a time with insertOne or as a batch with
 * insertMany. The mapping only touches the activity and department ids, since the table has no row
 * id.
 */
package braverix.reaxium_access_control.modules.attendance.database.department.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.attendance.database.department.contract.DepartmentActivityRelationContract;
import braverix.reaxium_access_control.modules.attendance.model.DepartmentActivityRelation;

import java.util.List;

public class DepartmentActivityRelationDAO extends ReaxiumDAO<DepartmentActivityRelation> {
    /**
     * Shared instance. Only the first context passed to getInstance is kept.
     */
    private static DepartmentActivityRelationDAO DAO;
    /**
     * Only the two columns that exist are listed. Adding _ID here would make queries fail, because
     * the contract creates no such column.
     */
    private final String projection[] = {
            DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_ACTIVITY_ID,
            DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_DEPARTMENT_ID,
    };

    protected DepartmentActivityRelationDAO(Context context) {
        super(context);
    }

    public static DepartmentActivityRelationDAO getInstance(Context context) {

        if ( DAO == null ) {
            DAO = new DepartmentActivityRelationDAO(context);
        }
        return DAO;
    }

    protected String[] getProjection() {
        return projection;
    }

    protected String getTableName() {
        return DepartmentActivityRelationContract.DepartmentActivityRelationTable.TABLE_NAME;
    }

    /**
     * The model gets no row id, since the table has none to read.
     */
    protected DepartmentActivityRelation getTableObjectFromAResultSet(Cursor resultSet) {
        DepartmentActivityRelation relation= new DepartmentActivityRelation();
        relation.setActivityId( resultSet.getLong(
                resultSet.getColumnIndex( DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_ACTIVITY_ID ) ) );

        relation.setDepartmentId( resultSet.getLong(
                resultSet.getColumnIndex( DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_DEPARTMENT_ID ) ) );

        return relation;
    }

    protected ContentValues fillADBObject( DepartmentActivityRelation model ) {
        ContentValues values = new ContentValues();
        values.put(DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_ACTIVITY_ID, model.getActivityId());
        values.put(DepartmentActivityRelationContract.DepartmentActivityRelationTable.COLUMN_DEPARTMENT_ID, model.getDepartmentId());
        return values;
    }

    /**
     * A null relation is not inserted and only an error is logged. Otherwise the value returned by
     * insertOne is logged.
     */
    public void insertDepartmentActivityRelation(DepartmentActivityRelation departmentActivityRelation){
        if(departmentActivityRelation != null){
            long dependenceId = insertOne(departmentActivityRelation);
            Log.e( TAG, "Relacion entre departamento y actividad creadas:" + dependenceId );
        }else{
            Log.e( TAG, "Relacion entre departamento y actividad es null" );
        }
    }

    /**
     * The list must not be null, because isEmpty is called on it. An empty list inserts nothing
     * and only logs an error.
     */
    public void insertDepartmentsActivitiesRelation(List<DepartmentActivityRelation> departmentActivityRelations){
        if(!departmentActivityRelations.isEmpty()){
            long dependenceId = insertMany(departmentActivityRelations);
            Log.e( TAG, "Relacion entre departamento y actividad creadas:" + dependenceId );
        }else{
            Log.e( TAG, "Relacion entre departamento y actividad es null" );
        }
    }
}
