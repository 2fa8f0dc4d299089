/*
 * Looks up the direction text view in a row view and stores it on the holder, then clears that
 * reference and its own target when unbound.
 */
package braverix.reaxium_access_control.modules.schoolbus.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class TurnByTurnDirectionHolder_ViewBinding implements Unbinder {
  private TurnByTurnDirectionHolder target;

  public TurnByTurnDirectionHolder_ViewBinding(TurnByTurnDirectionHolder target, View source) {
    this.target = target;

    // Throws if the row has no view with this id or that view is not a TextView.
    target.directionText = Utils.findRequiredViewAsType(source, R.id.direction_text, "field 'directionText'", TextView.class);
  }

  @Override
  public void unbind() {
    TurnByTurnDirectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target makes any second unbind call throw on the check above.
    this.target = null;

    target.directionText = null;
  }
}
