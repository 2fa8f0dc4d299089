/*
 * Reads and writes reaxium_users for the rest of the app. Lookups and lists go through getUsers
 * with the shared projection, raw and asset-file queries go through executeQueryRaw, and every row
 * becomes a User through fillAUser, which accepts any set of selected columns. The singleton keeps
 * one ReaxiumDbHelper and stores the readable or writable handle it fetches before each query or
 * write in the shared database field. Most methods that build lists or objects catch and log
 * failures, then return what was read so far, null or zero; methods returning a Cursor or
 * PaginationResponse leave the cursor open for the caller to close. Voting enrolments share the
 * table but have no user_id and carry user_type VOTING, so device-user searches filter on user_id
 * IS NOT NULL and voting queries on the user type.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersContract.ReaxiumUsers;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.database.paginator.PaginationResponse;
import braverix.reaxium_access_control.framework.database.paginator.Paginator;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.BiometricData;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserAccessControl;
import braverix.reaxium_access_control.model.UserAccessData;
import braverix.reaxium_access_control.model.UserType;
import braverix.reaxium_access_control.modules.attendance.database.activities_users.dao.ActivitiesUsersDAO;
import braverix.reaxium_access_control.modules.attendance.model.Activities;
import braverix.reaxium_access_control.modules.attendance.model.Places;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDBContract.SeatingChartTable;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to reaxium_users, the users with access to the device (filled by the synchronization),
 * and to the persons enrolled on the device by the voting module (rows of user type VOTING, with
 * no user_id).
 */
public class ReaxiumUsersDAO {

    public static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * user_type of the persons enrolled by the voting module.
     */
    public static final String VOTING_USER_TYPE = "VOTING";

    /**
     * User type ids of the users who log in on the device with their fingerprint: administrators
     * (1, 5, 8), drivers (4) and teachers (7, 9).
     */
    private static final String LOGIN_USER_TYPE_IDS = "1,4,5,7,8,9";

    /**
     * Maximum number of persons the crisis searches return.
     */
    private static final int PERSONS_LIMIT = 50;

    /**
     * Sort orders of getPassengersWithOrderFilter.
     */
    public static final int ORDER_BY_FIRST_NAME = 1;
    public static final int ORDER_BY_LAST_NAME = 2;

    /**
     * Queries of the passenger search paginators, by input source: the pin pad filters by
     * document id, the keyboard by name.
     */
    private static final String PASSENGERS_FILTERED_SQL = "getAllPassengersFiltered.sql";
    private static final String PASSENGERS_FILTERED_BY_KEYBOARD_SQL = "getAllPassengersFilteredByKeyboard.sql";

    /**
     * Created lazily by getInstance; the Context of the first call is kept for the life of the
     * instance.
     */
    private static ReaxiumUsersDAO reaxiumUsersDAO;

    /**
     * Source of the readable and writable handles, taken once from ReaxiumDbHelper.getInstance.
     */
    private final ReaxiumDbHelper dbHelper;
    /**
     * Needed to read the .sql asset files, to reach ActivitiesUsersDAO and to get the shared Gson.
     */
    private final Context context;
    /**
     * Reassigned at the start of each query or write, so it holds whatever handle the last call
     * fetched; installUsersAndAccessOnTheDevice reads it again in its finally block.
     */
    private SQLiteDatabase database;

    /**
     * Columns read by getUsers and the voting queries. The login name, login password and document
     * code columns are not selected, though getUserByUserAndPassword can still filter on them.
     * fillAUser reads by column name, so the order here does not matter.
     */
    private final String[] projection = {
            ReaxiumUsers._ID,
            ReaxiumUsers.COLUMN_NAME_USER_ID,
            ReaxiumUsers.COLUMN_NAME_USER_ACCESS_TYPE,
            ReaxiumUsers.COLUMN_NAME_USER_ACCESS_TYPE_ID,
            ReaxiumUsers.COLUMN_NAME_USER_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_SECOND_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_SECOND_LAST_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_NICK_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID,
            ReaxiumUsers.COLUMN_NAME_USER_STATUS,
            ReaxiumUsers.COLUMN_NAME_USER_TYPE,
            ReaxiumUsers.COLUMN_NAME_USER_TYPE_ID,
            ReaxiumUsers.COLUMN_NAME_USER_BIRTH_DATE,
            ReaxiumUsers.COLUMN_NAME_USER_PHOTO,
            ReaxiumUsers.COLUMN_NAME_USER_BUSINESS_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_BUSINESS_ID,
            ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE,
            ReaxiumUsers.COLUMN_NAME_USER_FINGERPRINT,
            ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_ID,
            ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_NAME,
            ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_TYPE_ID,
            ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE
    };

    /**
     * Private: the only instance comes from getInstance.
     */
    private ReaxiumUsersDAO(Context context) {
        this.dbHelper = ReaxiumDbHelper.getInstance(context);
        this.context = context;
    }

    //***************************************************************************************

    public static ReaxiumUsersDAO getInstance(Context context) {
        // Later calls return the first instance, whatever context they pass.
        if (reaxiumUsersDAO == null) {
            reaxiumUsersDAO = new ReaxiumUsersDAO(context);
        }
        return reaxiumUsersDAO;
    }

    //***************************************************************************************

    /**
     * The user whose login name and password match, or null.
     */
    public User getUserByUserAndPassword(String userName, String password) {
        // Both values are bound as selection arguments. If several rows match, getOneUser returns
        // the first one the query yields.
        return getOneUser(ReaxiumUsers.COLUMN_NAME_USER_LOGIN_NAME + "=? AND "
                + ReaxiumUsers.COLUMN_NAME_USER_LOGIN_PASSWORD + "=?", new String[]{userName, password});
    }

    //***************************************************************************************

    /**
     * The user who owns the RFID card (card id in reversed decimal form), or null.
     */
    public User getUserByRfidCode(String rfidCode) {
        // Exact match on the stored code. A read error is logged in getUsers and also ends as
        // null.
        return getOneUser(ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE + "=?", new String[]{rfidCode});
    }

    //***************************************************************************************

    /**
     * The user with the id who has a fingerprint template on the device, or null.
     */
    public User getUserByIdWithBiometricInfo(String userId) {
        // Rows without a template are excluded, so a user who has none yields null, just as an
        // unknown id does.
        return getOneUser(ReaxiumUsers.COLUMN_NAME_USER_ID + "=? AND "
                + ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE + " IS NOT NULL", new String[]{userId});
    }

    //***************************************************************************************

    /**
     * The user with the document id, or null. Voting enrolments are not users of the device and
     * are left out.
     */
    public User getUserByDocumentId(String documentId) {
        // The user_id test excludes voting enrolments: if a voting row and a synchronized row both
        // hold document 123, only the synchronized one can be returned.
        return getOneUser(ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID + "=? AND "
                + ReaxiumUsers.COLUMN_NAME_USER_ID + " IS NOT NULL", new String[]{documentId});
    }

    //***************************************************************************************

    public User getUserById(Long userId) {
        // The id is bound as its decimal text, e.g. 42L becomes "42".
        return getOneUser(ReaxiumUsers.COLUMN_NAME_USER_ID + "=?", new String[]{String.valueOf(userId)});
    }

    //***************************************************************************************

    /**
     * The user with the id among the users with access to the device, or null.
     */
    public User getUserWithAccessInDevice(String userId) {
        // Same query as getUserById, but with the id already given as text; no voting or biometric
        // condition is added.
        return getOneUser(ReaxiumUsers.COLUMN_NAME_USER_ID + "=?", new String[]{userId});
    }

    //***************************************************************************************

    /**
     * Users whose document id or names contain the filter text.
     */
    public List<User> getUserByFilter(String filter) {
        // A null or empty filter gives "%%", which lists every device user with at least one
        // searched column set; "ana" gives "%ana%". The % and _ characters typed in the filter act
        // as wildcards, and SQLite's LIKE ignores ASCII case by default.
        String pattern = "%" + (filter == null ? "" : filter) + "%";
        // ?1 is a numbered parameter, so the single pattern argument serves all four LIKE tests.
        // The concatenation lets "ana per" match a first name and a last name together.
        return getUsers(ReaxiumUsers.COLUMN_NAME_USER_ID + " IS NOT NULL AND ("
                        + ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID + " LIKE ?1 OR "
                        + ReaxiumUsers.COLUMN_NAME_USER_NAME + " LIKE ?1 OR "
                        + ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME + " LIKE ?1 OR ("
                        + ReaxiumUsers.COLUMN_NAME_USER_NAME + " || ' ' || " + ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME + ") LIKE ?1)",
                new String[]{pattern}, ReaxiumUsers.COLUMN_NAME_USER_NAME + " COLLATE NOCASE");
    }

    //***************************************************************************************

    /**
     * The user id and fingerprint template of every user who has one.
     */
    public List<BiometricData> getUsersBiometricData() {
        List<BiometricData> biometricDataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Only the two columns are selected, and the loop reads them by position 0 and 1.
            cursor = database.query(getTableName(),
                    new String[]{ReaxiumUsers.COLUMN_NAME_USER_ID, ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE},
                    ReaxiumUsers.COLUMN_NAME_USER_ID + " IS NOT NULL AND " + ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE + " IS NOT NULL",
                    null, null, null, null);
            while (cursor.moveToNext()) {
                BiometricData biometricData = new BiometricData();
                biometricData.setUserId(cursor.getLong(0));
                biometricData.setBiometricCode(cursor.getString(1));
                biometricDataList.add(biometricData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the biometric data", e);
        } finally {
            closeTheResultSet(cursor);
        }
        // Partial if a read fails part way; empty if the query itself fails.
        return biometricDataList;
    }

    //***************************************************************************************

    /**
     * The fingerprint templates of the users who can log in on the device: administrators,
     * drivers and teachers.
     */
    public List<UserAccessData> getAdminUsersAndDriversWithBiometricAccessInSystem() {
        List<UserAccessData> userAccessDataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // The type ids from LOGIN_USER_TYPE_IDS are written into the SQL text rather than
            // bound as arguments.
            cursor = database.query(getTableName(),
                    new String[]{ReaxiumUsers.COLUMN_NAME_USER_ID, ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE},
                    ReaxiumUsers.COLUMN_NAME_USER_ID + " IS NOT NULL AND " + ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE + " IS NOT NULL AND "
                            + ReaxiumUsers.COLUMN_NAME_USER_TYPE_ID + " IN (" + LOGIN_USER_TYPE_IDS + ")",
                    null, null, null, null);
            while (cursor.moveToNext()) {
                UserAccessData userAccessData = new UserAccessData();
                userAccessData.setUserId(cursor.getLong(0));
                userAccessData.setBiometricCode(cursor.getString(1));
                userAccessDataList.add(userAccessData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the biometric data of the administrators and drivers", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return userAccessDataList;
    }

    //***************************************************************************************

    /**
     * The RFID codes of all the users who have a card.
     */
    public List<String> getAllRFIDonderControl() {
        List<String> rfidCodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // The distinct flag, the first argument, drops repeated codes, and both NULL and empty
            // codes are filtered out, so each card code appears once.
            cursor = database.query(true, getTableName(), new String[]{ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE},
                    ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE + " IS NOT NULL AND " + ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE + " <> ''",
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                rfidCodes.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the RFID codes", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return rfidCodes;
    }

    //***************************************************************************************

    /**
     * The roster of an activity at a place: the users of activities_users (server ids of the
     * activity and the place) found on the device.
     */
    public List<User> getAllUsersByActivity(Activities activity, Places place) {
        List<User> roster = new ArrayList<>();
        // Rows from activities_users supply only user ids; each is looked up again below so the
        // full device record is returned.
        List<User> activityUsers = ActivitiesUsersDAO.getInstance(context)
                .getUsersByActivityAndPlace(activity.getActivityIdSystem(), place.getPlaceId());
        for (User activityUser : activityUsers) {
            // getUserById returns null for users who are not on the device, and they are skipped.
            User user = getUserById(activityUser.getUserId());
            // List.contains compares with User.equals, so a repeated user is dropped only as far
            // as that equality recognises the two lookups as equal.
            if (user != null && !roster.contains(user)) {
                roster.add(user);
            }
        }
        return roster;
    }

    //***************************************************************************************

    /**
     * One page of the passengers of the bus search. The arguments are bound in the order of the
     * query file: route id, stop id, route id, trace id, route id, filter pattern. The pin pad
     * query filters by document id and the keyboard query by name. The query's cursor is left
     * open in the request: the caller reads the route status from it and closes it.
     */
    public PaginationResponse<User> getUsersPaginated(PaginationRequest paginationRequest, String[] arguments, boolean editedByPinPad) {
        // The file is read from assets on each call. The arguments array passes through unchanged,
        // so its order must follow the chosen file's placeholders.
        String sql = GGUtil.getFileContentFromAssetFolder(context,
                editedByPinPad ? PASSENGERS_FILTERED_SQL : PASSENGERS_FILTERED_BY_KEYBOARD_SQL);
        return paginate(paginationRequest, sql, arguments);
    }

    //***************************************************************************************

    /**
     * One page of the users of the attendance search. The only argument is the filter pattern,
     * matched against the document id (pin pad) or the names (keyboard). The cursor is left open
     * in the request for the caller.
     */
    public PaginationResponse<User> getAttendanceUsersPaginated(PaginationRequest paginationRequest, String[] arguments, boolean editedByPinPad) {
        // Both forms use ?1, so one pattern argument serves every LIKE test, e.g. "%12%" for the
        // pin pad.
        String filterCondition = editedByPinPad
                ? ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID + " LIKE ?1"
                : "(" + ReaxiumUsers.COLUMN_NAME_USER_NAME + " LIKE ?1 OR " + ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME + " LIKE ?1 OR ("
                + ReaxiumUsers.COLUMN_NAME_USER_NAME + " || ' ' || " + ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME + ") LIKE ?1)";
        // SELECT * returns every column, so the paginator's fillAUser can fill all fields. Voting
        // rows, which have no user_id, are left out.
        String sql = "SELECT * FROM " + getTableName()
                + " WHERE " + ReaxiumUsers.COLUMN_NAME_USER_ID + " IS NOT NULL AND " + filterCondition
                + " ORDER BY " + ReaxiumUsers.COLUMN_NAME_USER_NAME + " COLLATE NOCASE";
        return paginate(paginationRequest, sql, arguments);
    }

    //***************************************************************************************

    /**
     * One page of the passengers of merged routes: the users related to the given routes and
     * stops, with their stop action (in_out, id_route, id_stop) and their last access of the run
     * (access_type). The arguments are: stop id by distance, trace id, filter pattern (document id
     * for the pin pad, names for the keyboard). The cursor is left open in the request.
     */
    public PaginationResponse<User> getUsersPaginatedMultipleRun(PaginationRequest paginationRequest, List<String> routeIds, List<String> stopIds,
                                                                 String[] arguments, boolean editedByPinPad) {
        // Null lists become empty ones. An empty IN () list matches no row in SQLite, so without
        // routes or stops the page is empty.
        List<String> routes = routeIds != null ? routeIds : Collections.emptyList();
        List<String> stops = stopIds != null ? stopIds : Collections.emptyList();
        // arguments must hold at least three values; a shorter array throws here before any query
        // runs.
        List<String> bindings = new ArrayList<>();
        // ?1 stop id by distance, ?2 trace id, ?3 filter pattern; the route and stop ids follow.
        Collections.addAll(bindings, arguments[0], arguments[1], arguments[2]);
        // Each route id is numbered by its position in bindings, so after the three fixed
        // arguments the first route is ?4; routes [7, 9] give "?4,?5".
        StringBuilder routePlaceholders = new StringBuilder();
        for (String routeId : routes) {
            bindings.add(routeId);
            routePlaceholders.append(routePlaceholders.length() > 0 ? "," : "").append("?").append(bindings.size());
        }
        // Stop numbers continue after the routes: with routes [7, 9] and stops [3] the stop list
        // is "?6".
        StringBuilder stopPlaceholders = new StringBuilder();
        for (String stopId : stops) {
            bindings.add(stopId);
            stopPlaceholders.append(stopPlaceholders.length() > 0 ? "," : "").append("?").append(bindings.size());
        }
        // The filter reuses ?3, the third fixed argument, in every LIKE test.
        String filterCondition = editedByPinPad
                ? "u.user_document_id LIKE ?3"
                : "(u.user_name LIKE ?3 OR u.user_last_name LIKE ?3 OR (u.user_name || ' ' || u.user_last_name) LIKE ?3)";
        // access_type is the user's latest access in run ?2, taken by highest _id, and
        // assigned_seat is the seat on the route of the joined stop row. GROUP BY u.user_id keeps
        // one row per user when several stops match, and SQLite then takes the s columns from one
        // of those rows. (s.id_stop = ?1) DESC sorts users of that stop first, then by name.
        String sql = "SELECT u.*, s.in_out AS in_out, s.id_route AS id_route, s.id_stop AS id_stop,"
                + " (SELECT a.access_type FROM access_control a WHERE a.user_id = u.user_id AND a.trace_id = ?2"
                + " ORDER BY a._id DESC LIMIT 1) AS access_type,"
                + " (SELECT c.seat_name FROM seating_chart_table c WHERE c.assigned_to_id = u.user_id AND c.route_id = s.id_route"
                + " LIMIT 1) AS assigned_seat"
                + " FROM reaxium_users u JOIN reaxium_user_at_stop s ON s.user_id = u.user_id"
                + " WHERE s.id_route IN (" + routePlaceholders + ") AND s.id_stop IN (" + stopPlaceholders + ")"
                + " AND " + filterCondition
                + " GROUP BY u.user_id"
                + " ORDER BY (s.id_stop = ?1) DESC, u.user_name COLLATE NOCASE";
        // The positions in the final array match the ?n numbers built above.
        return paginate(paginationRequest, sql, bindings.toArray(new String[0]));
    }

    //***************************************************************************************

    /**
     * The passengers of a route with the seat assigned to them on that route, if any.
     */
    public List<User> getAvailablePassengersOfARoute(int routeId) {
        // "%" matches any non-null value, so this lists the route's passengers with at least one
        // searched name value set.
        return getPassengersOfARouteWithSeat(routeId, "%");
    }

    //***************************************************************************************

    /**
     * The passengers of a route whose names contain the text, with their assigned seat.
     */
    public List<User> getAvailablePassengersOfARouteFiltered(int routeId, String name) {
        // A null name becomes "%%", the same as the unfiltered list.
        return getPassengersOfARouteWithSeat(routeId, "%" + (name == null ? "" : name) + "%");
    }

    //***************************************************************************************

    /**
     * Users who board at the stop of the route (in_out 1) and have not boarded yet in the run.
     */
    public int getCountOfPassengersGettingIN(int stopId, int routeId, String traceId) {
        // Distinct users are counted, so a user listed twice at the stop counts once. Anyone with
        // an IN access anywhere in the run is no longer counted.
        String sql = "SELECT COUNT(DISTINCT s.user_id) FROM reaxium_user_at_stop s"
                + " WHERE s.id_stop = ? AND s.id_route = ? AND s.in_out = 1"
                + " AND NOT EXISTS (SELECT 1 FROM access_control a WHERE a.user_id = s.user_id AND a.trace_id = ? AND a.access_type = ?)";
        // The ids are bound as text; the fourth argument is the name of TrafficType.IN.
        return count(sql, new String[]{"" + stopId, "" + routeId, traceId, TrafficType.IN.getTrafficTypeName()});
    }

    //***************************************************************************************

    /**
     * Users who get off at the stop of the route (in_out 2) and are aboard: their last access in
     * the run is IN.
     */
    public int getCountOfPassengersGettingOUT(int stopId, int routeId, String traceId) {
        // Only the latest access of the run matters: a user whose last access is IN is aboard.
        // With no access the subquery is NULL, which never equals the name, so that user is not
        // counted.
        String sql = "SELECT COUNT(DISTINCT s.user_id) FROM reaxium_user_at_stop s"
                + " WHERE s.id_stop = ? AND s.id_route = ? AND s.in_out = 2"
                + " AND (SELECT a.access_type FROM access_control a WHERE a.user_id = s.user_id AND a.trace_id = ?"
                + " ORDER BY a._id DESC LIMIT 1) = ?";
        return count(sql, new String[]{"" + stopId, "" + routeId, traceId, TrafficType.IN.getTrafficTypeName()});
    }

    //***************************************************************************************

    /**
     * Runs the query of the asset file with the arguments. The caller reads and closes the
     * cursor; null if the query fails.
     */
    public Cursor getPassengers(String[] arguments, String queryFileName) {
        // executeQueryRaw strips trailing semicolons from the file text before running it.
        return executeQueryRaw(GGUtil.getFileContentFromAssetFolder(context, queryFileName), arguments);
    }

    //***************************************************************************************

    /**
     * Like getPassengers, sorted by first name (ORDER_BY_FIRST_NAME) or by last name
     * (ORDER_BY_LAST_NAME).
     */
    public Cursor getPassengersWithOrderFilter(String[] arguments, String queryFileName, int order) {
        // Any order value other than ORDER_BY_LAST_NAME, including unknown ones, sorts by first
        // name.
        String orderColumn = order == ORDER_BY_LAST_NAME ? ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME : ReaxiumUsers.COLUMN_NAME_USER_NAME;
        // The file's query is wrapped as a subquery so the ORDER BY can be added outside it, and
        // its trailing semicolon is removed first because it cannot stand inside the parentheses.
        // The inner query must expose the sort column; otherwise the query fails and null is
        // returned.
        String sql = "SELECT * FROM (" + withoutTrailingSemicolon(GGUtil.getFileContentFromAssetFolder(context, queryFileName))
                + ") ORDER BY " + orderColumn + " COLLATE NOCASE";
        return executeQueryRaw(sql, arguments);
    }

    //***************************************************************************************

    /**
     * Runs a query given either as the name of a .sql asset file or as SQL text. The caller reads
     * and closes the cursor; null if the query fails.
     */
    public Cursor executeQueryRaw(String sqlFileOrSql, String... arguments) {
        // Text ending in ".sql" is taken as an asset file name, and anything else, null included,
        // is run as SQL: "getAllPassengersFiltered.sql" is loaded, while "SELECT 1" runs as it is.
        String sql = sqlFileOrSql != null && sqlFileOrSql.trim().endsWith(".sql")
                ? GGUtil.getFileContentFromAssetFolder(context, sqlFileOrSql.trim())
                : sqlFileOrSql;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(withoutTrailingSemicolon(sql), arguments);
        } catch (Exception e) {
            Log.e(TAG, "Error running the query", e);
        }
        // A failed query is logged and gives null, so callers must check for null before moving
        // the cursor.
        return cursor;
    }

    //***************************************************************************************

    /**
     * Maps the current row to a User. Columns the query did not select are left unset, so the
     * method serves any query over reaxium_users.
     */
    public User fillAUser(Cursor cursor) {
        // The biometric code and fingerprint columns are not mapped here; fillAVotingPerson
        // decodes user_fingerprint on top of this result.
        User user = new User();
        // The id is set only when the column is present and not NULL, so voting rows leave it
        // unset.
        if (hasValue(cursor, ReaxiumUsers.COLUMN_NAME_USER_ID)) {
            user.setUserId(cursor.getLong(cursor.getColumnIndex(ReaxiumUsers.COLUMN_NAME_USER_ID)));
        }
        // Text fields read through getString become null when the column is absent or NULL.
        user.setFirstName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_NAME));
        user.setSecondName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_SECOND_NAME));
        user.setFirstLastName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME));
        user.setSecondLastName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_SECOND_LAST_NAME));
        user.setNickname(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_NICK_NAME));
        user.setDocumentId(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID));
        user.setPhoto(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_PHOTO));
        user.setRfid(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE));
        user.setBirthDate(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_BIRTH_DATE));
        // Numeric fields become 0 when absent or NULL, so a stored 0 cannot be told apart from a
        // missing value.
        user.setAccessTypeId(getInt(cursor, ReaxiumUsers.COLUMN_NAME_USER_ACCESS_TYPE_ID));
        user.setAccessTypeName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_ACCESS_TYPE));

        // UserType, Business and Department are created even when their columns are missing, so
        // callers get objects with empty fields rather than null.
        UserType userType = new UserType();
        userType.setUserTypeId(getInt(cursor, ReaxiumUsers.COLUMN_NAME_USER_TYPE_ID));
        userType.setUserTypeName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_TYPE));
        user.setUserType(userType);

        Business business = new Business();
        business.setBusinessId(getLong(cursor, ReaxiumUsers.COLUMN_NAME_USER_BUSINESS_ID));
        business.setBusinessName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_BUSINESS_NAME));
        user.setBusiness(business);

        Department department = new Department();
        department.setDepartmentId(getLong(cursor, ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_ID));
        department.setDepartmentName(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_NAME));
        // The department type id is read as text, unlike the other ids.
        department.setDepartmentTypeId(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_TYPE_ID));
        user.setDepartment(department);
        return user;
    }

    //***************************************************************************************

    /**
     * Persons (users of the device) whose names or document id contain the filter, with their
     * last status in the crisis; at most PERSONS_LIMIT, by last name.
     */
    public List<Person> getPersonsByFilterWithLimit(String filter, int crisisId) {
        List<Person> persons = new ArrayList<>();
        // Same pattern rule as getUserByFilter: a null filter gives "%%".
        String pattern = "%" + (filter == null ? "" : filter) + "%";
        // The inner query groups crisis_identification by person; with the bare MAX aggregate,
        // SQLite takes the status columns from the row with the highest crisis_identification_id,
        // the person's latest status in crisis ?1. The LEFT JOIN keeps persons without an
        // identification, whose status columns are NULL. PERSONS_LIMIT is written into the text,
        // not bound.
        String sql = "SELECT u.*, ci.person_status_id AS person_status_id, ci.person_status_name AS person_status_name"
                + " FROM reaxium_users u LEFT JOIN"
                + " (SELECT person_id, person_status_id, person_status_name, MAX(crisis_identification_id)"
                + " FROM crisis_identification WHERE crisis_id = ?1 GROUP BY person_id) ci ON ci.person_id = u.user_id"
                + " WHERE u.user_id IS NOT NULL AND (u.user_document_id LIKE ?2 OR u.user_name LIKE ?2 OR u.user_last_name LIKE ?2"
                + " OR (u.user_name || ' ' || u.user_last_name) LIKE ?2)"
                + " ORDER BY u.user_last_name COLLATE NOCASE LIMIT " + PERSONS_LIMIT;
        Cursor cursor = null;
        try {
            // crisisId is bound as ?1 and the pattern as ?2, matching the query's numbering.
            cursor = executeQueryRaw(sql, "" + crisisId, pattern);
            // The cursor is null when the query failed, and the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                persons.add(fillAPerson(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error searching the persons", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return persons;
    }

    //***************************************************************************************

    /**
     * Stores the users received with their credentials. A user already on the device is updated,
     * and a biometric credential (access type 2) also stores the user's fingerprint template.
     */
    public void installUsersAndAccessOnTheDevice(List<UserAccessControl> usersAccess) {
        try {
            database = dbHelper.getWritableDatabase();
            // All users go into one transaction: a failure on any user skips
            // setTransactionSuccessful, so endTransaction rolls back every change made by this
            // call.
            database.beginTransaction();
            for (UserAccessControl userAccess : usersAccess) {
                UserAccessData accessData = userAccess.getUserAccessData();
                // Entries without access data, user or user id are skipped, since the row is keyed
                // by user_id.
                if (accessData == null || accessData.getUser() == null || accessData.getUser().getUserId() == null) {
                    continue;
                }
                User user = accessData.getUser();
                ContentValues values = fillADBObject(user);
                // Without an access type the access and biometric columns are not put, so an
                // update leaves them as they were and an insert leaves them NULL.
                if (accessData.getAccessType() != null) {
                    values.put(ReaxiumUsers.COLUMN_NAME_USER_ACCESS_TYPE_ID, accessData.getAccessType().getAccessTypeId());
                    values.put(ReaxiumUsers.COLUMN_NAME_USER_ACCESS_TYPE, accessData.getAccessType().getAccessTypeName());
                    // The template is put only for access type 2, so other access types leave a
                    // stored template untouched.
                    if (accessData.getAccessType().getAccessTypeId() != null && accessData.getAccessType().getAccessTypeId() == 2L) {
                        values.put(ReaxiumUsers.COLUMN_NAME_USER_BIOMETRIC_CODE, accessData.getBiometricCode());
                    }
                }
                String[] whereArgs = {String.valueOf(user.getUserId())};
                // Update first and insert only when no row has the id: user 42 already present is
                // updated, while a new user 43 is inserted.
                int updated = database.update(getTableName(), values, ReaxiumUsers.COLUMN_NAME_USER_ID + "=?", whereArgs);
                if (updated == 0) {
                    database.insert(getTableName(), null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error installing the users on the device", e);
        } finally {
            // inTransaction keeps endTransaction from running when no transaction was begun, e.g.
            // when getWritableDatabase threw.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    //***************************************************************************************

    /**
     * The person enrolled by the voting module with the document id, or null.
     */
    public User getUserByDocumentIdForVotingProcess(String documentId) {
        User votingPerson = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // The full projection brings the fingerprint JSON for fillAVotingPerson; the limit "1"
            // returns at most one row even if the document was enrolled twice.
            cursor = database.query(getTableName(), projection,
                    ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID + "=? AND " + ReaxiumUsers.COLUMN_NAME_USER_TYPE + "=?",
                    new String[]{documentId, VOTING_USER_TYPE}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                votingPerson = fillAVotingPerson(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the voting person", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return votingPerson;
    }

    //***************************************************************************************

    /**
     * Enrols a person for the voting process; the enrolment date is now.
     */
    public void insertUserFrVotingProcess(User user) {
        try {
            database = dbHelper.getWritableDatabase();
            // Inserts a new row on each call; an existing enrolment of the same document is
            // changed through updateUserFrVotingProcess instead.
            database.insert(getTableName(), null, fillAVotingDBObject(user, DateUtil.todayAsString()));
        } catch (Exception e) {
            Log.e(TAG, "Error enrolling the voting person", e);
        }
    }

    //***************************************************************************************

    /**
     * Replaces the data of the enrolled person with the same document id; the enrolment date is
     * kept.
     */
    public void updateUserFrVotingProcess(User user) {
        try {
            // The stored enrolment date is read first so the rewritten JSON keeps it. When no
            // enrolment is found, today's date is used, and the update below then matches no row.
            User enrolled = getUserByDocumentIdForVotingProcess(user.getDocumentId());
            String creationTimeStamp = enrolled != null ? enrolled.getCreationTimeStamp() : DateUtil.todayAsString();
            database = dbHelper.getWritableDatabase();
            // The row is rewritten from the user, so name, document, photo and RFID values left
            // null in the user become NULL in the row.
            database.update(getTableName(), fillAVotingDBObject(user, creationTimeStamp),
                    ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID + "=? AND " + ReaxiumUsers.COLUMN_NAME_USER_TYPE + "=?",
                    new String[]{user.getDocumentId(), VOTING_USER_TYPE});
        } catch (Exception e) {
            Log.e(TAG, "Error updating the voting person", e);
        }
    }

    //***************************************************************************************

    /**
     * Every person enrolled for the voting process, by first name.
     */
    public List<User> getVotingPersonAvailable() {
        List<User> votingPersons = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Voting rows are found by user_type alone and sorted case-insensitively by first
            // name.
            cursor = database.query(getTableName(), projection, ReaxiumUsers.COLUMN_NAME_USER_TYPE + "=?",
                    new String[]{VOTING_USER_TYPE}, null, null, ReaxiumUsers.COLUMN_NAME_USER_NAME + " COLLATE NOCASE");
            while (cursor.moveToNext()) {
                votingPersons.add(fillAVotingPerson(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the voting persons", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return votingPersons;
    }

    //***************************************************************************************

    /**
     * The user's values for a row of reaxium_users.
     */
    protected ContentValues fillADBObject(User user) {
        // Values are put even when null, so an update clears those columns. User type, business
        // and department columns are written only when their object is present; a null object
        // leaves them unchanged on update.
        ContentValues values = new ContentValues();
        values.put(ReaxiumUsers.COLUMN_NAME_USER_ID, user.getUserId());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_NAME, user.getFirstName());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_SECOND_NAME, user.getSecondName());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_LAST_NAME, user.getFirstLastName());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_SECOND_LAST_NAME, user.getSecondLastName());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_NICK_NAME, user.getNickname());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_DOCUMENT_ID, user.getDocumentId());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_PHOTO, user.getPhoto());
        values.put(ReaxiumUsers.COLUMN_NAME_USER_RFID_CODE, user.getRfid());
        if (user.getUserType() != null) {
            values.put(ReaxiumUsers.COLUMN_NAME_USER_TYPE_ID, user.getUserType().getUserTypeId());
            values.put(ReaxiumUsers.COLUMN_NAME_USER_TYPE, user.getUserType().getUserTypeName());
        }
        if (user.getBusiness() != null) {
            values.put(ReaxiumUsers.COLUMN_NAME_USER_BUSINESS_ID, user.getBusiness().getBusinessId());
            values.put(ReaxiumUsers.COLUMN_NAME_USER_BUSINESS_NAME, user.getBusiness().getBusinessName());
        }
        if (user.getDepartment() != null) {
            values.put(ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_ID, user.getDepartment().getDepartmentId());
            values.put(ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_NAME, user.getDepartment().getDepartmentName());
            values.put(ReaxiumUsers.COLUMN_NAME_USER_DEPARTMENT_TYPE_ID, user.getDepartment().getDepartmentTypeId());
        }
        return values;
    }

    //***************************************************************************************

    protected String getTableName() {
        // Used by the query, update and insert calls and by the attendance SQL; several other
        // hand-written SQL strings name reaxium_users directly.
        return ReaxiumUsers.TABLE_NAME;
    }

    //***************************************************************************************

    /**
     * Fingerprints and enrolment date of a voting person, kept as JSON in user_fingerprint.
     */
    private static class VotingFingerprints {
        /**
         * Stored JSON keys are matched to these fields by name, so renaming one leaves values
         * already stored unread.
         */
        String fingerPrintAFeature;
        String fingerPrintBFeature;
        String fingerPrintAImage;
        String fingerPrintBImage;
        /**
         * The enrolment date is kept in the JSON, not in a column of its own.
         */
        String creationTimeStamp;
    }

    //***************************************************************************************

    private ContentValues fillAVotingDBObject(User user, String creationTimeStamp) {
        // Starts from the normal row values, then drops user_id so the row has none, which is what
        // separates voting rows from synchronized users.
        ContentValues values = fillADBObject(user);
        values.remove(ReaxiumUsers.COLUMN_NAME_USER_ID);
        // Replaces any user type name taken from the user with VOTING.
        values.put(ReaxiumUsers.COLUMN_NAME_USER_TYPE, VOTING_USER_TYPE);
        VotingFingerprints fingerprints = new VotingFingerprints();
        fingerprints.fingerPrintAFeature = user.getFingerPrintAFeature();
        fingerprints.fingerPrintBFeature = user.getFingerPrintBFeature();
        fingerprints.fingerPrintAImage = user.getFingerPrintAImage();
        fingerprints.fingerPrintBImage = user.getFingerPrintBImage();
        fingerprints.creationTimeStamp = creationTimeStamp;
        // Features, images and date are stored together as one JSON text.
        values.put(ReaxiumUsers.COLUMN_NAME_USER_FINGERPRINT, getGson().toJson(fingerprints));
        return values;
    }

    //***************************************************************************************

    private User fillAVotingPerson(Cursor cursor) {
        User user = fillAUser(cursor);
        String json = getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_FINGERPRINT);
        // A row without JSON keeps only the fields fillAUser set.
        VotingFingerprints fingerprints = json != null ? getGson().fromJson(json, VotingFingerprints.class) : null;
        if (fingerprints != null) {
            user.setFingerPrintAFeature(fingerprints.fingerPrintAFeature);
            user.setFingerPrintBFeature(fingerprints.fingerPrintBFeature);
            user.setFingerPrintAImage(fingerprints.fingerPrintAImage);
            user.setFingerPrintBImage(fingerprints.fingerPrintBImage);
            user.setCreationTimeStamp(fingerprints.creationTimeStamp);
        }
        return user;
    }

    //***************************************************************************************

    private Person fillAPerson(Cursor cursor) {
        User user = fillAUser(cursor);
        Person person = new Person();
        person.setUserId(user.getUserId());
        // personId is the user_id column as text, while userId holds the same value as a number.
        person.setPersonId(getString(cursor, ReaxiumUsers.COLUMN_NAME_USER_ID));
        person.setFirstName(user.getFirstName());
        person.setSecondName(user.getSecondName());
        person.setFirstLastName(user.getFirstLastName());
        person.setSecondLastName(user.getSecondLastName());
        person.setNickname(user.getNickname());
        person.setPhoto(user.getPhoto());
        person.setDocumentId(user.getDocumentId());
        person.setRfid(user.getRfid());
        person.setBusiness(user.getBusiness());
        person.setUserType(user.getUserType());
        person.setDepartment(user.getDepartment());
        // Status columns come from the crisis join; a person without an identification gets status
        // id 0 and an empty status name.
        person.setPersonStatusId(getInt(cursor, "person_status_id"));
        String statusName = getString(cursor, "person_status_name");
        person.setPersonStatusName(statusName != null ? statusName : "");
        return person;
    }

    //***************************************************************************************

    private List<User> getPassengersOfARouteWithSeat(int routeId, String namePattern) {
        List<User> passengers = new ArrayList<>();
        // The seat columns are selected by name so hasValue can test them, and the seat's route id
        // is renamed seat_route_id. The DISTINCT subquery lists each user of route ?1 once, the
        // LEFT JOIN keeps passengers without a seat on that route, and GROUP BY keeps one row per
        // user.
        String sql = "SELECT u.*, c." + SeatingChartTable.COLUMN_SEAT_NUMBER + ", c." + SeatingChartTable.COLUMN_SEAT_ROW
                + ", c." + SeatingChartTable.COLUMN_SEAT_COLUMN + ", c." + SeatingChartTable.COLUMN_SEAT_SIDE
                + ", c." + SeatingChartTable.COLUMN_SEAT_NAME + ", c." + SeatingChartTable.COLUMN_SEAT_STATUS
                + ", c." + SeatingChartTable.COLUMN_SEAT_ASSIGNED_DATE + ", c." + SeatingChartTable.COLUMN_ROUTE_ID + " AS seat_route_id"
                + " FROM reaxium_users u JOIN (SELECT DISTINCT user_id FROM reaxium_user_at_route WHERE id_route = ?1) r ON r.user_id = u.user_id"
                + " LEFT JOIN " + SeatingChartTable.TABLE_NAME + " c ON c." + SeatingChartTable.COLUMN_SEAT_ASSIGNED_TO_ID + " = u.user_id"
                + " AND c." + SeatingChartTable.COLUMN_ROUTE_ID + " = ?1"
                + " WHERE (u.user_name LIKE ?2 OR u.user_last_name LIKE ?2 OR (u.user_name || ' ' || u.user_last_name) LIKE ?2)"
                + " GROUP BY u.user_id ORDER BY u.user_name COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = executeQueryRaw(sql, "" + routeId, namePattern);
            while (cursor != null && cursor.moveToNext()) {
                User passenger = fillAUser(cursor);
                // A seat is built only when the seat number column is not NULL; passengers without
                // a matched seat row get no assigned seat.
                if (hasValue(cursor, SeatingChartTable.COLUMN_SEAT_NUMBER)) {
                    Seat seat = new Seat();
                    seat.setNumber(getInt(cursor, SeatingChartTable.COLUMN_SEAT_NUMBER));
                    seat.setRow(getInt(cursor, SeatingChartTable.COLUMN_SEAT_ROW));
                    seat.setColumn(getInt(cursor, SeatingChartTable.COLUMN_SEAT_COLUMN));
                    seat.setSide(getInt(cursor, SeatingChartTable.COLUMN_SEAT_SIDE));
                    seat.setName(getString(cursor, SeatingChartTable.COLUMN_SEAT_NAME));
                    seat.setStatus(getInt(cursor, SeatingChartTable.COLUMN_SEAT_STATUS));
                    seat.setAssignedDate(getString(cursor, SeatingChartTable.COLUMN_SEAT_ASSIGNED_DATE));
                    seat.setRouteId(getInt(cursor, "seat_route_id"));
                    // The seat and the passenger point to each other.
                    seat.setAssignedTo(passenger);
                    passenger.setAssignedSeat(seat);
                }
                passengers.add(passenger);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the passengers of the route", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return passengers;
    }

    //***************************************************************************************

    /**
     * Runs the query, puts its cursor in the request and reads the requested page from it. The
     * cursor stays open for the caller.
     */
    private PaginationResponse<User> paginate(PaginationRequest paginationRequest, String sql, String[] arguments) {
        // The cursor is put in the request before paginating, so the Paginator reads from it and
        // the caller can still use it afterwards; a failed query puts null there.
        Cursor cursor = executeQueryRaw(sql, arguments);
        paginationRequest.setCursor(cursor);
        // fillAUser maps each row, so every item holds the columns its query selected.
        Paginator<User> paginator = new Paginator<>(this::fillAUser);
        return paginator.paginate(paginationRequest);
    }

    //***************************************************************************************

    private User getOneUser(String selection, String[] selectionArgs) {
        // A null order lets SQLite choose the row order, so with several matches the row returned
        // is not fixed.
        List<User> users = getUsers(selection, selectionArgs, null);
        return users.isEmpty() ? null : users.get(0);
    }

    //***************************************************************************************

    private List<User> getUsers(String selection, String[] selectionArgs, String orderBy) {
        List<User> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // A failure at any step, getReadableDatabase included, is caught and logged, and the
            // rows read so far are returned.
            cursor = database.query(getTableName(), projection, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                users.add(fillAUser(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving user information from the device db", e);
        } finally {
            closeTheResultSet(cursor);
        }
        return users;
    }

    //***************************************************************************************

    private int count(String sql, String[] arguments) {
        int count = 0;
        Cursor cursor = null;
        try {
            // This method has no catch: executeQueryRaw already turns query errors into null, and
            // null gives 0.
            cursor = executeQueryRaw(sql, arguments);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            closeTheResultSet(cursor);
        }
        return count;
    }

    //***************************************************************************************

    private Gson getGson() {
        // The Gson comes from the app's shared singleton, so its settings apply to the voting
        // JSON.
        return MySingletonUtil.getInstance(context).getGSON();
    }

    //***************************************************************************************

    private static String withoutTrailingSemicolon(String sql) {
        if (sql == null) {
            return null;
        }
        String trimmed = sql.trim();
        // Removes repeated semicolons and the spaces between them: "SELECT 1 ; ;" becomes "SELECT
        // 1".
        while (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        return trimmed;
    }

    //***************************************************************************************

    private static boolean hasValue(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column the query did not select, so absent and NULL
        // columns are treated alike.
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index);
    }

    //***************************************************************************************

    private static String getString(Cursor cursor, String column) {
        return hasValue(cursor, column) ? cursor.getString(cursor.getColumnIndex(column)) : null;
    }

    //***************************************************************************************

    private static int getInt(Cursor cursor, String column) {
        return hasValue(cursor, column) ? cursor.getInt(cursor.getColumnIndex(column)) : 0;
    }

    //***************************************************************************************

    private static long getLong(Cursor cursor, String column) {
        return hasValue(cursor, column) ? cursor.getLong(cursor.getColumnIndex(column)) : 0L;
    }

    //***************************************************************************************

    private static void closeTheResultSet(Cursor cursor) {
        // Accepts null and already closed cursors, so finally blocks can call it whatever happened
        // before.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
