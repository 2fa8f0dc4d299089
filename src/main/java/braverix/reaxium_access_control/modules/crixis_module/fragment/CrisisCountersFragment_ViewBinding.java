/*
 * Looks up the seven views of the counters fragment in the root view and stores them in the
 * fragment's fields, after the parent binding has bound its own. A missing id or wrong view type
 * throws while binding. unbind nulls these fields and then delegates to the parent, and a second
 * unbind throws IllegalStateException.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class CrisisCountersFragment_ViewBinding extends CrisisForTeachersBaseFragment_ViewBinding {
  private CrisisCountersFragment target;

  public CrisisCountersFragment_ViewBinding(CrisisCountersFragment target, View source) {
    super(target, source);

    this.target = target;

    target.connectionStatus = Utils.findRequiredViewAsType(source, R.id.connectionStatus, "field 'connectionStatus'", TextView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'connectionIcon'", ImageView.class);
    target.crisisName = Utils.findRequiredViewAsType(source, R.id.crisis_name, "field 'crisisName'", TextView.class);
    target.checkedInStudents = Utils.findRequiredViewAsType(source, R.id.checkedInStudents, "field 'checkedInStudents'", TextView.class);
    target.checkedInEmployees = Utils.findRequiredViewAsType(source, R.id.checkedInEmployees, "field 'checkedInEmployees'", TextView.class);
    target.checkedInContacts = Utils.findRequiredViewAsType(source, R.id.checkedInContacts, "field 'checkedInContacts'", TextView.class);
    target.releasedCounter = Utils.findRequiredViewAsType(source, R.id.releasedCounter, "field 'releasedCounter'", TextView.class);
  }

  @Override
  public void unbind() {
    CrisisCountersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind fails at the guard above.
    this.target = null;

    target.connectionStatus = null;
    target.connectionIcon = null;
    target.crisisName = null;
    target.checkedInStudents = null;
    target.checkedInEmployees = null;
    target.checkedInContacts = null;
    target.releasedCounter = null;

    // Parent fields are released after this class's own fields, the reverse of the constructor's
    // order.
    super.unbind();
  }
}
