package braverix.reaxium_access_control.modules.login.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * Result of a scanner operation the login controller hands to its screen.
 */
public class LoginControllerResponse extends AppBean {

    /**
     * Which scanner operation ended (FINGERPRINT_CLOSE, RFID_OPEN...).
     */
    private int operationId;
    /**
     * 0 when it went well.
     */
    private int statusCode;

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
