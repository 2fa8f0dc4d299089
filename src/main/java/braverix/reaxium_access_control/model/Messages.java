/*
 * Holds one inbox message as plain fields with accessors and no logic; viewed starts false and
 * localId starts 0 until set.
 */
package braverix.reaxium_access_control.model;

/**
 * A message of the device inbox.
 */
public class Messages extends AppBean {

    private int localId;
    private String title;
    private String value;
    private String messageDate;
    private String topic;
    private boolean viewed;

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /**
     * Autoboxes the int field, so the result is never null; an id that was never set comes back as
     * 0, not null.
     */
    public Integer getLocalId() {
        return localId;
    }

    /**
     * Uses the get prefix rather than is for this boolean.
     */
    public boolean getViewed() {
        return viewed;
    }
}
