package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

/**
 * Root of the crisis screens' bindings. The base fragment binds no view of its own, so this only
 * holds the target; subclasses bind their views and call unbind here last.
 */
public class CrisisForTeachersBaseFragment_ViewBinding implements Unbinder {
  private CrisisForTeachersBaseFragment target;

  public CrisisForTeachersBaseFragment_ViewBinding(CrisisForTeachersBaseFragment target, View source) {
    this.target = target;
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
