/*
 * Wires the crisis menu activity's views to its fields and its click methods, and tears that
 * wiring down again. The decor-view constructor delegates to the two-argument one, which fills the
 * two labels and the back button, then attaches debounced click listeners that call the target's
 * methods. Each view that gets a listener is remembered in its own field so that unbind() can
 * detach it. unbind() nulls the target first, and that is what makes a second call throw.
 */
package braverix.reaxium_access_control.modules.crixis_module.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

/**
 * Binds the crisis label, the last-sync label, the back button and the click handlers of the
 * crisis menu. The go_to_* views are optional: a layout without one leaves that handler unbound.
 * unbind() undoes this and may run only once.
 */
public class CrisisTeachersModuleSelectionActivity_ViewBinding implements Unbinder {
  private CrisisTeachersModuleSelectionActivity target;

  /**
   * Kept only so that unbind() can remove the listener; the activity's own backButton field is
   * nulled separately.
   */
  private View backButtonView;

  /**
   * This field and the other go_to_* fields stay null when the layout lacks that view, and
   * unbind() checks for that before touching them.
   */
  private View goToCrisisCountersView;

  private View goToIdentifyPersonsView;

  private View goToIdentifyContactView;

  private View goToUpdateStatusView;

  private View goToTrackPersonsView;

  private View goToReunifyPersonsView;

  private View goToEvacuatePersonsView;

  private View goToOptionsView;

  private View goToLoginView;

  @UiThread
  public CrisisTeachersModuleSelectionActivity_ViewBinding(CrisisTeachersModuleSelectionActivity target) {
    // Looks the views up under the decor view, so the activity's content view must already be set,
    // or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CrisisTeachersModuleSelectionActivity_ViewBinding(final CrisisTeachersModuleSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a TextView, so these two labels are mandatory
    // in every layout.
    target.crisisSelected = Utils.findRequiredViewAsType(source, R.id.crisis_selected, "field 'crisisSelected'", TextView.class);
    target.deviceLastSync = Utils.findRequiredViewAsType(source, R.id.device_last_sync, "field 'deviceLastSync'", TextView.class);
    // Found once as a plain View and then cast, so the same view fills the backButton field and
    // carries the goBack listener; castView throws if it is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'goBack'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", RelativeLayout.class);
    backButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable runs on the main
    // thread, so a rapid double tap calls goBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    // The menu views below are @Optional, so a missing one is skipped instead of throwing.
    view = source.findViewById(R.id.go_to_crisis_counters);
    if (view != null) {
      goToCrisisCountersView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToCrisisCounters();
        }
      });
    }
    view = source.findViewById(R.id.go_to_identify_persons);
    if (view != null) {
      goToIdentifyPersonsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToIdentifyPersons();
        }
      });
    }
    view = source.findViewById(R.id.go_to_identify_contact);
    if (view != null) {
      goToIdentifyContactView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToIdentifyContacts();
        }
      });
    }
    view = source.findViewById(R.id.go_to_update_status);
    if (view != null) {
      goToUpdateStatusView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goTobUpdateStatus();
        }
      });
    }
    view = source.findViewById(R.id.go_to_track_persons);
    if (view != null) {
      goToTrackPersonsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToTrackPersons();
        }
      });
    }
    view = source.findViewById(R.id.go_to_reunify_persons);
    if (view != null) {
      goToReunifyPersonsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToReunifyPersons();
        }
      });
    }
    view = source.findViewById(R.id.go_to_evacuate_persons);
    if (view != null) {
      goToEvacuatePersonsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToEvacuatePersons();
        }
      });
    }
    view = source.findViewById(R.id.go_to_options);
    if (view != null) {
      goToOptionsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToOptions();
        }
      });
    }
    view = source.findViewById(R.id.go_to_login);
    if (view != null) {
      goToLoginView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToLogin();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    CrisisTeachersModuleSelectionActivity target = this.target;
    // The target field is the only marker of a live binding. A second call finds it null and
    // throws before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.crisisSelected = null;
    target.deviceLastSync = null;
    target.backButton = null;

    // No null check is needed here, because the constructor either set this view or threw.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    // Each optional view is cleared only if it was found, matching the null checks in the
    // constructor. Removing the listener breaks the view's reference to the target through the
    // anonymous class.
    if (goToCrisisCountersView != null) {
      goToCrisisCountersView.setOnClickListener(null);
      goToCrisisCountersView = null;
    }
    if (goToIdentifyPersonsView != null) {
      goToIdentifyPersonsView.setOnClickListener(null);
      goToIdentifyPersonsView = null;
    }
    if (goToIdentifyContactView != null) {
      goToIdentifyContactView.setOnClickListener(null);
      goToIdentifyContactView = null;
    }
    if (goToUpdateStatusView != null) {
      goToUpdateStatusView.setOnClickListener(null);
      goToUpdateStatusView = null;
    }
    if (goToTrackPersonsView != null) {
      goToTrackPersonsView.setOnClickListener(null);
      goToTrackPersonsView = null;
    }
    if (goToReunifyPersonsView != null) {
      goToReunifyPersonsView.setOnClickListener(null);
      goToReunifyPersonsView = null;
    }
    if (goToEvacuatePersonsView != null) {
      goToEvacuatePersonsView.setOnClickListener(null);
      goToEvacuatePersonsView = null;
    }
    if (goToOptionsView != null) {
      goToOptionsView.setOnClickListener(null);
      goToOptionsView = null;
    }
    if (goToLoginView != null) {
      goToLoginView.setOnClickListener(null);
      goToLoginView = null;
    }
  }
}
