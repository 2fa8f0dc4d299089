package braverix.reaxium_access_control.modules.aratekscanners.rfid.model;

/**
 * What an RFID task is asked to do.
 */
public class RFIDProcessRequest extends AppBean {

    /**
     * read, write, sector_read, sector_write, read_while_activity_is_alive(_nfc).
     */
    private String taskName;
    private DataWriteCard dataWriteCard;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public DataWriteCard getDataWriteCard() {
        return dataWriteCard;
    }

    public void setDataWriteCard(DataWriteCard dataWriteCard) {
        this.dataWriteCard = dataWriteCard;
    }
}
