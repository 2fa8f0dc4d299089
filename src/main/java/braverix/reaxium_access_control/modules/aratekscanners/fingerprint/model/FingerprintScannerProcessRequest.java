/*
 * Bundles the inputs a FingerprintTask receives in doInBackground, and each task reads only the
 * fields it needs, such as enroll entries for bulk enrollment or a single feature for identify.
 * Only the enroll list is created on demand; the other getters return null until set.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model;

import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserAccessData;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information sent to the async task to use it in the process
 */
public class FingerprintScannerProcessRequest extends AppBean {

    private String taskName;
    private List<EnrollRequest> enrollRequests;
    private List<UserAccessData> usersToIdentify;
    /**
     * Template that IdentifyTask searches against the scanner database.
     */
    private byte[] featureToIdentify;
    private List<User> votingUsersToIdentify;
    private User votingUserToIdentify;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<EnrollRequest> getEnrollRequests() {
        // Lazily creates and stores an empty list, so this getter never returns null and callers
        // may add entries to the returned list directly; after a setter call with null, the next
        // get creates a new empty list.
        if (enrollRequests == null) {
            enrollRequests = new ArrayList<>();
        }
        return enrollRequests;
    }

    public void setEnrollRequests(List<EnrollRequest> enrollRequests) {
        this.enrollRequests = enrollRequests;
    }

    public List<UserAccessData> getUsersToIdentify() {
        return usersToIdentify;
    }

    public void setUsersToIdentify(List<UserAccessData> usersToIdentify) {
        this.usersToIdentify = usersToIdentify;
    }

    public byte[] getFeatureToIdentify() {
        return featureToIdentify;
    }

    public void setFeatureToIdentify(byte[] featureToIdentify) {
        this.featureToIdentify = featureToIdentify;
    }

    /**
     * Enrolled voters to search a finger among (one to many).
     */
    public List<User> getVotingUsersToIdentify() {
        return votingUsersToIdentify;
    }

    public void setVotingUsersToIdentify(List<User> votingUsersToIdentify) {
        this.votingUsersToIdentify = votingUsersToIdentify;
    }

    /**
     * The one voter a finger is checked against (one to one).
     */
    public User getVotingUserToIdentify() {
        return votingUserToIdentify;
    }

    public void setVotingUserToIdentify(User votingUserToIdentify) {
        this.votingUserToIdentify = votingUserToIdentify;
    }
}
