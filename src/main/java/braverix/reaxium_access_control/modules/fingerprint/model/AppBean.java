package braverix.reaxium_access_control.modules.fingerprint.model;

import java.io.Serializable;

/**
 * Bean class for the entire project
 */
public class AppBean implements Serializable {
}
