/*
 * Connects DepartmentsFragment's two @BindView fields to views found by id in the inflated layout.
 * unbind clears them again, so the fragment keeps no stale views.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class DepartmentsFragment_ViewBinding implements Unbinder {
  private DepartmentsFragment target;

  @UiThread
  public DepartmentsFragment_ViewBinding(DepartmentsFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws, naming the given field, if the id is absent or
    // the view has another type.
    target.searchDepartmentsInput = Utils.findRequiredViewAsType(source, R.id.searchInput, "field 'searchDepartmentsInput'", EditText.class);
    target.allDepartmentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.allDepartmentsInTheDevice, "field 'allDepartmentsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DepartmentsFragment target = this.target;
    // A second unbind throws, because target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchDepartmentsInput = null;
    target.allDepartmentsRecyclerView = null;
  }
}
