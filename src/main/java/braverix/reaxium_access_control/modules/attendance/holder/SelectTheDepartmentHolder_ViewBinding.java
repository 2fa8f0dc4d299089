/*
 * Finds, by id within the row view, the five views SelectTheDepartmentHolder declares and stores
 * them on the holder. On unbind it drops those references and refuses a second call.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class SelectTheDepartmentHolder_ViewBinding implements Unbinder {
  private SelectTheDepartmentHolder target;

  @UiThread
  public SelectTheDepartmentHolder_ViewBinding(SelectTheDepartmentHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so any layout this
    // binding is used with must contain all five ids with matching view types.
    target.container = Utils.findRequiredViewAsType(source, R.id.selectTheDepartmentContainer, "field 'container'", LinearLayout.class);
    target.departmentTitle = Utils.findRequiredViewAsType(source, R.id.departmentTitle, "field 'departmentTitle'", TextView.class);
    target.departmentCode = Utils.findRequiredViewAsType(source, R.id.departmentCode, "field 'departmentCode'", TextView.class);
    target.departmentRowCounter = Utils.findRequiredViewAsType(source, R.id.rowCounter, "field 'departmentRowCounter'", TextView.class);
    target.containerSelector = Utils.findRequiredViewAsType(source, R.id.item_selector, "field 'containerSelector'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTheDepartmentHolder target = this.target;
    // The null check on target makes a repeat unbind throw IllegalStateException instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.departmentTitle = null;
    target.departmentCode = null;
    target.departmentRowCounter = null;
    target.containerSelector = null;
  }
}
