/*
 * Holds one reply of an RFID task: a code and message, plus either the failing exception or the
 * reported action. The card number and the user id written in the card are set afterwards.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.model;

/**
 * What the RFID controller hands back to its listener.
 */
public class RFIDProcessResponse extends AppBean {

    private String code;
    private String message;
    private Exception exception;
    private String action;
    /**
     * Kept as a long, the same type the card reading code in this program builds card ids into.
     */
    private long cardNumber;
    /**
     * User id written in the card (accessors keep the "Userd" spelling).
     */
    private Integer userdId;

    public RFIDProcessResponse() {
    }

    /**
     * Error response.
     */
    public RFIDProcessResponse(String code, String message, Exception exception) {
        // An error reply leaves action null, just as an action reply leaves exception null.
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    /**
     * Action response.
     */
    public RFIDProcessResponse(String code, String message, String action) {
        this.code = code;
        this.message = message;
        this.action = action;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public String getAction() {
        return action;
    }

    public long getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(long cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Integer rather than int, so null means no user id was set.
     */
    public Integer getUserdId() {
        return userdId;
    }

    public void setUserdId(Integer userdId) {
        this.userdId = userdId;
    }
}
