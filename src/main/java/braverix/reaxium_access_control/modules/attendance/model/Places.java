package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A place where an attendance is taken.
 */
public class Places extends AppBean {

    /**
     * Local row id.
     */
    private int id;
    /**
     * Id of the place in the server.
     */
    private int placeId;
    private String placeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }
}
