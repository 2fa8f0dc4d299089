/*
 * Contract for an object that takes a list of items and returns a filtered list of the same type.
 */
package braverix.reaxium_access_control.modules.schoolbus;

import java.util.List;

public interface ListFilter<T> {

    public List<T> filter(List<T> items);
}
