/*
 * Empty common base, so every model that extends it is Serializable.
 */
package braverix.reaxium_access_control.model;

import java.io.Serializable;

public class AppBean implements Serializable {
}
