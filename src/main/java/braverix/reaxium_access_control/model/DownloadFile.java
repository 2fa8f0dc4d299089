/*
 * Carries either the downloaded bytes and file name or an error flag with its messages. Nothing
 * here enforces that only one of the two is set.
 */
package braverix.reaxium_access_control.model;

/**
 * A file downloaded from the server, or the errors of a failed download.
 */
public class DownloadFile extends AppBean {

    private byte[] fileData;
    private String fileName;
    /**
     * Defaults to false, so a new object reads as a successful download until a caller sets it.
     */
    private boolean errorsInDownload;
    private String errorMessages;

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isErrorsInDownload() {
        return errorsInDownload;
    }

    public void setErrorsInDownload(boolean errorsInDownload) {
        this.errorsInDownload = errorsInDownload;
    }

    /**
     * Only a setter is declared, so the messages cannot be read back through this class.
     */
    public void setErrorMessages(String errorMessages) {
        this.errorMessages = errorMessages;
    }
}
