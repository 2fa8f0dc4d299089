/*
 * Accumulates the outcome of a sync save: counts of stored and failed records, a fatal-error flag
 * and collected error text. The counters can be raised one at a time by the increase methods or
 * overwritten by the setters, so calling a setter replaces whatever count has built up.
 */
package braverix.reaxium_access_control.modules.synchronize.model;

import braverix.reaxium_access_control.model.AppBean;

public class SyncSaveProcessResult extends AppBean {
    private int recordsStored;
    private int recordsInError;
    private boolean fatalError;
    private StringBuffer errorMessages;

    public int getRecordsStored() {
        return recordsStored;
    }

    public void increaseRecordStoredCount() {
        this.recordsStored++;
    }

    public void increaseRecordsInErrorCount() {
        this.recordsInError++;
    }

    public void setRecordsStored(int recordsStored) {
        this.recordsStored = recordsStored;
    }

    public int getRecordsInError() {
        return recordsInError;
    }

    public void setRecordsInError(int recordsInError) {
        this.recordsInError = recordsInError;
    }

    public boolean isFatalError() {
        return fatalError;
    }

    public void setFatalError(boolean fatalError) {
        this.fatalError = fatalError;
    }

    /**
     * The buffer is created on first access and the same instance is returned afterwards, so
     * callers append to it directly and this method never returns null.
     */
    public StringBuffer getErrorMessages() {
        if (errorMessages == null) {
            errorMessages = new StringBuffer();
        }
        return errorMessages;
    }
}
