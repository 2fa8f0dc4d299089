/*
 * Holds one page of synchronization data together with its paging counters. No setters are
 * declared, so every field stays null or 0 unless it is filled reflectively, as by a JSON
 * deserializer. Every getter returns the stored reference as is, so a list or object missing from
 * the data comes back as null.
 */
package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.attendance.model.Activities;
import braverix.reaxium_access_control.modules.attendance.model.Places;

import java.util.List;

/**
 * One page of the data the server sends to a device in a synchronization.
 */
public class DeviceData extends AppBean {

    /**
     * Paging counters: a caller can compare currentPage with totalPages to decide whether more
     * pages remain to fetch.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Kept as raw text; no date parsing or format check happens here.
     */
    private String syncDate;
    private Business deviceBusinessOwner;
    private SchoolBusInfoBean busNumberRelation;
    private List<BusinessDictionary> dictionaryList;
    private List<Places> places;
    private List<Activities> activities;
    private DeviceRoutesInfo deviceRoutesInfo;
    private List<UserAccessControl> deviceAccessData;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public Business getDeviceBusinessOwner() {
        return deviceBusinessOwner;
    }

    public SchoolBusInfoBean getBusNumberRelation() {
        return busNumberRelation;
    }

    public List<BusinessDictionary> getDictionaryList() {
        return dictionaryList;
    }

    public List<Places> getPlaces() {
        return places;
    }

    public List<Activities> getActivities() {
        return activities;
    }

    public DeviceRoutesInfo getDeviceRoutesInfo() {
        return deviceRoutesInfo;
    }

    public List<UserAccessControl> getDeviceAccessData() {
        return deviceAccessData;
    }

    /**
     * Routes of the device, with their stops and users.
     */
    public static class DeviceRoutesInfo extends AppBean {

        /**
         * Null when the routes key is absent.
         */
        private List<Routes> routes;

        public List<Routes> getRoutes() {
            return routes;
        }
    }
}
