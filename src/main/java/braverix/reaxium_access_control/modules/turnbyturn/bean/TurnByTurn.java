/*
 * Plain row bean for a route's stored directions. It holds a local id, the route id, a provider
 * label, the directions text and a creation date, each with a getter and setter. Unlike the Gson
 * beans beside it, its fields carry no SerializedName keys, so field names are used as they stand.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import braverix.reaxium_access_control.model.AppBean;

/**
 * The turn by turn directions of a route.
 */
public class TurnByTurn extends AppBean {

    /**
     * Local row id.
     */
    private long _id;
    private long routeId;
    private String provider;
    /**
     * Directions JSON of the route, read as a TurnByTurnJsonObject.
     */
    private String data;
    /**
     * Kept as a String; no date parsing or formatting happens in this class.
     */
    private String createdDate;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
