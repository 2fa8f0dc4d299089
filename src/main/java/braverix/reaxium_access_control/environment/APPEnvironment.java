/*
 * Holds the base URLs for every deployment and works out which one a client id should use in the
 * tier chosen at build time. environmentMap maps each client id to an Environment record of four
 * URLs (local debug, debug, QA, production). getEnvironmentUrl looks up that record, and
 * getEnvironmentURL picks one field according to ENVIRONMENT_STAT. The non-local sync and crisis
 * URLs are not written per tier: each is computed by getSyncEnvironment or getCrisisEnvironment
 * from the single Environment host. createURL skips the map and joins Environment with a
 * repository and a service name. Since Environment and ENVIRONMENT_STAT are compile-time
 * constants, switching deployment or tier means changing those two lines and rebuilding.
 */
package braverix.reaxium_access_control.environment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class APPEnvironment implements Serializable {

    /** PRODUCTION CLOUD SERVERS **/
    private static final  String MARTIN_PRODUCTION = "https://cloud-district-one.vendor.example/";
    /**
     * These production hosts fill the production slot of environmentMap and are also case labels
     * in getSyncEnvironment and getCrisisEnvironment, so the strings must match exactly, trailing
     * slash included.
     */
    private static final  String PEMBROKE_PRODUCTION = "https://cloud-district-two.vendor.example/";

    /** DEVELOPMENT CLOUD SERVERS **/
    private static final String LOCALHOST = "http://192.168.1.101/";
    /**
     * LOCALHOST is the local-debug URL for most clients and is all four URLs of the
     * LOCALHOST_CLIENT record.
     */
    private static final  String MARTIN_DEVELOPMENT = "https://dev-cloud-district-one.vendor.example/";
    private static final  String PEMBROKE_DEVELOPMENT = "https://dev-cloud-district-two.vendor.example/";

    /** QA CLOUD SERVERS **/
    private static final  String MARTIN_QA_PRODUCTION = "https://qa-cloud-district-one.vendor.example/";
    private static final  String PEMBROKE_QA_PRODUCTION = "https://qa-cloud-district-two.vendor.example/";

    /** EMPLOYEE ATTENDANCE CLOUD SERVERS **/
    private static final  String EMPLOYEE_ATTENDANCE_PRODUCTION = "https://dev-cloud-district-one.vendor.example/school_bus_cloud/employee_attendance";
    /**
     * All three non-local attendance URLs, and likewise the seating chart URLs below, are the same
     * dev host, so ENVIRONMENT_STAT only changes these services when it is LOCAL_DEBUG.
     */
    private static final  String EMPLOYEE_ATTENDANCE_DEVELOPMENT = "https://dev-cloud-district-one.vendor.example/school_bus_cloud/employee_attendance";
    private static final  String EMPLOYEE_ATTENDANCE_QA = "https://dev-cloud-district-one.vendor.example/school_bus_cloud/employee_attendance";
    private static final String EMPLOYEE_ATTENDANCE_LOCAL_DEVELOPMENT = "http://192.168.1.101/school_bus_cloud/employee_attendance";

    /** SEATING CHART CLOUD SERVERS **/
    private static final  String SEATING_CHART_PRODUCTION = "https://dev-cloud-district-one.vendor.example/school_bus_cloud/seating_chart";
    private static final  String SEATING_CHART_DEVELOPMENT = "https://dev-cloud-district-one.vendor.example/school_bus_cloud/seating_chart";
    private static final  String SEATING_CHART_QA = "https://dev-cloud-district-one.vendor.example/school_bus_cloud/seating_chart";
    private static final String SEATING_CHART_LOCAL_DEVELOPMENT = "http://192.168.1.101/school_bus_cloud/seating_chart";

    /** SYNC CONTENT SERVERS **/
    private static final  String SYNCHRONIZATION_API_DEVELOPMENT = getSyncEnvironment(APPEnvironment.Environment);
    /**
     * All three values are the same, because each calls getSyncEnvironment with the same
     * Environment constant. With Environment set to MARTIN_DEVELOPMENT, each holds the
     * district-one dev sync host; a host with no case gives "". Reading Environment here, before
     * its own declaration, only works because it is a compile-time constant; making it
     * non-constant would leave these built from null and make the switch throw.
     */
    private static final  String SYNCHRONIZATION_API_PRODUCTION = getSyncEnvironment(APPEnvironment.Environment);
    private static final  String SYNCHRONIZATION_API_QA = getSyncEnvironment(APPEnvironment.Environment);
    private static final String SYNCHRONIZATION_API_LOCAL_DEVELOPMENT = "http://localhost:8007/driver_app_sync_api/";

    /** CRISIS API SERVER  **/
    private static final  String CRISIS_API_DEVELOPMENT = getCrisisEnvironment(APPEnvironment.Environment);
    /**
     * Same scheme as the sync fields: three equal values computed by getCrisisEnvironment from
     * Environment, which becomes "" when Environment matches no case.
     */
    private static final  String CRISIS_API_PRODUCTION = getCrisisEnvironment(APPEnvironment.Environment);
    private static final  String CRISIS_API_QA = getCrisisEnvironment(APPEnvironment.Environment);
    private static final String CRISIS_API_LOCAL_DEVELOPMENT = "http://localhost:8009/reaxium_crisis_backend/";

    /** SCHOOL BUS AS A SERVICE CLOUD SERVER  **/
    private static final String SCHOOL_BUS_AS_A_SERVICE_PRODUCTION = "https://cloud-schoolbus.vendor.example/";

    /** ENTER THE SELECTED ENVIRONMENT FOR THE CLOUD SERVER **/;
    /**
     * The one host that drives the sync and crisis derivations and createURL. It must be one of
     * the seven case hosts in getSyncEnvironment and getCrisisEnvironment to give non-empty sync
     * and crisis URLs; the QA hosts and LOCALHOST have no case.
     */
    public static final String Environment = APPEnvironment.MARTIN_DEVELOPMENT;

    /** Application CLOUD NAMESPACE**/;
    /**
     * None of the three namespace strings is read in this class.
     */
    public static final String SCHOOL_BUS_NAMESPACE = "school_bus_cloud";
    public static final String SCHOOL_BUS_NAMESPACE_NEW = "school_bus_backend";
    public static final String SCHOOL_BUS_NAMESPACE_OLD = "school_bus_cloud";
    /**
     * createURL(String) inserts this repository, with its trailing slash, between Environment and
     * the service name.
     */
    public static final String SCHOOL_BUS_REPOSITORY = "school_bus_cloud/";
    public static final String ATTENDANCE_REPOSITORY =  "school_bus_cloud/";

    /** api used by getSelectedAPIWithEnv **/
    public static final String SCHOOL_BUS_API = "MARTIN_COUNTY";


    /**
     * ENTER THE SELECTED ENVIRONMENT FOR THE GATEWAY
     * the api is set to use the Debug Tag "DEBUG";
     * for QA and production testing change the value to QA or PRODUCTION */
    public static final String  ENVIRONMENT_STAT = APPEnvironment.DEBUG;
    /**
     * These four tags are the values getEnvironmentURL switches on. ENVIRONMENT_STAT reads DEBUG
     * before its declaration, which is allowed because both are constants; any other tag falls
     * back to the debug URL.
     */
    public static final String  DEBUG = "DEBUG";
    public static final String  QA = "QA";
    public static final String  PRODUCTION = "PRODUCTION";
    public static final String  LOCAL_DEBUG = "LOCAL_DEBUG";

    /**
     * client ids used as keys of the environment map */
    public static final String  LOCALHOST_CLIENT = "LOCALHOST";
    /**
     * Each of these eleven ids is a key of environmentMap, and they are the values that
     * ServicesMetadata.clientId refers to.
     */
    public static final String  MARTIN_COUNTY = "MARTIN_COUNTY";
    public static final String  PEMBROKE_PINES = "PEMBROKE_PINES";
    public static final String  EMPLOYEE_ATTENDANCE = "EMPLOYEE_ATTENDANCE";
    public static final String  SEATING_CHART = "SEATING_CHART";
    public static final String  SYNCHRONIZATION_API = "SYNCHRONIZATION_API";
    public static final String  CRISIS_API = "CRISIS_API";
    public static final String  DEMO_ENVIRONMENT = "DEMO_ENVIRONMENT";
    public static final String  BREVARD_COUNTY = "BREVARD_COUNTY";
    public static final String  SCHOOL_BUS_AS_A_SERVICE = "SCHOOL_BUS_AS_A_SERVICE";
    public static final String  MANAGE_SERVICE = "MANAGE_SERVICE";

    /** SMS SYSTEM SETTINGS */
    public static final String  SMS_CENTRAL_API = "NO_API";
    public static final String  SMS_CENTRAL = "+15555550123";

    /** BUSINESS SELECTED **/
    public static final int BUSINESS_MASTER_ID = 1;

    /** KNOWN MAKERS IN THE SYSTEM**/
    public static final String UROVO_MAKER = "UROVO";
    public static final String PELNOFEN_MAKER = "PELNOFEN";
    public static final String DEVICE_MAKER = APPEnvironment.UROVO_MAKER;

    /* return the synchronization end point */
    public static String getSyncEnvironment(String environment) {
        // The switch matches the exact host string. An unmatched host, including any QA host or
        // LOCALHOST, returns "", and a null argument throws NullPointerException because switching
        // on a null String does. Case labels may name BREVARD_PRODUCTION and DEMO_ENDPOINT,
        // declared further down, because they are constant expressions.
        String syncEnvironment = "";
        switch (environment) {
            case APPEnvironment.MARTIN_PRODUCTION:
                syncEnvironment = "https://sync-api-district-one.vendor.example/";
                break;
            case APPEnvironment.MARTIN_DEVELOPMENT:
                syncEnvironment = "https://dev-sync-api-district-one.vendor.example/";
                break;
            case APPEnvironment.PEMBROKE_DEVELOPMENT:
                syncEnvironment = "https://dev-sync-api-district-two.vendor.example/";
                break;
            case APPEnvironment.PEMBROKE_PRODUCTION:
                syncEnvironment = "https://sync-api-district-two.vendor.example/";
                break;
            case APPEnvironment.SCHOOL_BUS_AS_A_SERVICE_PRODUCTION:
                syncEnvironment = "https://sync-api-schoolbus.vendor.example/";
                break;
            case APPEnvironment.BREVARD_PRODUCTION:
                syncEnvironment = "https://sync-api-district-three.vendor.example/";
                break;
            case APPEnvironment.DEMO_ENDPOINT:
                syncEnvironment = "https://demo-schoolbus-sync-api.vendor.example/";
                break;
            default:
                break;
        }
        return syncEnvironment;
    }

    /* return the crisis end point */
    public static String getCrisisEnvironment(String environment) {
        // Same matching rules as getSyncEnvironment and the same seven hosts, in a different case
        // order that does not change the result. For example, MARTIN_QA_PRODUCTION returns "".
        String crisisEnvironment = "";
        switch (environment) {
            case APPEnvironment.MARTIN_PRODUCTION:
                crisisEnvironment = "https://crisis-cloud-district-one.vendor.example/";
                break;
            case APPEnvironment.MARTIN_DEVELOPMENT:
                crisisEnvironment = "https://dev-crisis-cloud-district-one.vendor.example/";
                break;
            case APPEnvironment.PEMBROKE_DEVELOPMENT:
                crisisEnvironment = "https://dev-crisis-cloud-district-two.vendor.example/";
                break;
            case APPEnvironment.PEMBROKE_PRODUCTION:
                crisisEnvironment = "https://crisis-cloud-district-two.vendor.example/";
                break;
            case APPEnvironment.SCHOOL_BUS_AS_A_SERVICE_PRODUCTION:
                crisisEnvironment = "https://crisis-cloud-schoolbus.vendor.example/";
                break;
            case APPEnvironment.DEMO_ENDPOINT:
                crisisEnvironment = "https://demo-schoolbus-crisis-api.vendor.example/";
                break;
            case APPEnvironment.BREVARD_PRODUCTION:
                crisisEnvironment = "https://crisis-cloud-district-three.vendor.example/";
                break;
            default:
                break;
        }
        return crisisEnvironment;
    }

    /**
     *  SELECT THE TYPE OF APIS SERVER FOR THE CONSTRUCTION
     *  OF THE ENVIRONMENT TO SELECT
     * */

    public static Map<String, Environment> environmentMap = new HashMap<String, Environment>(){{
        // Each Environment takes its URLs in the order local debug, debug, QA, production.
        // DEMO_ENVIRONMENT, BREVARD_COUNTY and SCHOOL_BUS_AS_A_SERVICE repeat one host for all
        // three non-local tiers, and MANAGE_SERVICE uses MANAGE_SERVICE_URL for all four. Like the
        // services map, this is a public, non-final static map filled when the class loads.
        put(APPEnvironment.LOCALHOST_CLIENT,new Environment(APPEnvironment.LOCALHOST, APPEnvironment.LOCALHOST, APPEnvironment.LOCALHOST, APPEnvironment.LOCALHOST));
        put(APPEnvironment.MARTIN_COUNTY,new Environment(APPEnvironment.LOCALHOST, APPEnvironment.MARTIN_DEVELOPMENT, APPEnvironment.MARTIN_QA_PRODUCTION, APPEnvironment.MARTIN_PRODUCTION));
        put(APPEnvironment.PEMBROKE_PINES,new Environment(APPEnvironment.LOCALHOST, APPEnvironment.PEMBROKE_DEVELOPMENT, APPEnvironment.PEMBROKE_QA_PRODUCTION, APPEnvironment.PEMBROKE_PRODUCTION));
        put(APPEnvironment.EMPLOYEE_ATTENDANCE,new Environment(APPEnvironment.EMPLOYEE_ATTENDANCE_LOCAL_DEVELOPMENT, APPEnvironment.EMPLOYEE_ATTENDANCE_DEVELOPMENT, APPEnvironment.EMPLOYEE_ATTENDANCE_QA, APPEnvironment.EMPLOYEE_ATTENDANCE_PRODUCTION));
        put(APPEnvironment.SEATING_CHART,new Environment(APPEnvironment.SEATING_CHART_LOCAL_DEVELOPMENT, APPEnvironment.SEATING_CHART_DEVELOPMENT, APPEnvironment.SEATING_CHART_QA, APPEnvironment.SEATING_CHART_PRODUCTION));
        put(APPEnvironment.SYNCHRONIZATION_API,new Environment(APPEnvironment.SYNCHRONIZATION_API_LOCAL_DEVELOPMENT, APPEnvironment.SYNCHRONIZATION_API_DEVELOPMENT, APPEnvironment.SYNCHRONIZATION_API_QA, APPEnvironment.SYNCHRONIZATION_API_PRODUCTION));
        put(APPEnvironment.CRISIS_API,new Environment(APPEnvironment.CRISIS_API_LOCAL_DEVELOPMENT, APPEnvironment.CRISIS_API_DEVELOPMENT, APPEnvironment.CRISIS_API_QA, APPEnvironment.CRISIS_API_PRODUCTION));
        put(APPEnvironment.DEMO_ENVIRONMENT,new Environment(APPEnvironment.LOCALHOST, APPEnvironment.DEMO_ENDPOINT, APPEnvironment.DEMO_ENDPOINT, APPEnvironment.DEMO_ENDPOINT));
        put(APPEnvironment.BREVARD_COUNTY,new Environment(APPEnvironment.LOCALHOST, APPEnvironment.BREVARD_PRODUCTION, APPEnvironment.BREVARD_PRODUCTION, APPEnvironment.BREVARD_PRODUCTION));
        put(APPEnvironment.SCHOOL_BUS_AS_A_SERVICE,new Environment(APPEnvironment.LOCALHOST, APPEnvironment.SCHOOL_BUS_AS_A_SERVICE_PRODUCTION, APPEnvironment.SCHOOL_BUS_AS_A_SERVICE_PRODUCTION, APPEnvironment.SCHOOL_BUS_AS_A_SERVICE_PRODUCTION));
        put(APPEnvironment.MANAGE_SERVICE,new Environment(APPEnvironment.MANAGE_SERVICE_URL, APPEnvironment.MANAGE_SERVICE_URL, APPEnvironment.MANAGE_SERVICE_URL, APPEnvironment.MANAGE_SERVICE_URL));
    }};

    /**
     * These three are declared after environmentMap and the switch methods that use them. They
     * still resolve to their values there, not null, because they are constant variables the
     * compiler inlines; giving them a non-constant initializer would break that.
     */
    private static final String DEMO_ENDPOINT = "https://demo-cloud-schoolbus.vendor.example/";
    private static final String MANAGE_SERVICE_URL = "https://kiosk-api.vendor.example";
    private static final  String BREVARD_PRODUCTION = "https://cloud-district-three.vendor.example/";

    /**
     * return the configured API with the selected env
     */
    public static String getSelectedAPIWithEnv(){
        // Always returns "MARTIN_COUNTY-DEV", whatever ENVIRONMENT_STAT is set to.
        return APPEnvironment.SCHOOL_BUS_API + "-DEV";
    }

    /**
     * returns the url of the current environment for the given client id,
     * or "UNKNOWN" when the client id is not registered
     */
    public static String getEnvironmentUrl(String clientId) {
        // requireNonNull only fails if a key is present but mapped to a null record. An
        // unregistered id gives "UNKNOWN", which getURL then uses as the base. Example: CRISIS_API
        // with ENVIRONMENT_STAT set to DEBUG returns the record's urlDebug, which is
        // CRISIS_API_DEVELOPMENT.
        String url = "";
        if (environmentMap.containsKey(clientId)) {
            url = getEnvironmentURL(Objects.requireNonNull(APPEnvironment.environmentMap.get(clientId)));
        } else {
            url = "UNKNOWN";
        }
        return url;
    }

    /**
     * returns the url of the environment selected by ENVIRONMENT_STAT
     */
    private static String getEnvironmentURL(Environment environment) {
        // ENVIRONMENT_STAT is a constant, so every call in a build takes the same branch; with the
        // current DEBUG value that is urlDebug. The default branch also returns urlDebug, so a
        // mistyped tag falls back to debug instead of failing.
        String url;
        switch (APPEnvironment.ENVIRONMENT_STAT) {
            case APPEnvironment.LOCAL_DEBUG:
                url = environment.urlLocalDebug;
                break;
            case APPEnvironment.PRODUCTION:
                url = environment.urlProduction;
                break;
            case APPEnvironment.QA:
                url = environment.urlQA;
                break;
            case APPEnvironment.DEBUG:
                url = environment.urlDebug;
                break;
            default:
                url = environment.urlDebug;
                break;
        }
        return url;
    }

    /**
     * Environment data Model
     */
    public static  class Environment {

        /**
         * Public, mutable fields, one per tier; getEnvironmentURL reads exactly one of them per
         * call.
         */
        public String urlLocalDebug;
        public String urlDebug;
        public String urlQA;
        public String urlProduction;

        /**
         * Argument order must match the field order of local debug, debug, QA, production; the
         * environmentMap entries rely on it.
         */
        public Environment(String urlLocalDebug, String urlDebug, String urlQA, String urlProduction) {
            this.urlLocalDebug = urlLocalDebug;
            this.urlDebug = urlDebug;
            this.urlQA = urlQA;
            this.urlProduction = urlProduction;
        }
    }

    /**
     * generates the corresponding url
     */
    public static String createURL(String serviceName) {
        // Ignores environmentMap and ENVIRONMENT_STAT. Nothing is added between the parts, so
        // createURL("x") gives the Environment host, then "school_bus_cloud/", then "x";
        // serviceName should not start with "/".
        return APPEnvironment.Environment + APPEnvironment.SCHOOL_BUS_REPOSITORY + serviceName;
    }

    /**
     * generates the corresponding url
     */
    public static String createURL(String serviceName, String repository) {
        // No separator is added, so repository must end with "/" and must not start with one,
        // since Environment already ends with a slash.
        return APPEnvironment.Environment + repository + serviceName;
    }

}
