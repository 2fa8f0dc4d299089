/*
 * Holds a single private string value, with no accessors or behavior.
 */
package braverix.reaxium_access_control.framework.database.paginator;

public class Filter {
    private String value;
}
