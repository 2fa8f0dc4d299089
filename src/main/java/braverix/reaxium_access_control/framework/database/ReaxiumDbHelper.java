/*
 * Manages the app's single SQLite database. A shared helper opens the file named by DATABASE_NAME
 * at DATABASE_VERSION. Android's SQLiteOpenHelper calls onCreate when the database is first
 * created, and onUpgrade or onDowngrade when the stored version differs. onCreate builds the
 * schema from inline CREATE TABLE statements and from statements supplied by contract objects held
 * as fields. onUpgrade clears a sync preference, drops those tables and calls onCreate again, so
 * any version change discards stored rows. Three static fields are shared by all callers: the
 * instance, the latest context and the file name, which the two-argument getInstance switches.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.database.access.contract.AccessControlAttendanceContract;
import braverix.reaxium_access_control.modules.attendance.database.activities.contract.ActivitiesContract;
import braverix.reaxium_access_control.modules.attendance.database.activities_users.contract.ActivitiesUsersContract;
import braverix.reaxium_access_control.modules.attendance.database.department.contract.DepartmentActivityRelationContract;
import braverix.reaxium_access_control.modules.attendance.database.department.contract.DepartmentContract;
import braverix.reaxium_access_control.modules.attendance.database.places.contract.PlacesContract;
import braverix.reaxium_access_control.modules.device_settings.database.DeviceSettingsContract;
import braverix.reaxium_access_control.modules.employee_attendance.db.EmployeeAttendanceContract;
import braverix.reaxium_access_control.modules.location_services.database.DeviceLocationsContract;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDBContract;
import braverix.reaxium_access_control.modules.turnbyturn.database.TurnByTurnContract;

/**
 * Extends SQLiteOpenHelper, so opening, creation and the version check happen lazily on the first
 * getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
public class ReaxiumDbHelper extends SQLiteOpenHelper {

    /**
     * Kept inside the database file. Raising it makes the next open run onUpgrade, which erases
     * stored rows; for example, a device holding version 81 that opens with 82 starts empty.
     */
    public final  static  int DATABASE_VERSION = 82;
    /**
     * Read only when the constructor runs, so assigning it directly does not affect an already
     * built instance; the two-argument getInstance resets the instance so the new value takes
     * effect.
     */
    public static String  DATABASE_NAME      = "Reaxium.db";                // Database Name

    /**
     * Shared instance, created on demand by getInstance and cleared only by the two-argument
     * overload.
     */
    public static ReaxiumDbHelper   reaxiumDbHelper;
    /**
     * Overwritten on every getInstance call, so it holds the most recent caller's context, which
     * onUpgrade passes to GGUtil.clearPreferences; the helper itself keeps the context from its
     * construction.
     */
    public static Context           contextDbHelper;

    /**
     * The contract objects supply CREATE and DROP statements, and onCreate and onUpgrade use these
     * same instances, so a table added here needs both its creation call in onCreate and its
     * deletion call in onUpgrade.
     */
    private final BusinessDictionaryContract        businessDictionaryContract        = new BusinessDictionaryContract();
    private final RouteTrackerContract              routeTrackerContract              = new RouteTrackerContract();
    private final RouteNotificationsContract        routeNotificationsContract        = new RouteNotificationsContract();
    private final EventsContract                    eventsContract                    = new EventsContract();
    private final DeviceContract                    deviceContract                    = new DeviceContract();
    private final DeviceLocationsContract           deviceLocationsContract           = new DeviceLocationsContract();
    private final ActivitiesContract                activitiesContract                = new ActivitiesContract();
    private final ActivitiesUsersContract           activitiesUsersContract           = new ActivitiesUsersContract();
    private final DepartmentContract                departmentContract                = new DepartmentContract();
    private final PlacesContract                    placesContract                    = new PlacesContract();
    private final DepartmentActivityRelationContract departmentActivityRelationContract = new DepartmentActivityRelationContract();
    private final AccessControlAttendanceContract   accessControlAttendanceContract   = new AccessControlAttendanceContract();
    private final DeviceSettingsContract            deviceSettingsContract            = new DeviceSettingsContract();
    private final EmployeeAttendanceContract        employeeAttendanceContract        = new EmployeeAttendanceContract();
    private final SeatingChartDBContract            seatingChartDBContract            = new SeatingChartDBContract();
    private final CrisisDestinationContract         crisisDestinationContract         = new CrisisDestinationContract();
    private final CrisisIdentificationContract      crisisIdentificationContract      = new CrisisIdentificationContract();
    private final CrisisReunificationContract       crisisReunificationContract       = new CrisisReunificationContract();
    private final CrisisMainContract                crisisMainContract                = new CrisisMainContract();
    private final CrisisStatusContract              crisisStatusContract              = new CrisisStatusContract();
    private final TurnByTurnContract                turnByTurnContract                = new TurnByTurnContract();
    private final MessagesContract                  messagesContract                  = new MessagesContract();

    /**
     * When a helper exists, ctx only updates contextDbHelper. A new helper is built with ctx and
     * the current DATABASE_NAME only on the first call, or on the first call after the
     * two-argument overload.
     */
    public static ReaxiumDbHelper getInstance(Context ctx) {
        contextDbHelper = ctx;
        if (reaxiumDbHelper == null) {
            reaxiumDbHelper = new ReaxiumDbHelper(ctx);
        }
        return reaxiumDbHelper;
    }

    /**
     * Closes and discards the current instance so the next one opens the file with the new name. The name
     * stays changed for every later call, including plain getInstance(ctx).
     */
    public static ReaxiumDbHelper getInstance(Context ctx, String databaseName) {
        // Set before the old instance is closed, so the following getInstance(ctx) constructs a
        // helper bound to the new file.
        DATABASE_NAME = databaseName;
        if (reaxiumDbHelper != null) {
            // Skipped on the very first call, when no helper exists yet.
            reaxiumDbHelper.close();
        }
        reaxiumDbHelper = null;
        return getInstance(ctx);
    }

    /**
     * Private, so instances come only through getInstance; the null argument selects the default
     * cursor factory.
     */
    private ReaxiumDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the file has no schema yet, and again from onUpgrade after the drops.
     * SQLiteOpenHelper wraps it in a transaction, so a failing statement rolls everything back and
     * the open fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert without _id gets the next
        // free value.
        db.execSQL("CREATE TABLE reaxium_users (" +
                "_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "user_access_type TEXT," +
                "user_access_type_id INTEGER," +
                "user_name TEXT," +
                "user_second_name TEXT," +
                "user_last_name TEXT," +
                "user_second_last_name TEXT," +
                "nickname TEXT," +
                "user_document_id TEXT," +
                "user_status TEXT," +
                "user_type TEXT," +
                "user_type_id INTEGER," +
                "user_birth_date TEXT," +
                "user_photo TEXT," +
                "user_login_name TEXT," +
                "user_login_name_password TEXT," +
                "user_business_name TEXT," +
                "user_business_id INTEGER," +
                "user_biometric_code TEXT," +
                "user_fingerprint TEXT," +
                "user_document_code TEXT," +
                "user_department_id INTEGER," +
                "user_department_name TEXT," +
                "user_department_type_id TEXT," +
                "user_rfid_code TEXT" +
        " )");

        // Same columns as reaxium_users plus user_email, user_phone_name and user_phone_number.
        db.execSQL("CREATE TABLE reaxium_contacts (" +
                "_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "user_access_type TEXT," +
                "user_access_type_id INTEGER," +
                "user_name TEXT," +
                "user_second_name TEXT," +
                "user_last_name TEXT," +
                "user_second_last_name TEXT," +
                "nickname TEXT," +
                "user_document_id TEXT," +
                "user_email TEXT," +
                "user_phone_name TEXT," +
                "user_phone_number TEXT," +
                "user_status TEXT," +
                "user_type TEXT," +
                "user_type_id INTEGER," +
                "user_birth_date TEXT," +
                "user_photo TEXT," +
                "user_login_name TEXT," +
                "user_login_name_password TEXT," +
                "user_business_name TEXT," +
                "user_business_id INTEGER," +
                "user_biometric_code TEXT," +
                "user_fingerprint TEXT," +
                "user_document_code TEXT," +
                "user_department_id INTEGER," +
                "user_department_name TEXT," +
                "user_department_type_id TEXT," +
                "user_rfid_code TEXT" +
                " )");

        // TABLA PARA GUARDAR LA RELACION DE CUAL TUTOR TIENE A CUAL ESTUDIANTES
        db.execSQL("CREATE TABLE reaxium_contact_student (" +
                        "_id INTEGER PRIMARY KEY," +
                        "contact_id INTEGER," +
                        "student_id INTEGER" +
                        " )");

        // TABLA PARA EL CONTROL DE ACESO
        db.execSQL("CREATE TABLE access_control (" +
                "_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "user_access_type TEXT," +
                "access_date TEXT," +
                "route_id INTEGER," +
                "stop_id INTEGER," +
                "stop_id_by_distance INTEGER," +
                "trace_id TEXT," +
                "bus_info TEXT," +
                "registered_in_cloud INTEGER," +
                "access_situation_id INTEGER," +
                "last_access INTEGER," +
                "latitude TEXT," +
                "longitude TEXT," +
                "device_id INTEGER," +
                "access_type TEXT" +
        " )");

        // ON CONFLICT REPLACE on a NOT NULL column makes SQLite write the default instead of
        // raising a constraint error, so inserting a route with route_favorite null stores 0.
        db.execSQL("CREATE TABLE reaxium_routes (" +
                "_id INTEGER PRIMARY KEY," +
                "id_route INTEGER," +
                "route_number TEXT," +
                "route_name TEXT," +
                "route_address TEXT," +
                "route_polyline TEXT," +
                "routes_stops_count INTEGER," +
                "route_type INTEGER," +
                "route_start_date INTEGER," +
                "route_end_date INTEGER," +
                "route_favorite INTEGER NOT NULL ON CONFLICT REPLACE DEFAULT 0" +
                ")");

        // TABLA DE LAS PARADAS
        db.execSQL("CREATE TABLE reaxium_stop (" +
                "_id INTEGER PRIMARY KEY," +
                "id_stop INTEGER," +
                "stop_order INTEGER," +
                "stop_ratio INTEGER," +
                "stop_time TEXT," +
                "stop_number TEXT," +
                "stop_name TEXT," +
                "stop_address TEXT," +
                "stop_latitude TEXT," +
                "stop_longitude TEXT," +
                "stop_type_id INTEGER," +
                "business_id INTEGER," +
                "id_route INTEGER" +
                " )");

        db.execSQL("CREATE TABLE reaxium_user_at_stop (" +
                "_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "date_init INTEGER," +
                "date_end INTEGER," +
                "id_route INTEGER," +
                "in_out INTEGER," +
                "id_stop INTEGER" +
                " )");


        db.execSQL("CREATE TABLE bus_status (" +
                "_id INTEGER PRIMARY KEY," +
                "route_id INTEGER," +
                "next_stop INTEGER," +
                "next_stop_by_distance INTEGER," +
                "next_stop_radio_distance INTEGER," +
                "next_stop_radio_angle INTEGER," +
                "trace_id TEXT," +
                "next_stop_radio_longitude TEXT," +
                "next_stop_radio_latitude TEXT," +
                "close_to_stop INTEGER," +
                "count_users_aboard INTEGER" +
                " )");


        db.execSQL("CREATE TABLE reaxium_user_at_route (" +
                "_id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "date_init INTEGER," +
                "date_end INTEGER," +
                "id_route INTEGER" +
                " )");

        // access_date is INTEGER here, while access_control stores it as TEXT, so queries on the
        // two tables must use each table's own format.
        db.execSQL("CREATE TABLE anonymous_access_control (" +
                "_id INTEGER PRIMARY KEY," +
                "access_date INTEGER," +
                "route_id INTEGER," +
                "stop_id INTEGER," +
                "access_type INTEGER," +
                "trace_id TEXT," +
                "bus_info TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "rfid_number TEXT," +
                "registered_in_cloud INTEGER," +
                "device_id INTEGER" +
                " )");


        db.execSQL("CREATE TABLE device_traffic (" +
                "_id INTEGER PRIMARY KEY," +
                "route_id INTEGER," +
                "trace_id TEXT," +
                "traffic_type_id INTEGER," +
                "traffic_date INTEGER," +
                "bus_info TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "user_driver_id INTEGER," +
                "kind_of_traffic INTEGER," +
                "registered_in_cloud INTEGER," +
                "traffic_situation INTEGER," +
                "stop_id INTEGER" +
                " )");

        // For RouteNotificationsContract the SQL uses CREATE TABLE IF NOT EXISTS. The inline
        // statements in this method use plain CREATE TABLE and fail if the table already exists,
        // which is why onUpgrade must drop them before calling onCreate.
        db.execSQL(routeTrackerContract.createTable());
        db.execSQL(routeNotificationsContract.createTable());
        db.execSQL(deviceSettingsContract.createTable());
        db.execSQL(businessDictionaryContract.createTable());
        db.execSQL(deviceContract.createTable());
        db.execSQL(deviceLocationsContract.createTable());

        // Generic name/value store with no uniqueness on name, so the same name can appear in more
        // than one row.
        db.execSQL("CREATE TABLE reaxium_dataset (_id INTEGER PRIMARY KEY,name TEXT,value TEXT )");

        // These contracts expose getTableCreationStatement instead of createTable; the matching
        // getTableDeletionStatement calls are in onUpgrade.
        db.execSQL(activitiesContract.getTableCreationStatement());
        db.execSQL(activitiesUsersContract.getTableCreationStatement());
        db.execSQL(departmentContract.getTableCreationStatement());
        db.execSQL(departmentActivityRelationContract.getTableCreationStatement());
        db.execSQL(accessControlAttendanceContract.getTableCreationStatement());
        db.execSQL(placesContract.getTableCreationStatement());
        db.execSQL(employeeAttendanceContract.getTableCreationStatement());
        db.execSQL(seatingChartDBContract.getTableCreationStatement());

        db.execSQL(eventsContract.createTable());
        db.execSQL(crisisDestinationContract.createTable());
        db.execSQL(crisisIdentificationContract.createTable());
        db.execSQL(crisisReunificationContract.createTable());
        db.execSQL(crisisMainContract.createTable());
        db.execSQL(crisisStatusContract.createTable());
        db.execSQL(turnByTurnContract.createTable());

        db.execSQL("CREATE TABLE inspection (" +
                "_id INTEGER PRIMARY KEY," +
                "bus_id INTEGER," +
                "device_id INTEGER," +
                "user_id INTEGER," +
                "id_route_group INTEGER," +
                "odometer TEXT," +
                "inspection_type TEXT," +
                "shift TEXT," +
                "inspection_date TEXT," +
                "sync INTEGER" +
        " )");

        // _id is declared without PRIMARY KEY here and in inspections_business_relationship, so
        // SQLite does not assign it automatically and duplicate values are accepted.
        db.execSQL("CREATE TABLE inspection_item (" +
                "_id INTEGER," +
                "inspection_item_id INTEGER," +
                "description TEXT," +
                "inspection_type TEXT," +
                "shift TEXT," +
                "priority INTEGER," +
                "severity INTEGER" +
        " )");

        db.execSQL("CREATE TABLE inspection_form (" +
                "_id INTEGER PRIMARY KEY," +
                "inspection_id INTEGER," +
                "inspection_item_id INTEGER," +
                "resolution TEXT," +
                "comments TEXT" +
        " )");

        db.execSQL("CREATE TABLE inspections_business_relationship (" +
                "_id INTEGER," +
                "inspection_item_id INTEGER," +
                "business_id TEXT" +
        " )");

        db.execSQL("CREATE TABLE plugin (" +
                "_id INTEGER PRIMARY KEY," +
                "service_description TEXT," +
                "business_id INTEGER" +
        " )");

        // Created last; onUpgrade also drops it last, right before calling onCreate.
        db.execSQL(messagesContract.createTable());
    }

    // Any version change drops every table and rebuilds the schema from scratch
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passes the LAST_SYNCHRONIZATION_DATE key with the context from the latest getInstance
        // call. Any exception is only logged, so the drops and rebuild below still run.
        try {
            GGUtil.clearPreferences("LAST_SYNCHRONIZATION_DATE", contextDbHelper);
        } catch (Exception e) {
            Log.e(GGGlobalValues.TRACE_ID, "", e);
        }

        // Each table onCreate creates has a drop in this method; IF EXISTS keeps the upgrade from
        // failing when the file lacks a table.
        db.execSQL("DROP TABLE IF EXISTS reaxium_contacts");
        db.execSQL("DROP TABLE IF EXISTS reaxium_contact_student");
        db.execSQL("DROP TABLE IF EXISTS reaxium_users");
        db.execSQL("DROP TABLE IF EXISTS access_control");
        db.execSQL("DROP TABLE IF EXISTS reaxium_routes");
        db.execSQL("DROP TABLE IF EXISTS reaxium_stop");
        db.execSQL("DROP TABLE IF EXISTS reaxium_user_at_stop");
        db.execSQL("DROP TABLE IF EXISTS reaxium_user_at_route");
        db.execSQL("DROP TABLE IF EXISTS bus_status");
        db.execSQL("DROP TABLE IF EXISTS anonymous_access_control");
        db.execSQL("DROP TABLE IF EXISTS device_traffic");
        // Contract drops come from deleteTable; for RouteNotificationsContract this is also DROP
        // TABLE IF EXISTS.
        db.execSQL(businessDictionaryContract.deleteTable());
        db.execSQL(routeTrackerContract.deleteTable());
        db.execSQL(routeNotificationsContract.deleteTable());
        db.execSQL(deviceSettingsContract.deleteTable());
        db.execSQL(deviceContract.deleteTable());
        db.execSQL(deviceLocationsContract.deleteTable());

        db.execSQL("DROP TABLE IF EXISTS reaxium_dataset");

        // Pairs with the getTableCreationStatement calls in onCreate. A table created there but
        // not dropped here would make the later onCreate call fail unless its statement has IF NOT
        // EXISTS.
        db.execSQL(activitiesContract.getTableDeletionStatement());
        db.execSQL(activitiesUsersContract.getTableDeletionStatement());
        db.execSQL(departmentContract.getTableDeletionStatement());
        db.execSQL(departmentActivityRelationContract.getTableDeletionStatement());
        db.execSQL(accessControlAttendanceContract.getTableDeletionStatement());
        db.execSQL(placesContract.getTableDeletionStatement());
        db.execSQL(employeeAttendanceContract.getTableDeletionStatement());
        db.execSQL(seatingChartDBContract.getTableDeletionStatement());

        db.execSQL(eventsContract.deleteTable());
        db.execSQL(crisisDestinationContract.deleteTable());
        db.execSQL(crisisIdentificationContract.deleteTable());
        db.execSQL(crisisReunificationContract.deleteTable());
        db.execSQL(crisisMainContract.deleteTable());
        db.execSQL(crisisStatusContract.deleteTable());
        db.execSQL(turnByTurnContract.deleteTable());



        db.execSQL("DROP TABLE IF EXISTS inspection");
        db.execSQL("DROP TABLE IF EXISTS inspection_item");
        db.execSQL("DROP TABLE IF EXISTS inspection_form");
        db.execSQL("DROP TABLE IF EXISTS inspections_business_relationship");
        db.execSQL("DROP TABLE IF EXISTS plugin");
        db.execSQL(messagesContract.deleteTable());
        // Rebuilds the full schema empty inside the transaction SQLiteOpenHelper opened for the
        // upgrade. If any statement throws, the drops are rolled back and the stored version stays
        // at the old number.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Delegating to onUpgrade means a file at
     * version 82 opened by a build declaring 81 is emptied, rebuilt and stored as 81 instead of
     * failing to open.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
