/*
 * Binds six views of a stop list row into the public fields of a StopListHolder and later clears
 * them. The constructor looks each view up by resource id inside the given source view, casts it
 * to its widget type and stores it on the target, so a missing or wrongly typed view fails while
 * binding rather than later. unbind nulls the same six fields and the stored target, so each
 * binding can be undone once.
 */
package braverix.reaxium_access_control.modules.schoolbus.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class StopListHolder_ViewBinding implements Unbinder {
  private StopListHolder target;

  /**
   * The source must be the inflated row that contains every id used below, since every lookup is
   * required.
   */
  public StopListHolder_ViewBinding(StopListHolder target, View source) {
    this.target = target;

    target.stopOrder = Utils.findRequiredViewAsType(source, R.id.stopOrder, "field 'stopOrder'", TextView.class);
    target.stopName = Utils.findRequiredViewAsType(source, R.id.stop_name, "field 'stopName'", TextView.class);
    target.stopAddress = Utils.findRequiredViewAsType(source, R.id.stop_address, "field 'stopAddress'", TextView.class);
    target.stopViewContainer = Utils.findRequiredViewAsType(source, R.id.stopContainer, "field 'stopViewContainer'", RelativeLayout.class);
    target.stopProcessedContainer = Utils.findRequiredViewAsType(source, R.id.doneContainer, "field 'stopProcessedContainer'", LinearLayout.class);
    target.runningContainer = Utils.findRequiredViewAsType(source, R.id.runningStopContainer, "field 'runningContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StopListHolder target = this.target;
    // A second unbind finds the target already null and throws, so callers must unbind exactly
    // once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields so that the check above catches any later call.
    this.target = null;

    target.stopOrder = null;
    target.stopName = null;
    target.stopAddress = null;
    target.stopViewContainer = null;
    target.stopProcessedContainer = null;
    target.runningContainer = null;
  }
}
