/*
 * Registers each remote service path with its namespace, its method name and the client id whose
 * server hosts it, and turns a path into a full request URL. A path constant is used twice: as the
 * key into servicesMetadataMap and as the suffix that getURL appends. getURL reads the clientId
 * from the metadata, asks APPEnvironment.getEnvironmentUrl for that client's base URL in the
 * selected tier, and joins the two with "/". The metadata map is filled once at class load and is
 * static, so every caller reads the same table.
 */
package braverix.reaxium_access_control.environment;

import java.util.HashMap;
import java.util.Map;

public class APIServices {

    /**
     * Each path constant in this class has an entry in servicesMetadataMap, and getURL appends it
     * to the base URL exactly as written, so any leading slash or prefix is kept in the final URL.
     */
    public static  final String INSPECTION_REGISTRATION = "Inspection/register";
    public static  final String REGISTER_EMPLOYEE_ATTENDANCE = "EmployeeAttendance/save";

    /** sync contents api key */
    public static  final String SYNC_DATA = "SynchronizationContentBuilderV2/getAllContentDataByDevice";
    /**
     * Leaving a path out of the map later makes getURL return null and getNameSpace throw, so each
     * new constant needs a matching entry.
     */
    public static  final String SEATING_CHART_SYNC = "SeatingChart/sync";

    /** Crisis api service description*/
    //identification service
    public static  final String SAVE_IDENTIFICATION_PROCESS  = "crisis/traffic/Identification/addIdentifications";
    public static  final String UPDATE_IDENTIFICATION_STATUS  = "crisis/traffic/Identification/updateIdentification";
    public static  final String SYNC_IDENTIFICATION_PROCESS_BULK  = "/crisis/traffic/Identification/bulkIdentifications";
    public static  final String GET_REUNIFICATION_DATA  = "crisis/traffic/Identification/getIdentificationsNotReunified";
    public static  final String GET_REUNIFICATION_MATCHED_DATA  = "crisis/traffic/Identification/getIdentificationsMatched";

    //crisis service
    public static  final String GET_ALL_OPEN_CRISIS  = "crisis/Crisis/getOpenAllCrisis";
    public static  final String SAVE_CRISIS  = "crisis/Crisis/saveCrisis";

    //reunification service
    public static  final String SAVE_REUNIFICATION_DATA = "crisis/traffic/Reunification/addReunification";
    public static  final String SYNC_REUNIFICATION_PROCESS_BULK  = "crisis/traffic/Reunification/bulkReunification";

    //traffic history service
    public static  final String GET_CRISIS_HISTORY_BY_STUDENT  = "/crisis/traffic/TrafficHistory/getByStudentId";

    /** school bus cloud api services */
    public static final String UPDATE_DEVICE_STATUS = "school_bus_cloud/device/DeviceStatus/update";
    public static final String DEVICE_CONFIGURATION = "school_bus_cloud/device/Device/config";
    public static final String CHANGE_BUS_NUMBER = "school_bus_cloud/device/Bus/changeNumber";
    public static final String BULK_DEVICE_LOCATION = "school_bus_cloud/device/DeviceStatus/reportOffLineDeviceLocations";
    public static final String ALL_BUSINESS_WORKERS = "school_bus_cloud/Business/allBusinessWorkers";
    public static final String CREATE_STAKEHOLDER_USER = "school_bus_cloud/Users/createStakeholderUser";
    public static  final String LAST_VERSION = "ApplicationsVersion/getLatestReleasedApplicationByName";
    public static  final String BULK_PASSENGER_ACCESS = "school_bus_cloud/device/DeviceAccess/bulkUserAccess";
    public static  final String FETCH_ROUTE_FROM_SERVER = "school_bus_cloud/device/Device/downloadRoute";

    /** services metadata map */
    public static Map<String, ServicesMetadata> servicesMetadataMap = new HashMap<String, ServicesMetadata>(){{
        // The entries are added by an instance initializer of an anonymous HashMap subclass when
        // the class loads. The third argument must be a key of APPEnvironment.environmentMap,
        // because that key chooses the base URL; the field is public, static and not final, so
        // other code can still add or replace entries at runtime.
        put(REGISTER_EMPLOYEE_ATTENDANCE, new ServicesMetadata("EmployeeAttendance","save",APPEnvironment.EMPLOYEE_ATTENDANCE));
        put(SEATING_CHART_SYNC,new ServicesMetadata("SeatingChart","sync",APPEnvironment.SEATING_CHART));
        // Namespace and name are stored apart from the key, so they need not match the path; here
        // the key names SynchronizationContentBuilderV2 while the namespace is
        // SynchronizationContentBuilder.
        put(SYNC_DATA,new ServicesMetadata("SynchronizationContentBuilder","getAllContentDataByDevice", APPEnvironment.SYNCHRONIZATION_API));
        put(SAVE_IDENTIFICATION_PROCESS,new ServicesMetadata("Identification","addIdentifications", APPEnvironment.CRISIS_API));
        put(UPDATE_IDENTIFICATION_STATUS,new ServicesMetadata("Identification","updateIdentification", APPEnvironment.CRISIS_API));
        put(SYNC_IDENTIFICATION_PROCESS_BULK,new ServicesMetadata("Identification","bulkIdentifications", APPEnvironment.CRISIS_API));
        put(GET_REUNIFICATION_DATA,new ServicesMetadata("Identification","getIdentificationsNotReunified", APPEnvironment.CRISIS_API));
        put(GET_REUNIFICATION_MATCHED_DATA,new ServicesMetadata("Identification","getIdentificationsMatched", APPEnvironment.CRISIS_API));
        put(GET_ALL_OPEN_CRISIS,new ServicesMetadata("Crisis","getOpenAllCrisis", APPEnvironment.CRISIS_API));
        put(SAVE_CRISIS,new ServicesMetadata("Crisis","saveCrisis",APPEnvironment.CRISIS_API));
        put(SAVE_REUNIFICATION_DATA,new ServicesMetadata("Reunification","addReunification", APPEnvironment.CRISIS_API));
        put(SYNC_REUNIFICATION_PROCESS_BULK,new ServicesMetadata("Reunification","bulkReunification", APPEnvironment.CRISIS_API));
        put(GET_CRISIS_HISTORY_BY_STUDENT,new ServicesMetadata("TrafficHistory","getByStudentId", APPEnvironment.CRISIS_API));
        put(UPDATE_DEVICE_STATUS,new ServicesMetadata("DeviceStatus","update", APPEnvironment.MARTIN_COUNTY));
        put(DEVICE_CONFIGURATION,new ServicesMetadata("Device","config", APPEnvironment.MARTIN_COUNTY));
        put(CHANGE_BUS_NUMBER,new ServicesMetadata("Bus","changeNumber", APPEnvironment.MARTIN_COUNTY));
        put(BULK_DEVICE_LOCATION,new ServicesMetadata("DeviceStatus","reportOffLineDeviceLocations", APPEnvironment.MARTIN_COUNTY));
        put(ALL_BUSINESS_WORKERS,new ServicesMetadata("Business","allBusinessWorkers", APPEnvironment.MARTIN_COUNTY));
        // This entry uses the SYNCHRONIZATION_API client, so its base URL is the sync host derived
        // from APPEnvironment.Environment, not the MARTIN_COUNTY host used by the device entries.
        put(INSPECTION_REGISTRATION,new ServicesMetadata("Inspection","register", APPEnvironment.SYNCHRONIZATION_API));
        put(LAST_VERSION,new ServicesMetadata("ApplicationsVersion","getLatestReleasedApplicationByName", APPEnvironment.MANAGE_SERVICE));
        put(BULK_PASSENGER_ACCESS,new ServicesMetadata("BulkUserAccess","bulkUserAccess", APPEnvironment.MARTIN_COUNTY));
        put(FETCH_ROUTE_FROM_SERVER,new ServicesMetadata("Device","downloadRoute", APPEnvironment.MARTIN_COUNTY));
        put(CREATE_STAKEHOLDER_USER,new ServicesMetadata("Users","createStakeholderUser", APPEnvironment.MARTIN_COUNTY));
    }};

    /**
     * get services data, or null when the service is unknown
     */
    public static ServicesMetadata getServiceMetadata(String serviceName) {
        // A name with no entry returns null. getURL checks for that case, but getNameSpace reads
        // the result directly.
        if (servicesMetadataMap.containsKey(serviceName)) {
            return servicesMetadataMap.get(serviceName);
        }
        return null;
    }

    /**
     * returns the url data dynamically based on the environment
     */
    public static String getURL(String serviceName) {
        // url stays null when the service is not registered. A registered service whose clientId
        // has no environment gets the literal "UNKNOWN" as its base. Example: SAVE_CRISIS maps to
        // CRISIS_API; with ENVIRONMENT_STAT set to DEBUG that resolves to the debug crisis host
        // computed from Environment, followed by "/" and "crisis/Crisis/saveCrisis".
        String url = null;
        ServicesMetadata serviceMetadata = APIServices.getServiceMetadata(serviceName);
        if (serviceMetadata != null) {
            url = APPEnvironment.getEnvironmentUrl(serviceMetadata.clientId) + "/" + serviceName;
        }
        return url;
    }

    /**
     * return the nameSpace
     */
    public static String getNameSpace(String serviceName) {
        // The name must be registered. For an unknown name getServiceMetadata returns null, and
        // reading namespace then throws NullPointerException.
        return APIServices.getServiceMetadata(serviceName).namespace;
    }

    /**
     * Services model Class
     */
    public static  class ServicesMetadata {
        /**
         * Holds one service's namespace, name and clientId in public, mutable fields; getURL reads
         * only clientId.
         */
        public String namespace;
        public String name;
        /**
         * Must equal a key of APPEnvironment.environmentMap, otherwise getEnvironmentUrl returns
         * "UNKNOWN" instead of a host.
         */
        public String clientId;

        public ServicesMetadata(String namespace, String name, String clientId) {
            this.namespace = namespace;
            this.name = name;
            this.clientId = clientId;
        }
    }
}
