/*
 * Plain holder for the counts of users, access records, routes, stops and seating charts found in
 * the local database, plus the assigned bus number. The defaults, zero and "Not Assigned", are
 * what a reader sees for any field SyncDAO did not reach before a failure.
 */
package braverix.reaxium_access_control.modules.synchronize.model;

public class SyncSummary {
    private int usersOnBD = 0;
    private int accessOnBD = 0;
    private int routesInBD = 0;
    private int stopsInBD = 0;
    private int seatingChartInBD = 0;
    private String busNumberAssigned = "Not Assigned";

    public int getUsersOnBD() {
        return usersOnBD;
    }

    public void setUsersOnBD(int usersOnBD) {
        this.usersOnBD = usersOnBD;
    }

    public int getAccessOnBD() {
        return accessOnBD;
    }

    public void setAccessOnBD(int accessOnBD) {
        this.accessOnBD = accessOnBD;
    }

    public int getRoutesInBD() {
        return routesInBD;
    }

    public void setRoutesInBD(int routesInBD) {
        this.routesInBD = routesInBD;
    }

    public int getStopsInBD() {
        return stopsInBD;
    }

    public void setStopsInBD(int stopsInBD) {
        this.stopsInBD = stopsInBD;
    }

    public int getSeatingChartInBD() {
        return seatingChartInBD;
    }

    public void setSeatingChartInBD(int seatingChartInBD) {
        this.seatingChartInBD = seatingChartInBD;
    }

    public String getBusNumberAssigned() {
        return busNumberAssigned;
    }

    /**
     * A null is stored as given. SyncDAO passes the cursor's string value, which is null for an
     * SQL NULL column, and that replaces the "Not Assigned" default.
     */
    public void setBusNumberAssigned(String busNumberAssigned) {
        this.busNumberAssigned = busNumberAssigned;
    }
}
