/*
 * Stores routes, their stops and the users linked to each route or stop in four local SQLite
 * tables, and rebuilds Routes, Stops and User objects from them. One lazily created instance holds
 * the database helper, and every method fetches the database again into a shared field before it
 * uses it. Writes go through saveRoutesStopsAndUsers, a bulk insert in one transaction, and
 * updateARoute, which rewrites a route row and can replace its stops. Reads map cursor rows to
 * model objects by column name. The full route builder cascades into a stop query per route and a
 * user query per stop, while the reduced builder used for pagination skips users. Route, stop-user
 * and route-user dates are stored as epoch milliseconds, but route-user dates are stored as text
 * and parsed back.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.database.paginator.PaginationResponse;
import braverix.reaxium_access_control.framework.database.paginator.Paginator;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserAtRoute;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single shared data-access object for route, stop and user-assignment rows; get it through
 * getInstance, since the constructor is private.
 */
public class RouteStopUsersDAO {

    /**
     * Trace id used as the tag of every log call in this class.
     */
    public final static String TAG = GGGlobalValues.TRACE_ID;
    /**
     * Holds the instance that getInstance creates on its first call and returns on every later
     * call.
     */
    private static RouteStopUsersDAO routeStopUsersDAO;
    private final ReaxiumDbHelper dbHelper;
    /**
     * Every method reassigns this from dbHelper before it runs a query. Nested calls, such as the
     * stop and user lookups made while building a route, overwrite it while the caller's cursor is
     * still open; the cursors are locals, so they are not affected.
     */
    private SQLiteDatabase database;
    /**
     * Columns read by getRoutesRegistered. The list includes route_favorite because
     * createARouteByRecordSet reads it. The order of the columns does not matter, since every
     * column is looked up by name.
     */
    private final String[] routesProjection = { "id_route", "route_type", "route_name", "route_number", "route_address",
            "route_polyline", "route_start_date", "route_end_date", "routes_stops_count", "route_favorite" };
    /**
     * Kept so getRoutesPaginated can read its SQL text from the asset folder.
     */
    private final Context context;

    /**
     * Private so that instances come only from getInstance; the helper is obtained once here and
     * reused by every method.
     */
    private RouteStopUsersDAO(Context context) {
        this.context = context;
        this.dbHelper = ReaxiumDbHelper.getInstance(context);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored, because the existing instance is returned as is.
     */
    public static RouteStopUsersDAO getInstance(Context context) {
        if (routeStopUsersDAO == null) {
            routeStopUsersDAO = new RouteStopUsersDAO(context);
        }
        return routeStopUsersDAO;
    }

    /**
     * Empties all four tables with no where clause and outside any transaction, so if a later
     * delete throws, the tables before it stay empty.
     */
    public void deleteAllValuesFromTheTables() {
        database = dbHelper.getWritableDatabase();
        database.delete("reaxium_routes", null, null);
        database.delete("reaxium_stop", null, null);
        database.delete("reaxium_user_at_stop", null, null);
        database.delete("reaxium_user_at_route", null, null);
    }

    /**
     * Inserts each route, then that route's user links, then its stops, each followed by its stop
     * users, all inside one transaction. Returns TRUE only when the whole loop finished without an
     * exception. An empty list commits nothing and still returns TRUE. A null list throws inside
     * the try, which is caught, so the method returns FALSE.
     */
    public Boolean saveRoutesStopsAndUsers(List<Routes> listOfRoutesStopsAndUsers) {
        // Stays FALSE unless the loop completes; an exception skips the assignment below.
        Boolean isTransactionOk = Boolean.FALSE;
        try {
            database = dbHelper.getWritableDatabase();
            // One transaction for the whole batch, so a thrown exception leaves none of its rows
            // stored.
            database.beginTransaction();
            ContentValues registro;
            for (Routes routes : listOfRoutesStopsAndUsers) {
                registro = new ContentValues();

                // route_favorite is not written here, so a saved route never carries a favourite
                // flag from the model object.
                registro.put("id_route", routes.getRouteId());
                registro.put("route_type", routes.getRouteType());
                registro.put("route_name", routes.getRouteName());
                registro.put("route_number", routes.getRouteNumber());
                registro.put("route_address", routes.getRouteAddress());
                registro.put("route_polyline", routes.getRoutePolyLine());
                // Dates are stored as getTime() milliseconds. A null start or end date throws here
                // and rolls back the entire batch, not just this route.
                registro.put("route_start_date", routes.getRouteDateInit().getTime());
                registro.put("route_end_date", routes.getRouteDateEnd().getTime());
                registro.put("routes_stops_count", routes.getStopCount());

                // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
                // such a row is skipped and the batch still commits.
                database.insert("reaxium_routes", null, registro);

                // Route-user links are written only when the route carries a non-empty user list.
                if (routes.getUsers() != null && !routes.getUsers().isEmpty()) {
                    ContentValues registroUserRoute;
                    for (UserAtRoute userAtRoute : routes.getUsers()) {
                        registroUserRoute = new ContentValues();

                        registroUserRoute.put("user_id", userAtRoute.getUserId());
                        registroUserRoute.put("id_route", routes.getRouteId());
                        // Stored as a string of milliseconds, for example 1500 is stored as
                        // "1500". getUserAtRoutes parses it back with Long.parseLong. A null start
                        // or end time throws and aborts the batch.
                        registroUserRoute.put("date_init", userAtRoute.getStartTime().getTime() + "");
                        registroUserRoute.put("date_end", userAtRoute.getEndTime().getTime() + "");

                        database.insert("reaxium_user_at_route", null, registroUserRoute);
                    }
                }

                // Stops are written with their route id, so later reads can select them by
                // id_route.
                if (routes.getStops() != null && !routes.getStops().isEmpty()) {
                    ContentValues registroStop;
                    for (Stops stops : routes.getStops()) {
                        registroStop = new ContentValues();
                        registroStop.put("id_stop", stops.getStopId());
                        registroStop.put("stop_order", stops.getStopOrder());
                        registroStop.put("stop_address", stops.getStopAddress());
                        registroStop.put("stop_number", stops.getStopNumber());
                        registroStop.put("stop_name", stops.getStopName());
                        registroStop.put("stop_time", stops.getStopTime());
                        registroStop.put("stop_latitude", stops.getStopLatitude());
                        registroStop.put("stop_longitude", stops.getStopLongitude());
                        registroStop.put("stop_ratio", stops.getStopRatio());
                        registroStop.put("id_route", routes.getRouteId());
                        // A stop without a business is saved with business_id 0. Readers always
                        // build a Business holding that id, so callers see id 0 rather than a null
                        // business.
                        if (stops.getStopBusiness()!=null){
                            registroStop.put("business_id", stops.getStopBusiness().getBusinessId());
                        }else{
                            registroStop.put("business_id", 0);
                        }
                        registroStop.put("stop_type_id", stops.getStopTypeId());
                        database.insert("reaxium_stop", null, registroStop);

                        // Stop-user rows carry both the stop id and the route id, which is the key
                        // that getUsersAtAStopInRoute selects on.
                        if (stops.getUsers() != null && !stops.getUsers().isEmpty()) {
                            ContentValues registroUserStop;
                            for (User user : stops.getUsers()) {
                                // A user missing either date is logged and skipped rather than
                                // failing the batch; the other users of the stop are still saved.
                                if (user.getUserAtStopDateInit() != null && user.getUserAtStopDateEnd() != null) {
                                    registroUserStop = new ContentValues();

                                    registroUserStop.put("user_id", user.getUserId());
                                    // Unlike the route-user dates above, these dates are stored as
                                    // numbers, and the readers use getLong to read them back.
                                    registroUserStop.put("date_init", user.getUserAtStopDateInit()
                                            .getTime());
                                    registroUserStop.put("date_end", user.getUserAtStopDateEnd()
                                            .getTime());
                                    registroUserStop.put("id_stop", stops.getStopId());
                                    registroUserStop.put("id_route", routes.getRouteId());
                                    // in_out holds the user's action at the stop as returned by
                                    // getActionOnTheStop, read back with getInt.
                                    registroUserStop.put("in_out", user.getActionOnTheStop());

                                    database.insert("reaxium_user_at_stop", null, registroUserStop);
                                } else {
                                    Log.e(TAG, "Date object in User is null");
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after every insert has been attempted; the flag and the success mark
            // are set together.
            isTransactionOk = Boolean.TRUE;
            // Marks the transaction to commit; the actual commit happens when endTransaction runs
            // in the finally block.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // Ending the transaction here, without the success mark, rolls back every row inserted
            // in this batch.
            database.endTransaction();
        } finally {
            // On the success path this endTransaction commits. Any exception it raises is
            // swallowed, so the method still returns its flag.
            try {
                database.endTransaction();
            } catch (Exception e) {
                // Ignore
            }
        }
        return isTransactionOk;
    }

    /**
     * Updates a route that already exists in the db and, when the update brings stops, replaces the stops of that route.
     *
     * @param route: The route that we want to update
     */
    public void updateARoute(Routes route) {
        // Loads the route with all its stops and users just to test whether it exists. A missing
        // route, or any error in that lookup, takes the else branch, which only logs.
        if (getRoutesInfoById(route.getRouteId()) != null) {
            Log.i(TAG, "Se recibe una actualizacion de la ruta  " + route.getRouteName());
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                // The same id string is used as the where argument for the route update.
                String[] whereArgs = new String[] { route.getRouteId() + "" };

                // route_favorite is left out, so the update keeps the stored favourite flag
                // unchanged. id_route is rewritten with the same value it is matched on.
                ContentValues registro = new ContentValues();
                registro.put("id_route", route.getRouteId());
                registro.put("route_type", route.getRouteType());
                registro.put("route_name", route.getRouteName());
                registro.put("route_number", route.getRouteNumber());
                registro.put("route_address", route.getRouteAddress());
                registro.put("route_polyline", route.getRoutePolyLine());
                registro.put("route_start_date", route.getRouteDateInit().getTime());
                registro.put("route_end_date", route.getRouteDateEnd().getTime());
                registro.put("routes_stops_count", route.getStopCount());

                // Only rows whose id_route matches are changed; a count of 0 means nothing was
                // updated, even though the route was found above.
                int updateCount = database.update("reaxium_routes", registro, "id_route =?", whereArgs);
                Log.i(TAG, "Registros de ruta afectados por la actualizacion: " + updateCount);

                // Stops are replaced only when the update carries a non-empty stop list; a null or
                // empty list keeps the stored stops as they are.
                if (route.getStops() != null && !route.getStops().isEmpty()) {
                    Log.i(TAG, "Actualizacion de las paradas de la ruta: " + route.getRouteName());

                    String stopWhereClause = "id_route=?";
                    String[] stopWhereArgs = new String[] { route.getRouteId() + "" };

                    // Deletes all stops of the route, then inserts the new list.
                    // reaxium_user_at_stop rows are not touched, so users stay keyed by stop id
                    // and route id and appear again under any stop whose id comes back.
                    database.delete("reaxium_stop", stopWhereClause, stopWhereArgs);
                    ContentValues registroStop;
                    for (Stops stops : route.getStops()) {
                        registroStop = new ContentValues();
                        registroStop.put("id_stop", stops.getStopId());
                        registroStop.put("stop_order", stops.getStopOrder());
                        registroStop.put("stop_ratio", stops.getStopRatio());
                        registroStop.put("stop_address", stops.getStopAddress());
                        registroStop.put("stop_number", stops.getStopNumber());
                        registroStop.put("stop_name", stops.getStopName());
                        registroStop.put("stop_time", stops.getStopTime());
                        registroStop.put("stop_latitude", stops.getStopLatitude());
                        registroStop.put("stop_longitude", stops.getStopLongitude());
                        registroStop.put("id_route", route.getRouteId());
                        if (stops.getStopBusiness()!=null){
                            registroStop.put("business_id", stops.getStopBusiness().getBusinessId());
                        }else{
                            // A stop without a business is stored with business_id 0, the same as
                            // in saveRoutesStopsAndUsers.
                            registroStop.put("business_id", 0);
                        }
                        registroStop.put("stop_type_id", stops.getStopTypeId());
                        database.insert("reaxium_stop", null, registroStop);
                    }
                }
                // Commits the route update and the stop replacement together; an exception before
                // this point rolls back both.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "", e);
                database.endTransaction();
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    // Ignore
                }
            }
        } else {
            // Updates for routes that are not stored locally are dropped; no insert is attempted.
            Log.i(TAG, "Se recibio una actualizacion de una ruta inexistente en el sistema, no se hara nada");
        }
    }

    /**
     * Returns every stored route, fully built with its stops, stop users and route users, ordered
     * by start date. Returns null, not an empty list, when the table is empty or a query fails.
     */
    public List<Routes> getRoutesRegistered() {
        Cursor cursor = null;
        List<Routes> returnedListOfRoutes = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Start dates are stored as milliseconds, so ascending numeric order is chronological
            // order.
            cursor = database.query("reaxium_routes", routesProjection, null, null, null, null, "route_start_date ASC");
            if (cursor.moveToFirst()) {
                returnedListOfRoutes = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    // Each row triggers one stop query, one user query per stop and one route-user
                    // query, so the cost grows with the number of routes times the number of
                    // stops.
                    returnedListOfRoutes.add(createARouteByRecordSet(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedListOfRoutes;
    }

    /**
     * Runs one of two SQL files from the assets and hands the cursor to Paginator, which maps rows
     * with the reduced route builder. When the request is null or anything fails, the empty
     * response created up front is returned.
     */
    public PaginationResponse<Routes> getRoutesPaginated(PaginationRequest paginationRequest) {
        Cursor cursor = null;
        PaginationResponse<Routes> returnedListOfRoutes = new PaginationResponse<>();
        try {
            database = dbHelper.getReadableDatabase();

            String sql;
            // A non-null, non-empty filter selects the filtered query; otherwise the unfiltered
            // query is used.
            if (paginationRequest != null && paginationRequest.getFilter() != null && !"".equals(paginationRequest.getFilter())) {
                sql = GGUtil.getFileContentFromAssetFolder(context, "getRoutesFiltered.sql");
                // Doubles each single quote so the text stays inside an SQL string literal; for
                // example, it's becomes it''s before it replaces the #FILTER# token.
                sql = sql.replace("#FILTER#", paginationRequest.getFilter().replace("'", "''"));
                cursor = database.rawQuery(sql, null);
            } else {
                sql = GGUtil.getFileContentFromAssetFolder(context, "getRoutes.sql");
                cursor = database.rawQuery(sql, null);
            }

            // The mapper reads columns by name, so both asset queries must return every route
            // column it reads, including route_favorite and routes_stops_count.
            Paginator<Routes> paginator = new Paginator<>(
                    sqLiteCursor -> this.createARouteReducedInformationFromRecordSet(sqLiteCursor));

            if (paginationRequest != null) {
                // The paginator reads rows through the cursor stored on the request. The cursor is
                // closed in the finally block, so all paging must finish inside paginate.
                paginationRequest.setCursor(cursor);
                returnedListOfRoutes = paginator.paginate(paginationRequest);
            } else {
                // The query above has already run; without a request, its cursor is just closed
                // and the empty response is returned.
                Log.e(TAG, "paginationRequest is null");
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedListOfRoutes;
    }

    /**
     * Returns the fully built route, with stops and users, or null when no row matches or the
     * lookup fails. updateARoute relies on that null to detect unknown routes.
     */
    public Routes getRoutesInfoById(long routeId) {
        Routes returnedRoutes = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Includes route_favorite because createARouteByRecordSet reads that column by name.
            String[] projection = { "id_route",
                    "route_type",
                    "route_name",
                    "route_number",
                    "route_address",
                    "route_polyline",
                    "route_start_date",
                    "route_favorite",
                    "route_end_date",
                    "routes_stops_count" };
            String selection = "id_route=?";
            String[] selectionArgs = new String[] { routeId + "" };
            cursor = database.query("reaxium_routes", projection, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                returnedRoutes = createARouteByRecordSet(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedRoutes;
    }

    /**
     * Returns the users linked to a route, highest user_id first. Returns an empty list, never
     * null, when there are none.
     */
    public List<UserAtRoute> getUserAtRoutes(Long routeId) {
        List<UserAtRoute> returnedListOfUserAtRoutes = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();

            String[] projection = new String[] { "user_id",
                    "id_route", "date_init", "date_end" };

            String selection = "id_route=?";
            String[] selectionArgs = { routeId + "" };

            // Rows are ordered by user_id descending, so the same user set always comes back in
            // the same order.
            cursor = database.query("reaxium_user_at_route", projection, selection, selectionArgs, null, null, "user_id DESC");
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    UserAtRoute userAtRoute = new UserAtRoute();
                    userAtRoute.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                    // These dates are stored as text by saveRoutesStopsAndUsers and parsed here. A
                    // value that is not a number throws, and the outer catch returns the users
                    // read up to that row.
                    userAtRoute.setEndTime(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_end")))));
                    userAtRoute.setStartTime(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("date_init")))));
                    returnedListOfUserAtRoutes.add(userAtRoute);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedListOfUserAtRoutes;
    }

    /**
     * Returns the route's stops in ascending stop_order, each with its users for this route.
     * Returns an empty list when there are none or the query fails.
     */
    public List<Stops> getStopsOfARoute(Long routeId) {
        List<Stops> returnedListOfStops = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();

            // Same columns as the reduced variant. The difference is that this method also sets
            // the route id and loads users.
            String[] projection = new String[] { "id_stop",
                    "stop_number",
                    "stop_name",
                    "stop_time",
                    "stop_address",
                    "stop_order",
                    "stop_ratio",
                    "business_id",
                    "stop_type_id",
                    "stop_latitude",
                    "stop_longitude"};

            String selection = "id_route=?";
            String[] selectionArgs = { routeId + "" };

            cursor = database.query("reaxium_stop", projection, selection, selectionArgs, null, null,
                    "stop_order ASC");
            if (cursor.moveToFirst()) {
                returnedListOfStops = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    Stops stops = new Stops();
                    stops.setStopId(cursor.getLong(cursor
                                    .getColumnIndex("id_stop")));
                    stops.setStopOrder(cursor.getInt(cursor
                            .getColumnIndex("stop_order")));
                    stops.setStopRatio(cursor.getInt(cursor
                            .getColumnIndex("stop_ratio")));
                    stops.setStopName(cursor.getString(cursor
                            .getColumnIndex("stop_name")));
                    stops.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                    stops.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                    stops.setStopNumber(cursor.getString(cursor.getColumnIndex("stop_number")));
                    stops.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_address")));
                    stops.setStopLatitude(cursor.getString(cursor.getColumnIndex("stop_latitude")));
                    stops.setStopLongitude(cursor.getString(cursor.getColumnIndex("stop_longitude")));
                    stops.setRouteId(routeId);

                    // Only the id is restored into the Business object. A stop saved without a
                    // business comes back with a Business whose id is 0.
                    Business business = new Business();
                    business.setBusinessId(cursor.getInt(cursor.getColumnIndex("business_id")));
                    stops.setStopBusiness(business);

                    stops.setStopTypeId(cursor.getInt(cursor.getColumnIndex("stop_type_id")));

                    // One extra query per stop. The lookup returns null when the stop has no
                    // users, so that case is replaced below with an empty list, and callers always
                    // get a non-null user list.
                    List<User> usersOfAStop = getUsersAtAStopInRoute(stops.getStopId(), routeId);

                    if (usersOfAStop != null) {
                        stops.setUsers(usersOfAStop);
                    } else {
                        stops.setUsers(new ArrayList<>());
                    }

                    returnedListOfStops.add(stops);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedListOfStops;
    }

    /**
     * Same query and ordering as getStopsOfARoute, but it neither loads users nor sets the route
     * id on each stop; the paginated route list uses it.
     */
    public List<Stops> getStopsReducedInformationOfARoute(Long routeId) {
        List<Stops> returnedListOfStops = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();

            String[] projection = new String[] { "id_stop",
                    "stop_number",
                    "stop_name",
                    "stop_time",
                    "stop_address",
                    "stop_order",
                    "stop_ratio",
                    "business_id",
                    "stop_type_id",
                    "stop_latitude",
                    "stop_longitude"};

            String selection = "id_route=?";
            String[] selectionArgs = { routeId + "" };

            cursor = database.query("reaxium_stop", projection, selection, selectionArgs, null, null,
                    "stop_order ASC");
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    Stops stops = new Stops();
                    stops.setStopId(cursor.getLong(cursor
                            .getColumnIndex("id_stop")));
                    stops.setStopOrder(cursor.getInt(cursor
                            .getColumnIndex("stop_order")));
                    stops.setStopRatio(cursor.getInt(cursor
                            .getColumnIndex("stop_ratio")));
                    stops.setStopName(cursor.getString(cursor
                            .getColumnIndex("stop_name")));
                    stops.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                    stops.setStopNumber(cursor.getString(cursor.getColumnIndex("stop_number")));
                    stops.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_address")));
                    stops.setStopLatitude(cursor.getString(cursor.getColumnIndex("stop_latitude")));
                    stops.setStopLongitude(cursor.getString(cursor.getColumnIndex("stop_longitude")));

                    Business business = new Business();
                    business.setBusinessId(cursor.getInt(cursor.getColumnIndex("business_id")));
                    stops.setStopBusiness(business);

                    stops.setStopTypeId(cursor.getInt(cursor.getColumnIndex("stop_type_id")));
                    returnedListOfStops.add(stops);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedListOfStops;
    }

    /**
     * Returns the stop of the route with exactly this stop_order, with its users, or null when
     * none matches.
     */
    public Stops getStopByOrderAndRoute(int stopOrder, long routeId) {
        Stops returnedStop = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = { "id_stop",
                    "stop_number",
                    "stop_name", "stop_time",
                    "stop_address", "stop_order",
                    "stop_ratio", "stop_latitude",
                    "stop_longitude" ,"business_id","stop_type_id" };

            // With no ORDER BY, if two stops of a route share the same order, which one comes
            // first is not fixed.
            String selection = "id_route=? and "
                    + "stop_order=?";
            String[] selectionArgs = new String[] { routeId + "", stopOrder + "" };
            cursor = database.query("reaxium_stop", projection, selection, selectionArgs,
                    null, null, null);

            if (cursor.moveToFirst()) {
                returnedStop = new Stops();
                returnedStop.setStopId(cursor.getLong(cursor
                        .getColumnIndex("id_stop")));
                returnedStop.setStopOrder(cursor.getInt(cursor
                        .getColumnIndex("stop_order")));
                returnedStop.setStopRatio(cursor.getInt(cursor
                        .getColumnIndex("stop_ratio")));
                returnedStop.setStopName(cursor.getString(cursor
                        .getColumnIndex("stop_name")));
                returnedStop.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                returnedStop.setStopNumber(cursor.getString(cursor.getColumnIndex("stop_number")));
                returnedStop.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_address")));
                returnedStop.setStopLatitude(cursor.getString(cursor.getColumnIndex("stop_latitude")));
                returnedStop.setStopLongitude(cursor.getString(cursor.getColumnIndex("stop_longitude")));
                returnedStop.setRouteId(routeId);

                Business business = new Business();
                business.setBusinessId(cursor.getInt(cursor.getColumnIndex("business_id")));
                returnedStop.setStopBusiness(business);

                returnedStop.setStopTypeId(cursor.getInt(cursor.getColumnIndex("stop_type_id")));

                // A null user result, meaning no rows, is replaced with an empty list, as in the
                // other stop readers.
                List<User> usersOfAStop = getUsersAtAStopInRoute(returnedStop.getStopId(), routeId);
                if (usersOfAStop != null) {
                    returnedStop.setUsers(usersOfAStop);
                } else {
                    returnedStop.setUsers(new ArrayList<>());
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedStop;
    }

    /**
     * Obtiene la primera parada (por orden) de la ruta cuyo tipo de parada es 2
     *
     * @param routeId id de la ruta
     *
     * @return La parada encontrada, o null
     */
    public Stops getStopByRouteIdAndStopType(long routeId) {
        // For example, if a route's stops of type 2 have orders 5 and 9, the stop with order 5 is
        // returned, because the rows are sorted by stop_order ascending and only the first is
        // read.
        Stops returnedStop = null;
        Cursor cursor = null;

        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = { "id_stop",
                    "stop_number",
                    "stop_name",
                    "stop_time",
                    "stop_address",
                    "stop_order",
                    "stop_ratio", "stop_latitude",
                    "stop_longitude", "business_id",
                    "stop_type_id" };int STOP_TYPE_LAST_STOP_PENDULAR = 2;
                                      String selection = "id_route=? AND " + "stop_type_id" +
                                                         "=?";
           String[] selectionArgs = { String.valueOf(routeId), String.valueOf(STOP_TYPE_LAST_STOP_PENDULAR) };

            // Both arguments are bound as strings; the route id and the type value 2 are compared
            // against the stored columns.
            cursor = database.query("reaxium_stop", projection, selection, selectionArgs,null,null,"stop_order ASC");
            if (cursor.moveToFirst()) {
                returnedStop = new Stops();
                returnedStop.setStopId(cursor.getLong(cursor.getColumnIndex("id_stop")));
                returnedStop.setStopOrder(cursor.getInt(cursor.getColumnIndex("stop_order")));
                returnedStop.setStopRatio(cursor.getInt(cursor.getColumnIndex("stop_ratio")));
                returnedStop.setStopName(cursor.getString(cursor.getColumnIndex("stop_name")));
                returnedStop.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                returnedStop.setStopNumber(cursor.getString(cursor.getColumnIndex("stop_number")));
                returnedStop.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_address")));
                returnedStop.setStopLatitude(cursor.getString(cursor.getColumnIndex("stop_latitude")));
                returnedStop.setStopLongitude(cursor.getString(cursor.getColumnIndex("stop_longitude")));
                returnedStop.setRouteId(routeId);

                Business business = new Business();
                business.setBusinessId(cursor.getInt(cursor.getColumnIndex("business_id")));
                returnedStop.setStopBusiness(business);

                returnedStop.setStopTypeId(cursor.getInt(cursor.getColumnIndex("stop_type_id")));

                // Users are limited to this route, unlike getStopByID, which matches on the stop
                // id alone.
                List<User> usersOfAStop = getUsersAtAStopInRoute(returnedStop.getStopId(), routeId);
                if (usersOfAStop != null) {
                    returnedStop.setUsers(usersOfAStop);
                } else {
                    returnedStop.setUsers(new ArrayList<>());
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving stop by route and type", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedStop;
    }


    /**
     * Finds a stop by id alone. Its users come from getUsersAtAStop, so links to this stop id
     * under any route are included. The route id is not set on the result.
     */
    public Stops getStopByID(long stopId) {
        Stops returnedStop = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = { "id_stop",
                    "stop_number",
                    "stop_name",
                    "stop_time",
                    "stop_address",
                    "stop_order",
                    "stop_ratio",
                    "stop_latitude",
                    "stop_longitude" ,
                    "business_id",
                    "stop_type_id" };

            String selection = "id_stop=?";
            String[] selectionArgs = new String[] { stopId + "" };
            cursor = database.query("reaxium_stop", projection,
                    selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                returnedStop = new Stops();
                returnedStop.setStopId(cursor.getLong(cursor
                        .getColumnIndex("id_stop")));
                returnedStop.setStopOrder(cursor.getInt(cursor
                        .getColumnIndex("stop_order")));
                returnedStop.setStopRatio(cursor.getInt(cursor
                        .getColumnIndex("stop_ratio")));
                returnedStop.setStopName(cursor.getString(cursor
                        .getColumnIndex("stop_name")));
                returnedStop.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                returnedStop.setStopNumber(cursor.getString(cursor.getColumnIndex("stop_number")));
                returnedStop.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_address")));
                returnedStop.setStopLatitude(cursor.getString(cursor.getColumnIndex("stop_latitude")));
                returnedStop.setStopLongitude(cursor.getString(cursor.getColumnIndex("stop_longitude")));

                Business business = new Business();
                business.setBusinessId(cursor.getInt(cursor.getColumnIndex("business_id")));
                returnedStop.setStopBusiness(business);

                returnedStop.setStopTypeId(cursor.getInt(cursor.getColumnIndex("stop_type_id")));

                // Matches on stop id only. If the same stop id is stored under several routes,
                // their users are all merged here, newest date_init first.
                List<User> usersOfAStop = getUsersAtAStop(returnedStop
                        .getStopId());
                if (usersOfAStop != null) {
                    returnedStop.setUsers(usersOfAStop);
                } else {
                    returnedStop.setUsers(new ArrayList<>());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedStop;
    }

    /**
     * Returns only the user ids linked to the route. There is no DISTINCT, so a user linked more
     * than once appears more than once. Returns an empty list when there are none or the query
     * fails.
     */
    public List<Long> getAllUsersIdOfARoute(Long routeId) {
        List<Long> allUsersOfARoute = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = { "user_id" };

            String selection = "id_route=?";
            String[] selectionArgs = { routeId + "" };

            cursor = database.query("reaxium_user_at_route", projection, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    allUsersOfARoute.add(userId);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return allUsersOfARoute;
    }

    /**
     * Returns the user ids linked to any of the given routes in one query. The database is fetched
     * outside the try, so a failure to open it reaches the caller instead of being logged.
     */
    public List<Long> getAllUsersIdOfAListRoutes(List<Routes> lstRoutes) {
        List<Long> usersIds = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The route ids are longs joined into an IN list; for example, routes 3, 7 and 12 give
            // IN (3,7,12). Only digits and commas enter the SQL text.
            String query = "SELECT user_id FROM reaxium_user_at_route WHERE id_route IN (" + getRouteIdsString(lstRoutes) +")";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // The do-while reads the row moveToFirst has already positioned on, then advances
                // until moveToNext returns false.
                do {
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    usersIds.add(userId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return usersIds;
    }

    /**
     * Joins the route ids with commas and no trailing comma; for example, ids 3 and 7 give "3,7",
     * and a single id gives just that id.
     */
    private String getRouteIdsString(List<Routes> lstRoutes) {
        StringBuilder routeIdsStringBuilder = new StringBuilder();
        for (int i = 0; i < lstRoutes.size(); i++) {
            routeIdsStringBuilder.append(lstRoutes.get(i).getRouteId());
            if (i < lstRoutes.size() - 1) {
                routeIdsStringBuilder.append(",");
            }
        }
        return routeIdsStringBuilder.toString();
    }

    /**
     * Returns the users linked to this stop within this route, newest date_init first. Returns
     * null, not an empty list, when no row matches, so every caller here replaces null with an
     * empty list.
     */
    public List<User> getUsersAtAStopInRoute(Long stopId,Long routeId) {
            List<User> userList = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = new String[] { "user_id",
                    "date_init",
                    "date_end",
                    "in_out" };

            String selection = "id_stop=? and id_route=?";
            String[] selectionArgs = { stopId + "",routeId+"" };
            cursor = database.query("reaxium_user_at_stop", projection, selection,
                    selectionArgs, null, null, "date_init DESC");
            if (cursor.moveToFirst()) {
                userList = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    User userAtStop = new User();
                    userAtStop.setUserId(cursor.getLong(cursor
                            .getColumnIndex("user_id")));
                    // Dates are read as integer milliseconds, matching the numbers
                    // saveRoutesStopsAndUsers writes into this table.
                    userAtStop.setUserAtStopDateInit(new Date(cursor.getLong(cursor
                            .getColumnIndex("date_init"))));
                    userAtStop.setUserAtStopDateEnd(new Date(cursor.getLong(cursor
                            .getColumnIndex("date_end"))));
                    userAtStop.setActionOnTheStop(cursor.getInt(cursor
                            .getColumnIndex("in_out")));

                    userList.add(userAtStop);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * Same mapping as getUsersAtAStopInRoute but filtered on stop id only, so links from every
     * route that shares this stop id are returned. Returns null when no row matches.
     */
    public List<User> getUsersAtAStop(Long stopId) {
        List<User> userList = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = new String[] { "user_id",
                    "in_out",
                    "date_init",
                    "date_end" };

            String selection = "id_stop=?";
            String[] selectionArgs = { stopId + "" };

            cursor = database.query("reaxium_user_at_stop", projection, selection, selectionArgs, null, null, "date_init DESC");

            if (cursor.moveToFirst()) {
                userList = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    User userAtStop = new User();
                    userAtStop.setUserId(cursor.getLong(cursor
                            .getColumnIndex("user_id")));

                    userAtStop.setUserAtStopDateInit(new Date(cursor.getLong(cursor
                            .getColumnIndex("date_init"))));
                    userAtStop.setUserAtStopDateEnd(new Date(cursor.getLong(cursor
                            .getColumnIndex("date_end"))));
                    userAtStop.setActionOnTheStop(cursor.getInt(cursor
                            .getColumnIndex("in_out")));

                    userList.add(userAtStop);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * Returns the stop that follows stopOrder in the route. For example, with orders 1, 2 and 4,
     * stopOrder 2 gives the stop at 4, while stopOrder 4 finds nothing greater and falls back to
     * the stop at 4 itself. If neither query matches, the result is null.
     */
    public Stops getNextStopByOrderAndRoute(int stopOrder, long routeId) {
        Stops returnedStop = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] projection = { "id_stop",
                    "stop_number",
                    "stop_name", "stop_time",
                    "stop_address", "stop_order",
                    "stop_ratio", "stop_latitude",
                    "stop_longitude", "business_id",
                    "stop_type_id" };

            // Strictly greater than, so the current stop is excluded; the ascending sort makes the
            // first row the nearest following stop.
            String selection = "id_route=? and "
                    + "stop_order>?";
            String[] selectionArgs = new String[] { routeId + "", stopOrder + "" };
            cursor = database.query("reaxium_stop", projection, selection, selectionArgs,
                    null, null, "stop_order ASC");

            if (cursor.moveToFirst()) {
                // In this branch the route id is not set on the stop, while the fallback below
                // sets it.
                returnedStop = new Stops();
                returnedStop.setStopId(cursor.getLong(cursor
                        .getColumnIndex("id_stop")));
                returnedStop.setStopOrder(cursor.getInt(cursor
                        .getColumnIndex("stop_order")));
                returnedStop.setStopName(cursor.getString(cursor
                        .getColumnIndex("stop_name")));
                returnedStop.setStopTime(cursor.getString(cursor.getColumnIndex("stop_time")));
                returnedStop.setStopNumber(cursor.getString(cursor.getColumnIndex("stop_number")));
                returnedStop.setStopRatio(cursor.getInt(cursor
                        .getColumnIndex("stop_ratio")));
                returnedStop.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_address")));
                returnedStop.setStopLatitude(cursor.getString(cursor.getColumnIndex("stop_latitude")));
                returnedStop.setStopLongitude(cursor.getString(cursor.getColumnIndex("stop_longitude")));

                Business business = new Business();
                business.setBusinessId(cursor.getInt(cursor.getColumnIndex("business_id")));
                returnedStop.setStopBusiness(business);

                returnedStop.setStopTypeId(cursor.getInt(cursor.getColumnIndex("stop_type_id")));

                // Users are loaded for this route only, and null is turned into an empty list as
                // in the other readers.
                List<User> usersOfAStop = getUsersAtAStopInRoute(returnedStop
                        .getStopId(), routeId);
                if (usersOfAStop != null) {
                    returnedStop.setUsers(usersOfAStop);
                } else {
                    returnedStop.setUsers(new ArrayList<>());
                }
            } else {
                // If there is no next stop, the stop with the given order is returned
                returnedStop = getStopByOrderAndRoute(stopOrder, routeId);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedStop;
    }

    /**
     * Este metodo se encarga de crear un objeto {@link Routes} con la informacion completa (paradas y usuarios incluidos) dada un result
     * set que contiene la informacion de una ruta
     *
     * @param resultSet, result set que contiene la informacion de una ruta
     * @return un objeto {@link Routes}
     */
    private Routes createARouteByRecordSet(Cursor resultSet) {
        // The cursor must include route_favorite and routes_stops_count; both routesProjection and
        // the projection in getRoutesInfoById list them.
        Routes returnedRoute = new Routes();
        returnedRoute.setRouteId(resultSet.getLong(resultSet
                .getColumnIndex("id_route")));
        returnedRoute.setRouteType(resultSet.getInt(resultSet
                .getColumnIndex("route_type")));
        returnedRoute.setRouteName(resultSet.getString(resultSet
                .getColumnIndex("route_name")));
        returnedRoute.setRouteAddress(resultSet.getString(resultSet
                .getColumnIndex("route_address")));
        returnedRoute.setRoutePolyLine(resultSet
                .getString(resultSet.getColumnIndex("route_polyline")));
        returnedRoute.setRouteNumber(resultSet.getString(resultSet
                .getColumnIndex("route_number")));
        // Start and end dates come back from stored milliseconds; a NULL column reads as 0 and
        // becomes the epoch.
        returnedRoute.setRouteDateInit(new Date(resultSet.getLong(resultSet
                .getColumnIndex("route_start_date"))));
        returnedRoute.setRouteDateEnd(new Date(resultSet.getLong(resultSet
                .getColumnIndex("route_end_date"))));

        returnedRoute.setFavorite(resultSet.getInt(resultSet.getColumnIndex("route_favorite")));

        returnedRoute.setStopCount(resultSet.getLong(resultSet.getColumnIndex("routes_stops_count")));

        // These two calls each run their own queries and reassign the shared database field, while
        // the caller's cursor stays positioned on this row.
        returnedRoute.setStops(getStopsOfARoute(returnedRoute.getRouteId()));
        returnedRoute.setUsers(getUserAtRoutes(returnedRoute.getRouteId()));

        return returnedRoute;
    }

    /**
     * Este metodo se encarga de crear un objeto {@link Routes} con la informacion reducida dada un result set que contiene la informacion de
     * una ruta
     *
     * @param resultSet, result set que contiene la informacion de una ruta
     * @return un objeto {@link Routes}
     */
    private Routes createARouteReducedInformationFromRecordSet(Cursor resultSet) {
        // Same columns as the full builder. The cursor here comes from the asset SQL through
        // Paginator, so those queries must supply every column read below.
        Routes returnedRoute = new Routes();
        returnedRoute.setRouteId(resultSet.getLong(resultSet
                .getColumnIndex("id_route")));
        returnedRoute.setRouteType(resultSet.getInt(resultSet
                .getColumnIndex("route_type")));
        returnedRoute.setRouteName(resultSet.getString(resultSet
                .getColumnIndex("route_name")));
        returnedRoute.setRouteAddress(resultSet.getString(resultSet
                .getColumnIndex("route_address")));
        returnedRoute.setRoutePolyLine(resultSet
                .getString(resultSet.getColumnIndex("route_polyline")));
        returnedRoute.setRouteNumber(resultSet.getString(resultSet
                .getColumnIndex("route_number")));
        returnedRoute.setRouteDateInit(new Date(resultSet.getLong(resultSet
                .getColumnIndex("route_start_date"))));
        returnedRoute.setRouteDateEnd(new Date(resultSet.getLong(resultSet
                .getColumnIndex("route_end_date"))));

        returnedRoute.setFavorite(resultSet.getInt(resultSet.getColumnIndex("route_favorite")));

        returnedRoute.setStopCount(resultSet.getLong(resultSet.getColumnIndex("routes_stops_count")));

        // Stops come without users, and the route's user list is never set, which keeps each paged
        // row to one extra query.
        returnedRoute.setStops(getStopsReducedInformationOfARoute(returnedRoute.getRouteId()));

        return returnedRoute;
    }

    /**
     * Retorna el id de la ruta asignada al usuario
     *
     * @param userId id del usuario
     * @return el id de la ruta, o 0 si no existe
     */
    public int getRouteIdIfExistsByUserId(String userId){
        // Starts at 0, which is also what the caller gets when the user has no route link.
        int routeId = 0 ;
        database = dbHelper.getReadableDatabase();
        // Only the first matching row is read. If a user is linked to several routes, which id is
        // returned depends on row order, since there is no ORDER BY.
        String query = "SELECT id_route FROM reaxium_user_at_route WHERE user_id= ?" ;
         // The user id is bound as a parameter rather than concatenated into the SQL. There is no
         // try block, so a query failure reaches the caller.
         Cursor cur = database.rawQuery(query, new String[] { String.valueOf(userId) });
         if (cur.moveToFirst()) {
            // The route id is read as an int, even though other methods treat route ids as longs.
            routeId = cur.getInt(cur.getColumnIndex("id_route"));
         }
        cur.close();
        return routeId;
    }

    /**
     * Retorna el id de la parada asignada al usuario
     *
     * @param userId id del usuario
     * @return el id de la parada, o 0 si no existe
     */
    public int getStopIfExistsByUserId(String userId){
        // Returns 0 when the user has no stop link.
        int stopId = 0 ;
        database = dbHelper.getReadableDatabase();
        // Searches stop links from every route, and with no ORDER BY, only the first row returned
        // is used.
        String query = "SELECT id_stop FROM reaxium_user_at_stop WHERE user_id= ?" ;
        Cursor cur = database.rawQuery(query, new String[] { String.valueOf(userId) });
        if (cur.moveToFirst()) {
            // The stop id is read as an int, while getStopByID and the stop readers take stop ids
            // as longs.
            stopId = cur.getInt(cur.getColumnIndex("id_stop"));
        }
        cur.close();
        return stopId;
    }



}
