package braverix.reaxium_access_control.framework.nfc;

/**
 * Structure to hold a parsed artifact
 */

public interface ParsedNdefRecord {

    /**
     * Returns a String representation of this Record
     */
    String str();
}
