/*
 * String keys that the RFID tasks pass to the controller's notify methods, grouped by process into
 * action names, error categories and result codes. Every value equals its constant name except
 * ERROR_OPEN_RFID_PROCESS and ERROR_NOT_SUPPORT, so code that compares received strings should use
 * the constants rather than literals.
 */
package braverix.reaxium_access_control.modules.rfid.values;

public class RFIDMessages {

    //UTILITY CONSTANTS
    public static final String IDENTIFICATION_TASK = "IDENTIFICATION_TASK";
    public static final String WRITE_TASK = "WRITE_TASK";
    /**
     * The write task sends these with WRITE_TASK and an empty third argument to open and close its
     * progress dialog.
     */
    public static final String SHOW_PROGRESS_DIALOG = "SHOW_PROGRESS_DIALOG";
    public static final String CLOSE_PROGRESS_DIALOG = "CLOSE_PROGRESS_DIALOG";

    //OPEN SCANNER RFID PROCESS
    public static final String ERROR_OPEN_RFID_PROCESS = "ERROR_OPEN_SCANNER_RFID_PROCESS";
    public static final String ERROR_OPEN_RFID = "ERROR_OPEN_RFID";
    public static final String ERROR_POWER_ON_RFID = "ERROR_POWER_ON_RFID";

    //DISCONNECT SCANNER RFID PROCESS
    public static final String ERROR_CLOSED_RFID_PROCESS = "ERROR_CLOSED_RFID_PROCESS";
    public static final String ERROR_POWER_OFF_RFID = "ERROR_POWER_OFF_RFID";
    public static final String ERROR_CLOSE_RFID = "ERROR_CLOSE_RFID";

    //READ RFID PROCESS
    public static final String ERROR_READ_RFID_PROCESS = "ERROR_READ_RFID_PROCESS";
    public static final String NOT_HANDLED_EXCEPTION = "NOT_HANDLED_EXCEPTION";
    public static final String IDENTIFICATION_PROCESS_HAS_STARTED = "IDENTIFICATION_PROCESS_HAS_STARTED";
    public static final String SUCCESSFUL_RFID_IDENTIFICATION_PROCESS = "SUCCESSFUL_RFID_IDENTIFICATION_PROCESS";
    public static final String CARD_READ_SUCCESS = "CARD_READ_SUCCESS";
    public static final String CARD_CLOSE_SUCCESS = "CARD_CLOSE_SUCCESS";
    public static final String CARD_VALIDATE_FAILED = "CARD_VALIDATE_FAILED";
    public static final String CARD_READ_FAILED = "CARD_READ_FAILED";


    //WRITE RFID PROCESS
    public static final String ERROR_WRITE_RFID_PROCESS = "ERROR_WRITE_RFID_PROCESS";
    public static final String CARD_WRITE_FAILED = "CARD_WRITE_FAILED";
    /**
     * Set as the code of the response passed to notifySuccess after a write.
     */
    public static final String CARD_WRITE_SUCCESS = "CARD_WRITE_SUCCESS";

    //GENERIC MESSAGES
    public static final String RFID_SCANNER_OPEN_SUCCESSFULLY = "RFID_SCANNER_OPEN_SUCCESSFULLY";
    public static final String ERROR_NOT_SUPPORT = "ERROR_NOT_SOPORT";
    public static final String SECTOR_NO_SUPPORT = "SECTOR_NO_SUPPORT";

    //READ INACTIVE RFID PROCESS
    public static final String CARD_INACTIVE_READ_FAILED = "CARD_INACTIVE_READ_FAILED";
    public static final String ERROR_READ_RFID_INACTIVE_PROCESS = "ERROR_READ_RFID_INACTIVE_PROCESS";
}
