package braverix.reaxium_access_control.modules.aratekscanners.rfid.model;

/**
 * Data to write in a card.
 */
public class DataWriteCard extends AppBean {

    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
