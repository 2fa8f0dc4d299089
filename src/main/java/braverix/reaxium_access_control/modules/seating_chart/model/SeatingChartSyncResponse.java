/*
 * Reports the outcome of a seating chart sync as a success flag and a message. The flag is a boxed
 * Boolean, so it stays null until set.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;

public class SeatingChartSyncResponse extends AppBean {

    Boolean successfulSync;
    private String message;

    public Boolean getSuccessfulSync() {
        return successfulSync;
    }

    public void setSuccessfulSync(Boolean successfulSync) {
        this.successfulSync = successfulSync;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
