/*
 * Maps ActivitiesUsers objects to and from rows of the activities_users table and adds lookups by
 * place, and by activity plus place. It supplies the ReaxiumDAO hooks (table name, projection,
 * cursor-to-model mapping and model-to-ContentValues) and uses the inherited getAll and
 * insertMany. A user list is flattened into one text column by getUserActivityUsersDigested on
 * write and rebuilt by getActivityUsers on read. The rebuilt User objects carry only their ids.
 * getActivitiesByPlaceId turns stored activity ids into full Activities objects through
 * ActivitiesDAO.
 */
package braverix.reaxium_access_control.modules.attendance.database.activities_users.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.database.activities.dao.ActivitiesDAO;
import braverix.reaxium_access_control.modules.attendance.database.activities_users.contract.ActivitiesUsersContract;
import braverix.reaxium_access_control.modules.attendance.model.Activities;
import braverix.reaxium_access_control.modules.attendance.model.ActivitiesUsers;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesUsersDAO extends ReaxiumDAO<ActivitiesUsers> {
    /**
     * This is the single shared instance, created on the first getInstance call. The context
     * passed then is the one kept, and later contexts are ignored.
     */
    private static ActivitiesUsersDAO DAO;
    /**
     * Every query in this class requests these four columns, all of which ActivitiesUsersContract
     * creates.
     */
    private final String projection[] = {
            ActivitiesUsersContract.ActivitiesUsersTable._ID,
            ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_ID_SYSTEM,
            ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_PLACE_ID,
            ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_USERS
    };

    protected ActivitiesUsersDAO(Context context) {
        super(context);
    }

    public static ActivitiesUsersDAO getInstance(Context context) {

        if ( DAO == null ) {
            DAO = new ActivitiesUsersDAO(context);
        }
        return DAO;
    }

    protected String[] getProjection() {
        return projection;
    }

    protected String getTableName() {
        return ActivitiesUsersContract.ActivitiesUsersTable.TABLE_NAME;
    }

    /**
     * Reads the row at the cursor's current position, finding each column by name so projection
     * order does not matter. The users column must not be NULL, since getActivityUsers splits it
     * directly.
     */
    protected ActivitiesUsers getTableObjectFromAResultSet(Cursor resultSet) {
        ActivitiesUsers activitiesUsers = new ActivitiesUsers();
        activitiesUsers.setId( resultSet.getLong( resultSet.getColumnIndex( ActivitiesUsersContract.ActivitiesUsersTable._ID )));

        activitiesUsers.setActivityIdSystem( resultSet.getLong(
                resultSet.getColumnIndex( ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_ID_SYSTEM ) ) );

        // place_id is declared TEXT but read with getLong, so it is expected to hold numeric text.
        activitiesUsers.setPlaceId( resultSet.getLong(
                resultSet.getColumnIndex( ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_PLACE_ID ) ) );

        String usersDigested =
                resultSet.getString( resultSet.getColumnIndex( ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_USERS ) );

        activitiesUsers.setUsers( getActivityUsers( usersDigested ));
        return activitiesUsers;
    }

    /**
     * _ID is not put, so SQLite assigns the row id. Users go in as the comma-joined digest.
     */
    protected ContentValues fillADBObject( ActivitiesUsers model ) {
        ContentValues values = new ContentValues();
        values.put( ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_ID_SYSTEM, model.getActivityIdSystem() );
        values.put( ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_PLACE_ID, model.getPlaceId() );
        values.put( ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_USERS, getUserActivityUsersDigested( model.getUsers() ) );

        return values;
    }

    /**
     * Splits on the separator and parses each piece as a long id. For example, "12,7,x" gives
     * users 12 and 7. An empty string splits to one empty piece that fails to parse, so the result
     * is an empty list. digestUsers must not be null.
     */
    public static List<User> getActivityUsers(String digestUsers){
        List<User> usersList = new ArrayList<>();
        String usersValues[] = digestUsers.split(ActivitiesUsersContract.USER_DIGEST_CHARACTER);
        // Input made only of separators, such as ",", splits to zero pieces, and the loop is
        // skipped.
        if(usersValues.length > 0){
            for(String userStr : usersValues) {
                try {
                    User user = new User();
                    user.setUserId(Long.parseLong(userStr));
                    usersList.add(user);
                }catch (NumberFormatException e){
                    /* entries that are not numeric ids are skipped */
                }
            }
        }
        return usersList;
    }

    /**
     * Appends each id followed by a separator, then cuts the last character. For example, ids 12
     * and 7 build "12,7," and return "12,7". A null or empty list returns "".
     */
    public static String getUserActivityUsersDigested(List<User> userList){
        StringBuilder builder = new StringBuilder();
        if(userList != null && !userList.isEmpty()){
            for(User user : userList){
                String id = user.getUserId() + ActivitiesUsersContract.USER_DIGEST_CHARACTER;
                builder.append(id);
            }
        }
        String result = builder.toString();
        // The cut runs only when something was appended; on an empty string, substring(0, -1)
        // would throw.
        if(!"".equals(result)){
            return result.substring(0, result.length() - 1);
        }
        return "";
    }

    /**
     * The list must not be null, because isEmpty is called on it. An empty list inserts nothing
     * and only logs an error. The logged number is whatever insertMany returns.
     */
    public void insertActivitiesUsers(List<ActivitiesUsers> activitiesUserList ) {

        if( !activitiesUserList.isEmpty() ) {
            long aNewRowId = insertMany( activitiesUserList );
            Log.d( TAG, "Activity user created: " + aNewRowId );
        }else{
            Log.e( TAG, "Actividad en null no se puede registrar en sistema" );
        }
    }

    public List<ActivitiesUsers> getAllActivitiesUsers( String orderBy ) {

        return getAll( orderBy );
    }

    /**
     * Each row whose place_id equals placeId is resolved through ActivitiesDAO. Ids with no stored
     * activity are left out. If several rows share an activity id, that activity appears once per
     * row.
     */
    public List<Activities> getActivitiesByPlaceId(long placeId) {
        List<Activities> activities = new ArrayList<>();
        String selection = ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_PLACE_ID + " = ?";
        // placeId is bound as text, matching the column's TEXT declaration.
        String[] selectionArgs = { String.valueOf(placeId) };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                ActivitiesUsersContract.ActivitiesUsersTable.TABLE_NAME,
                getProjection(),
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if (cursor != null) {
            ActivitiesDAO activitiesDAO = ActivitiesDAO.getInstance(context);
            // Makes one ActivitiesDAO lookup per matching row.
            while (cursor.moveToNext()) {
                long activityId = cursor.getLong(cursor.getColumnIndex(ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_ID_SYSTEM));
                Activities activity = activitiesDAO.getActivityById(String.valueOf(activityId));
                if (activity != null) {
                    activities.add(activity);
                }
            }
            cursor.close();
        }

        return activities;
    }

    /**
     * Concatenates the users of every row matching both ids, in cursor order, and keeps duplicates
     * across rows. An empty result means no row matched or no id parsed.
     */
    public List<User> getUsersByActivityAndPlace(long activityId, long placeId) {
        List<User> users = new ArrayList<>();
        String selection = ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_ID_SYSTEM + " = ? AND " +
                ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_PLACE_ID + " = ?";
        String[] selectionArgs = {
                String.valueOf(activityId),
                String.valueOf(placeId)
        };

        Log.d(TAG, "Querying for activityId: " + activityId + ", placeId: " + placeId);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                ActivitiesUsersContract.ActivitiesUsersTable.TABLE_NAME,
                getProjection(),
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if (cursor != null) {
            Log.d(TAG, "Cursor count: " + cursor.getCount());
            while (cursor.moveToNext()) {
                // Each row's digest follows the same format rules as getActivityUsers, so a NULL
                // users value would fail in the split.
                String usersDigested = cursor.getString(cursor.getColumnIndex(ActivitiesUsersContract.ActivitiesUsersTable.COLUMN_USERS));
                Log.d(TAG, "Users Digested: " + usersDigested);
                List<User> userList = getActivityUsers(usersDigested);
                users.addAll(userList);
            }
            cursor.close();
        } else {
            Log.d(TAG, "Cursor is null");
        }

        return users;
    }
}
