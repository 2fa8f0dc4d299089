/*
 * Reads and writes crisis status rows in the local reaxium_crisis_status SQLite table on top of
 * the generic ReaxiumDAO base, which this class supplies with its projection, its cursor-to-object
 * and object-to-ContentValues mappers, and its table name. The two list queries use the base
 * class's dbHelper and database fields directly. Each opens a readable database, filters by
 * business id, walks the cursor row by row through getTableObjectFromAResultSet and closes the
 * cursor in a finally block. getInstance creates a shared instance lazily.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.modules.crixis_module.model.CrisisStatus;

import java.util.ArrayList;
import java.util.List;

public class CrisisStatusDAO extends ReaxiumDAO<CrisisStatus> {

    /**
     * Column set requested by both queries; getTableObjectFromAResultSet looks up each of these
     * five columns by name, so dropping one here leaves that lookup without a match.
     */
    private final String [] projection = {
            "_id",
            "crisis_status_id",
            "business_id",
            "crisis_status_name",
            "status_description",
    };

    /**
     * Lazily created shared instance; it keeps the context from the first getInstance call and
     * ignores the contexts of later calls.
     */
    private static CrisisStatusDAO DAO;

    public CrisisStatusDAO(Context context) {
        super(context);
    }

    public static CrisisStatusDAO getInstance(Context context ){
        if(DAO == null){
            DAO = new CrisisStatusDAO(context);
        }
        return DAO;
    }


    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected CrisisStatus getTableObjectFromAResultSet(Cursor resultSet) {
        // Columns are read by name rather than by position, so the order of the projection array
        // does not matter.
        CrisisStatus object = new CrisisStatus();
        object.set_id( resultSet.getInt( resultSet.getColumnIndex( "_id")) );
        object.setCrisisStatusId( resultSet.getInt( resultSet.getColumnIndex( "crisis_status_id")) );
        object.setBusinessId( resultSet.getInt( resultSet.getColumnIndex( "business_id")) );
        object.setCrisisStatusName( resultSet.getString( resultSet.getColumnIndex( "crisis_status_name")) );
        object.setStatusDescription( resultSet.getString( resultSet.getColumnIndex( "status_description")) );

        return object;
    }

    @Override
    protected ContentValues fillADBObject(CrisisStatus object) {

        // _id is not written here, so a value set through set_id is never stored by this mapper.
        ContentValues values = new ContentValues();

        values.put( "crisis_status_id" , object.getCrisisStatusId());
        values.put( "business_id" , object.getBusinessId());
        values.put( "crisis_status_name"  , object.getCrisisStatusName());
        values.put( "status_description"  , object.getStatusDescription());

        return values;
    }

    /**
     * Returns every crisis status of one business in whatever order SQLite yields them, since no
     * ORDER BY is given. An unknown business id gives an empty list; on a query error the error is
     * logged and the rows read so far are returned.
     */
    public List<CrisisStatus> getCrisisStatusListByBusinessId(long businessId){
        List<CrisisStatus> crisisStatusList = new ArrayList<CrisisStatus>();

        Cursor resultSet = null;

        try{
            database = dbHelper.getReadableDatabase();

            String selection      = "business_id" + "=?" ;
            // The id is bound as text, so 42 becomes "42", and it never becomes part of the SQL
            // string itself.
            String [] whereParams = {businessId + ""};

            String tableName          = "reaxium_crisis_status";
            String [] columns         = getProjection();
            String groupBy            = null;
            String having             = null;
            String orderBy            = null;
            String limit              = null;

            resultSet = database.query(
                    tableName,
                    columns,
                    selection,
                    whereParams,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );


            // moveToFirst is false for an empty result, so the do-while only starts when there is
            // at least one row.
            if( resultSet.moveToFirst() ){
                do{
                    CrisisStatus object = getTableObjectFromAResultSet( resultSet );
                    if( object != null){
                        crisisStatusList.add(object);
                    }
                }while( resultSet.moveToNext() );
            }

        }catch(Exception e){
            Log.e(TAG, "Error retrieving user information from the device db", e);
        }finally {
            if( resultSet != null && resultSet.isClosed() == false ){
                resultSet.close();
            }
        }

        return crisisStatusList;
    }


    /**
     * Method to get the crisis status list that needs to be used to updated the crisis record, the available
     * options are not all possible values of the crisis status table
     *
     * @param businessId the business id
     * @return The list with the possible crisis status list
     */
    public List<CrisisStatus> getCrisisStatusListForUpdate(long businessId){
        List<CrisisStatus> crisisStatusList = new ArrayList<CrisisStatus>();

        Cursor resultSet = null;

        try{
            database = dbHelper.getReadableDatabase();


            // Only the business id is bound; the excluded status ids 2, 3 and 7 are literals in
            // the SQL. For business 9 with statuses 1, 2 and 4, the query returns the rows for 1
            // and 4.
            String selection = "business_id" + " = ? "    +
                            " AND " + "crisis_status_id" + " NOT IN (2, 3, 7) ";

            String [] whereParams = {businessId + ""};

            String tableName          = "reaxium_crisis_status";
            String [] columns         = getProjection();
            String groupBy            = null;
            String having             = null;
            String orderBy            = null;
            String limit              = null;

            resultSet = database.query(
                    tableName,
                    columns,
                    selection,
                    whereParams,
                    groupBy,
                    having,
                    orderBy,
                    limit
            );


            if( resultSet.moveToFirst() ){
                do{
                    CrisisStatus object = getTableObjectFromAResultSet( resultSet );
                    if( object != null){
                        crisisStatusList.add(object);
                    }
                }while( resultSet.moveToNext() );
            }

        }catch(Exception e){
            Log.e(TAG, "Error retrieving user information from the device db", e);
        }finally {
            if( resultSet != null && resultSet.isClosed() == false ){
                resultSet.close();
            }
        }

        return crisisStatusList;
    }

    @Override
    protected String getTableName() {
        return "reaxium_crisis_status";
    }

}
