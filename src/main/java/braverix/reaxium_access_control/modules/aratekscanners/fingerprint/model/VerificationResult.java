/*
 * Holds a template comparison's match flag, score and error code as plain settable fields; the
 * match flag has a setter but no accessor in this class.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model;

/**
 * Result of comparing two fingerprint templates.
 */
public class VerificationResult extends AppBean {

    private boolean match;
    private int score;
    private int errorCode;

    public void setMatch(boolean match) {
        this.match = match;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
