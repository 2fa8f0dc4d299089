package braverix.reaxium_access_control.modules.attendance.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

/**
 * Binds PlacesFragment's search field and places list to the given root view. unbind() clears
 * them and may run only once.
 */
public class PlacesFragment_ViewBinding implements Unbinder {
  private PlacesFragment target;

  public PlacesFragment_ViewBinding(PlacesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.searchPlacesInput = Utils.findRequiredViewAsType(source, R.id.searchInput, "field 'searchPlacesInput'", EditText.class);
    target.allPlacesRecyclerView = Utils.findRequiredViewAsType(source, R.id.allPlacesInTheDevice, "field 'allPlacesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlacesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchPlacesInput = null;
    target.allPlacesRecyclerView = null;
  }
}
