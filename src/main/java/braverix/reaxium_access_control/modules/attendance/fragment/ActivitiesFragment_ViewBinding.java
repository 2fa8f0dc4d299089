/*
 * Connects ActivitiesFragment's search field and activity list to their views by id when
 * constructed, and releases both in unbind.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class ActivitiesFragment_ViewBinding implements Unbinder {
  private ActivitiesFragment target;

  public ActivitiesFragment_ViewBinding(ActivitiesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, with a message naming the field, when the id is missing or
    // the view has another type.
    target.searchActivitiesInput = Utils.findRequiredViewAsType(source, R.id.searchInput, "field 'searchActivitiesInput'", EditText.class);
    target.allActivitiesRecyclerView = Utils.findRequiredViewAsType(source, R.id.allActivitiesInTheDevice, "field 'allActivitiesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ActivitiesFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchActivitiesInput = null;
    target.allActivitiesRecyclerView = null;
  }
}
