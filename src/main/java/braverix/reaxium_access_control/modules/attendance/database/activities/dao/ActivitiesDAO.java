/*
 * Stores and looks up activities in the activities table on top of ReaxiumDAO, supplying the table
 * name, the projection and the mappings between cursor rows and Activities objects. Lookups either
 * use the base class's column filter and getAll, or run SQL text with values bound as query
 * arguments. That SQL is either passed in by the caller or read from the asset folder. Two static
 * helpers convert between a delimited string of user ids and a list of User objects that carry
 * only the id.
 */
package braverix.reaxium_access_control.modules.attendance.database.activities.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.database.activities.contract.ActivitiesContract;
import braverix.reaxium_access_control.modules.attendance.model.Activities;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesDAO extends ReaxiumDAO<Activities> {

    private static ActivitiesDAO DAO;

    protected ActivitiesDAO(Context context){
        super(context);
    }

    /**
     * Lazily creates the shared instance; the context from the first call is the one kept.
     */
    public static ActivitiesDAO getInstance(Context context) {
        if(DAO == null){
            DAO = new ActivitiesDAO(context);
        }
        return DAO;
    }

    private final String[] projection = {ActivitiesContract.ActivitiesTable._ID, ActivitiesContract.ActivitiesTable.COLUMN_ID_SYSTEM, ActivitiesContract.ActivitiesTable.COLUMN_NAME};


    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected String getTableName() {
        return ActivitiesContract.ActivitiesTable.TABLE_NAME;
    }

    @Override
    protected Activities getTableObjectFromAResultSet(Cursor resultSet) {
        Activities activities = new Activities();
        // _ID maps to id and activity_id maps to activityIdSystem; getActivityById searches on the
        // activity_id column.
        activities.setId(resultSet.getLong(resultSet.getColumnIndex(ActivitiesContract.ActivitiesTable._ID)));
        activities.setActivityIdSystem(resultSet.getLong(resultSet.getColumnIndex(ActivitiesContract.ActivitiesTable.COLUMN_ID_SYSTEM)));
        activities.setName(resultSet.getString(resultSet.getColumnIndex(ActivitiesContract.ActivitiesTable.COLUMN_NAME)));
        return activities;
    }

    @Override
    protected ContentValues fillADBObject(Activities activities) {

        // _ID is not put, so only activity_id and the name come from the object.
        ContentValues values = new ContentValues();
        values.put(ActivitiesContract.ActivitiesTable.COLUMN_ID_SYSTEM, activities.getActivityIdSystem());
        values.put(ActivitiesContract.ActivitiesTable.COLUMN_NAME, activities.getName());

        return values;
    }

    public static List<User> getActivityUsers(String users){
        List<User> tmpUsers = new ArrayList<>();

        // Each token is parsed as a long, and tokens that are not numbers are skipped. For
        // example, "12;abc;7" yields users 12 and 7, and an empty string yields an empty list.
        // users must not be null, because split is called on it directly.
        String[] usersArray = users.split(ActivitiesContract.USER_DIGEST_CHARACTER);

        if (usersArray.length > 0){
            for (String userId: usersArray){
                try{
                    User user = new User();
                    user.setUserId(Long.parseLong(userId));
                    tmpUsers.add(user);
                }catch (NumberFormatException e){
                    // Do nothing
                }
            }
        }

        return tmpUsers;
    }

    public static String getUserActivityUsersDigested(List<User> users){

        String usersDigested = "";

        StringBuilder usersIdBuilder = new StringBuilder();
        if (users != null && !users.isEmpty()){
            for (User user: users){
                // A comma is appended after each id and the final one is cut off below, so [3, 9]
                // gives "3,9", and a null or empty list gives an empty string.
                usersIdBuilder.append(user.getUserId() + ",");
            }
        }

        usersDigested = usersIdBuilder.toString();

        // Drop the trailing separator
        if (!"".equals(usersDigested)){
            usersDigested = usersDigested.substring(0 , usersDigested.length() - 1);
        }

        return usersDigested;
    }

    public void insertActivities(final List<Activities> activitiesList){

        Long rowId = 0L;

        // A null list would throw here; an empty one only logs and inserts nothing. The logged
        // number is whatever insertMany returns, cast to long.
        if (!activitiesList.isEmpty()){
            rowId = (long) insertMany(activitiesList);
            Log.d(TAG, "Activity created: " + rowId);
        }else{
            Log.e(TAG, "Actividad en null no se puede registrar en sistema");
        }

    }

    public List<Activities> getActivitiesByDepartment(String query, String departmentId){

        // The caller's query must hold one ? placeholder, which departmentId fills.
        return executeQueryRaw(query, new String[] {departmentId});
    }

    /**
     * Runs the activities_on_device_filtered.sql query with the given filter
     *
     * @return List<Activities>
     */
    public List<Activities> getActivitiesOnTheDeviceFiltered(final String filter){

        // The SQL is read from an asset file on each call, with filter bound as its single
        // argument.
        String selection = GGUtil.getFileContentFromAssetFolder(context, "activities_on_device_filtered.sql");

        return executeQueryRaw(selection, new String[] {filter});
    }

    public List<Activities> getAllActivities(final String sort){
        return getAll(sort);
    }

    public List<Activities> getActivitiesByDepartmentFiltered(final String departmentIdSystem, final String filter){

        String selection = GGUtil.getFileContentFromAssetFolder(context, "department_activities_relation_filtered.sql");

        // Arguments bind in order: departmentIdSystem first, then filter.
        return executeQueryRaw(selection, new String[] {departmentIdSystem, filter});
    }

    public Activities getActivityById(final String id){
        Activities activity = null;

        // Matches on activity_id rather than the local _ID, and returns the first match or null.
        String[] where = {ActivitiesContract.ActivitiesTable.COLUMN_ID_SYSTEM};

        String[] whereValues = { id };

        List<Activities> activities =  getBySelectedColumns(where, whereValues, null, null, null);

        if (!activities.isEmpty()){
            activity = activities.get(0);
        }

        return activity;
    }


}
