package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values;

/*
    This is a static class to control if any scanner is running or not,
    we don't need to open more than one scanner at the same time. if we
    don't group the variable here and the user open two controllers for
    any reason, the library is able to open the same scanner with all the
    connections that the user wants but the scanner it's a slow resource
    and we need to do just one thing at the same time, so when the user
    close one of the controllers all the others connections to the scanner
    it's still getting the scanner instance and in this a conflict situation
    whatever process still ask the scanner.
    this can give us a lot of problems with this device.
 */

public class FingerprintScannerStatus {
    /**
     * One flag for the whole process, shared by every controller. It starts false and nothing in
     * this class changes it, so openers must set it and closers must clear it.
     */
    public static boolean IS_RUNNING = false;

    /**
     * Error code of a Finger that matched no enrolled user. Positive, so it never collides with
     * success (0) or the SDK's negative codes; the same value PersistentVotingVerificationTask
     * sets for no match.
     */
    public static final int FINGER_NOT_FOUND_IN_BD = 1;
}
