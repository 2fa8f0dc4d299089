/*
 * Callback that turns the cursor's current row into one item of type T.
 */
package braverix.reaxium_access_control.framework.database.paginator;

import android.database.Cursor;

public interface  PaginationDataBuilder<T>{
    T build(Cursor cursor);
}
