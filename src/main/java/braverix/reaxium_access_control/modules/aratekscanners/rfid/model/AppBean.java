/*
 * Serializable type with no fields, used as the listener callbacks' payload type.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.model;

import java.io.Serializable;

public class AppBean implements Serializable {

}
