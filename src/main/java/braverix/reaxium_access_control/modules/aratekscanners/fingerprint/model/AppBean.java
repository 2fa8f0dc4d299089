package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model;

import java.io.Serializable;

/**
 * This Bean is just for tagging the principal objects that will be used in the process
 */
public class AppBean implements Serializable {
}
