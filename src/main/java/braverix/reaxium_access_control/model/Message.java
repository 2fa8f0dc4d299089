package braverix.reaxium_access_control.model;

/**
 * Data of a push notification.
 */
public class Message<T> extends AppBean {

    /**
     * What the push is about ("UPDATE_ROUTE", "CRASH"...).
     */
    private String messageType;
    private T data;

    public String getMessageType() {
        return messageType;
    }

    public T getData() {
        return data;
    }
}
