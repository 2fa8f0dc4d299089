/*
 * Connects DeviceLocationTesterActivity to its layout. It looks up the two log lists and the play
 * and pause buttons by id, stores them in the activity's public fields, and attaches click
 * listeners that call playLocations, pauseLocations and clearConsoleLog. The three view fields
 * keep the clickable views so unbind can detach their listeners. unbind also nulls the activity's
 * fields and may run only once.
 */
package braverix.reaxium_access_control.modules.location_services.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import braverix.reaxium_access_control.R;

public class DeviceLocationTesterActivity_ViewBinding implements Unbinder {
  private DeviceLocationTesterActivity target;

  /**
   * The clearConsoleLog view is kept only so unbind can detach its listener; the activity has no
   * field for it.
   */
  private View view2131296547;

  private View view2131297064;

  private View view2131297028;

  @UiThread
  public DeviceLocationTesterActivity_ViewBinding(DeviceLocationTesterActivity target) {
    // The window's decor view is used as the root, so lookups can reach every view in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceLocationTesterActivity_ViewBinding(final DeviceLocationTesterActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change fails at bind time instead of later.
    target.newDeviceLocationConsoleLog = Utils.findRequiredViewAsType(source, R.id.newLocationSystemConsoleLog, "field 'newDeviceLocationConsoleLog'", RecyclerView.class);
    target.oldDeviceLocationConsoleLog = Utils.findRequiredViewAsType(source, R.id.olfLocationSystemConsoleLog, "field 'oldDeviceLocationConsoleLog'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.playLocations, "field 'playButton' and method 'playLocations'");
    target.playButton = Utils.castView(view, R.id.playLocations, "field 'playButton'", FloatingActionButton.class);
    view2131297064 = view;
    // A debouncing listener drops a repeat tap that arrives before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playLocations();
      }
    });
    view = Utils.findRequiredView(source, R.id.pauseLocations, "field 'stopButton' and method 'pauseLocations'");
    target.stopButton = Utils.castView(view, R.id.pauseLocations, "field 'stopButton'", FloatingActionButton.class);
    view2131297028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pauseLocations();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearConsoleLog, "method 'clearConsoleLog'");
    view2131296547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearConsoleLog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceLocationTesterActivity target = this.target;
    // A second call to unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newDeviceLocationConsoleLog = null;
    target.oldDeviceLocationConsoleLog = null;
    target.playButton = null;
    target.stopButton = null;

    // The listeners are removed so these views no longer reach the activity through them.
    view2131297064.setOnClickListener(null);
    view2131297064 = null;
    view2131297028.setOnClickListener(null);
    view2131297028 = null;
    view2131296547.setOnClickListener(null);
    view2131296547 = null;
  }
}
