/*
 * Classifies traffic as regular or alarm, each with a numeric kind and a text label. Both values
 * are mutable, and enum constants are single shared instances.
 */
package braverix.reaxium_access_control.modules.schoolbus.enums;

public enum KindOfTrafficEnum {

    REGULAR_TRAFFIC(1, "REGULAR_TRAFFIC"),
    ALARM_TRAFFIC(2, "ALARM TRAFFIC");

    private int trafficKind;
    private String trafficKindDescription;

    KindOfTrafficEnum(int trafficKind, String trafficKindDescription) {
        this.trafficKind = trafficKind;
        this.trafficKindDescription = trafficKindDescription;
    }

    public int getTrafficKind() {
        return trafficKind;
    }

    /**
     * Changes the value seen by every holder of this constant for the rest of the process.
     */
    public void setTrafficKind(int trafficKind) {
        this.trafficKind = trafficKind;
    }

    public String getTrafficKindDescription() {
        return trafficKindDescription;
    }

    public void setTrafficKindDescription(String trafficKindDescription) {
        this.trafficKindDescription = trafficKindDescription;
    }

}
