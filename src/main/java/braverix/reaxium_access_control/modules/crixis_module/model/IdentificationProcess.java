/*
 * Gathers one identification step in a crisis: trace and admin ids, the destination, coordinates
 * and traffic date as strings, the persons involved, a person status id and a crisis id. Fields
 * are public, so callers may assign them directly as well as through the setters, which only
 * assign.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

public class IdentificationProcess extends AppBean {

    public String trace_id;
    public String admin_id;

    public CrisisDestination crisis_destination;

    public String latitude;
    public String longitude;
    public String traffic_date;

    public List<Person> persons;

    /**
     * Both ints default to 0 when never set.
     */
    public int person_status_id;
    public int crisis_id;

    /**
     * Sets only trace_id; every other field starts as null or 0.
     */
    public IdentificationProcess(String trace_id) {
        this.trace_id = trace_id;
    }

    public IdentificationProcess() {
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public void setCrisis_destination(CrisisDestination crisis_destination) {
        this.crisis_destination = crisis_destination;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTraffic_date(String traffic_date) {
        this.traffic_date = traffic_date;
    }

    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    /**
     * The only camelCase accessor here; it returns trace_id as set by the constructor or by
     * setTrace_id.
     */
    public String getTraceId() {
        return this.trace_id;
    }

    public int getPerson_status_id() {
        return person_status_id;
    }

    public void setPerson_status_id(int person_status_id) {
        this.person_status_id = person_status_id;
    }

    public int getCrisis_id() {
        return crisis_id;
    }

    public void setCrisis_id(int crisis_id) {
        this.crisis_id = crisis_id;
    }

}
