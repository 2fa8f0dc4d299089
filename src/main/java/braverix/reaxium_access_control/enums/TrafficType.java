package braverix.reaxium_access_control.enums;

/**
 * Direction of an access. The names are what the access tables store ("IN", "OUT").
 */
public enum TrafficType {
    IN(1, "IN"),
    OUT(2, "OUT"),
    TO_GET_OUT(3, "TO_GET_OUT");

    private int trafficTypeId;
    private String trafficTypeName;

    TrafficType(int trafficTypeId, String trafficTypeName) {
        this.trafficTypeId = trafficTypeId;
        this.trafficTypeName = trafficTypeName;
    }

    public int getTrafficTypeId() {
        return trafficTypeId;
    }

    public String getTrafficTypeName() {
        return trafficTypeName;
    }
}
