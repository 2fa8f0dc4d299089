package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model;

import cn.com.pelnofen.fp.FingerprintImage;

import java.util.ArrayList;
import java.util.List;

/**
 * What the fingerprint controller hands back to its listener: a success, an error or an action.
 */
public class FingerprintScannerProcessResponse extends AppBean {

    private String code;
    /**
     * Task an action belongs to (OPEN_TASK, SCAN_TASK...).
     */
    private String taskIdName;
    private String message;
    private Exception exception;
    private int userIdFound;
    private String documentIdFound;
    private byte[] fingerprintFeat;
    /**
     * Transient: the image is only handed to the screen.
     */
    private transient FingerprintImage fingerprintImage;
    /**
     * True when the search was against many users, false against one.
     */
    private boolean oneToMany;
    /**
     * Extra lines of an action (never null).
     */
    private List<String> values = new ArrayList<>();

    public FingerprintScannerProcessResponse() {
    }

    /**
     * Error response.
     */
    public FingerprintScannerProcessResponse(String code, String message, Exception exception) {
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    /**
     * Action response of a task.
     */
    public FingerprintScannerProcessResponse(String code, String taskIdName, String message) {
        this.code = code;
        this.taskIdName = taskIdName;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTaskIdName() {
        return taskIdName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public int getUserIdFound() {
        return userIdFound;
    }

    public void setUserIdFound(int userIdFound) {
        this.userIdFound = userIdFound;
    }

    public String getDocumentIdFound() {
        return documentIdFound;
    }

    public void setDocumentIdFound(String documentIdFound) {
        this.documentIdFound = documentIdFound;
    }

    public byte[] getFingerprintFeat() {
        return fingerprintFeat;
    }

    public void setFingerprintFeat(byte[] fingerprintFeat) {
        this.fingerprintFeat = fingerprintFeat;
    }

    public FingerprintImage getFingerprintImage() {
        return fingerprintImage;
    }

    public void setFingerprintImage(FingerprintImage fingerprintImage) {
        this.fingerprintImage = fingerprintImage;
    }

    public boolean isOneToMany() {
        return oneToMany;
    }

    public void setOneToMany(boolean oneToMany) {
        this.oneToMany = oneToMany;
    }

    public List<String> getValues() {
        return values;
    }
}
