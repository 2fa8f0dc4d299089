/*
 * Serializable payload type with no members, passed alongside each message in the response
 * callbacks.
 */
package braverix.reaxium_access_control.modules.rfid.model;

import java.io.Serializable;

public class AppBean implements Serializable {
}
