/*
 * Bundles one reunification step as public fields with no methods, filled by direct assignment;
 * ids other than crisis_id are strings, and crisis_id reads 0 unless assigned.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

public class ReunificationProcess extends AppBean {

    public String trace_id;
    public String admin_id;
    public String latitude;
    public String longitude;
    public String traffic_date;
    public String person_id;
    public int crisis_id;
    public String contact_id;
    public String unknown_contact_first_name;
    public String unknown_contact_last_name;
    public String unknown_contact_phone_number;
    public CrisisDestination crisis_destination;
}
