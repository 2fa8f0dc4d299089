/*
 * Column names for crisis event records, kept as string constants so queries and content values
 * can share one spelling of each name.
 */
package braverix.reaxium_access_control.framework.database;

/**
 * Interface fields are implicitly public, static and final, so any implementing class or import
 * can read these names directly.
 */
public interface BaseCrisisEventColumns {


    String COLUMN_PERSON_ID = "person_id";

    String COLUMN_CRISIS_DESTINATION_ID = "crisis_destination_id";

    String COLUMN_CRISIS_ID = "crisis_id";

    String COLUMN_LATITUDE = "latitude";

    String COLUMN_LONGITUDE = "longitude";

    String COLUMN_TRACE_ID = "trace_id";

    String COLUMN_TRAFFIC_DATE = "traffic_date";

    String COLUMN_DEPARTEMENT_ID = "department_id";

    String COLUMN_DEPARTEMENT_NAME = "department_name";

    String COLUMN_ADMINISTRATOR_ID = "administrator_id";

    String COLUMN_ADMINISTRATOR_NAME = "administrator_name";

    String COLUMN_EXPORTED_AT = "exported_at";

    String COLUMN_CRISIS_PERSON_STATUS_ID = "person_status_id";

    String COLUMN_CRISIS_PERSON_STATUS_NAME = "person_status_name";
}
