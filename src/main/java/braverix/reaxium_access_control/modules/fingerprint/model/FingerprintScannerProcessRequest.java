/*
 * Carries the input for one scanner task: the enroll list read by the bulk enroll task and the
 * feature bytes read by the single identify task.
 */
package braverix.reaxium_access_control.modules.fingerprint.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pojo to encapsulate information to process with the Fingerprints Scanner
 */
@SuppressWarnings("ALL")
public class FingerprintScannerProcessRequest extends AppBean {

    private String taskName;
    private List<EnrollRequest> enrollRequests;
    private byte[] featureToIdentify;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<EnrollRequest> getEnrollRequests() {
        // Creates the list on first read, so callers never get null and items added to the
        // returned list are kept; a list set to null comes back empty.
        if (enrollRequests == null){
            enrollRequests = new ArrayList<>();
        }
        return enrollRequests;
    }

    public void setEnrollRequests(List<EnrollRequest> enrollRequests) {
        this.enrollRequests = enrollRequests;
    }

    public byte[] getFeatureToIdentify() {
        return featureToIdentify;
    }

    public void setFeatureToIdentify(byte[] featureToIdentify) {
        this.featureToIdentify = featureToIdentify;
    }
}
