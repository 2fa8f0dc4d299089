/*
 * Connects TeachersModuleSelectionActivity to its layout. The constructor looks up backButton in
 * the source view, casts it to RelativeLayout, stores it in the activity's field and attaches a
 * debouncing listener that calls goBack. The view is also kept here, so unbind can detach the
 * listener after it has cleared the activity's field and the target reference.
 */
package braverix.reaxium_access_control.modules.teachers_module.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

/**
 * Binds the activity's back button field and its goBack click handler. unbind() undoes this and
 * may run only once.
 */
public class TeachersModuleSelectionActivity_ViewBinding implements Unbinder {
  private TeachersModuleSelectionActivity target;

  private View backButtonView;

  @UiThread
  public TeachersModuleSelectionActivity_ViewBinding(TeachersModuleSelectionActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set, or the lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeachersModuleSelectionActivity_ViewBinding(final TeachersModuleSelectionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'goBack'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", RelativeLayout.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachersModuleSelectionActivity target = this.target;
    // A null target marks an unbind that already ran, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
