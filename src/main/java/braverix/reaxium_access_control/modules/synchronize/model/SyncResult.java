/*
 * Pairs a result code with a message about how a synchronization ended. Both are fixed at
 * construction, and only the message can be read back.
 */
package braverix.reaxium_access_control.modules.synchronize.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * How a synchronization ended.
 */
public class SyncResult extends AppBean {

    private int resultCode;
    private String message;

    public SyncResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
