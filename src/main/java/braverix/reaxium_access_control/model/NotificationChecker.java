/*
 * Holds six Boolean flags, each started at FALSE by the constructor and changed only through its
 * setter, so one object can record which stop notifications have already been handled.
 */
package braverix.reaxium_access_control.model;

public class NotificationChecker extends AppBean {

    /**
     * Manage notification records to perform just one time.
     */
    private Boolean nextStopNotification;
    private Boolean stopReached;
    private Boolean moveForwardNotification;
    private Boolean stopWaitTimeRuleNotification;
    private Boolean stopArrived;
    private Boolean stopLeft;

    /**
     * Boxed Booleans would start as null. Setting each to FALSE here means a fresh checker's
     * getters return FALSE and can be unboxed in conditions without a NullPointerException.
     */
    public NotificationChecker() {
        nextStopNotification = Boolean.FALSE;
        stopReached = Boolean.FALSE;
        moveForwardNotification = Boolean.FALSE;
        stopWaitTimeRuleNotification = Boolean.FALSE;
        stopArrived = Boolean.FALSE;
        stopLeft = Boolean.FALSE;
    }

    /**
     * Unlike the other getters this one is named as a question, but it simply returns the
     * nextStopNotification flag.
     */
    public Boolean nextStopNotificationSent() {
        return nextStopNotification;
    }

    /**
     * Setters accept null, and a flag set to null throws NullPointerException if a caller unboxes
     * it in a condition.
     */
    public void setNextStopNotification(Boolean nextStopNotification) {
        this.nextStopNotification = nextStopNotification;
    }

    public Boolean getStopReached() {
        return stopReached;
    }

    public void setStopReached(Boolean stopReached) {
        this.stopReached = stopReached;
    }

    public Boolean getMoveForwardNotification() {
        return moveForwardNotification;
    }

    public void setMoveForwardNotification(Boolean moveForwardNotification) {
        this.moveForwardNotification = moveForwardNotification;
    }

    public Boolean getStopWaitTimeRuleNotification() {
        return stopWaitTimeRuleNotification;
    }

    public void setStopWaitTimeRuleNotification(Boolean stopWaitTimeRuleNotification) {
        this.stopWaitTimeRuleNotification = stopWaitTimeRuleNotification;
    }

    public Boolean getStopArrived() {
        return stopArrived;
    }

    public void setStopArrived(Boolean stopArrived) {
        this.stopArrived = stopArrived;
    }

    public Boolean getStopLeft() {
        return stopLeft;
    }

    public void setStopLeft(Boolean stopLeft) {
        this.stopLeft = stopLeft;
    }
}
