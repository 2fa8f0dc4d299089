/*
 * Lets the user pick a place for the current attendance from the places on the device, with a
 * search box that narrows the list. initValues builds the adapter, the controller and the full
 * list, then attaches the list view and the text watcher. Each edit in the box asks the controller
 * for a filtered list and refreshes the adapter with it. Selecting a place stores it on the
 * attendance and opens ActivitiesFragment with the attendance, the session user and the place id.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.attendance.adapter.SelectPlaceAdapter;
import braverix.reaxium_access_control.modules.attendance.controller.AttendanceRunnerController;
import braverix.reaxium_access_control.modules.attendance.controller.PlacesViewController;
import braverix.reaxium_access_control.modules.attendance.model.Places;

import java.util.List;

public class PlacesFragment extends AttendanceBaseFragment {

  @BindView(R.id.searchInput)
  protected EditText searchPlacesInput;

  @BindView(R.id.allPlacesInTheDevice)
  protected RecyclerView allPlacesRecyclerView;

  private SelectPlaceAdapter selectPlaceAdapter;

  /**
   * The list currently shown: all device places at first, then replaced by each filtered result.
   */
  private List<Places> placesList;

  private PlacesViewController placesViewController;

  /**
   * Reads the controller and adapter fields when text changes, so both must exist before the
   * watcher is attached, which initValues does last.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Each edit re-runs the filter on the whole field text; clearing the field passes an empty
      // string to the controller.
      PlacesFragment.this.placesList = PlacesFragment.this.placesViewController.getPlacesInTheDeviceFiltered(s.toString());
      PlacesFragment.this.selectPlaceAdapter.refreshData(PlacesFragment.this.placesList);
    }
  };

  private OnItemInHolderSelected onItemInHolderSelected = new OnItemInHolderSelected() {
    @Override
    public void onSelected(AppBean appItem, boolean isSelected) {
      // Only a selection moves on; a deselection, a plain click and a long click do nothing.
      if (isSelected) {
        // The cast assumes the adapter reports Places items.
        final Places place = (Places) appItem;
        // The place is stored on the shared attendance before it is serialized, so
        // ActivitiesFragment receives it both there and as PLACE_ID.
        getAttendance().setPlace(place);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ATTENDANCE_TRAFFIC", getAttendance());
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        bundle.putInt("PLACE_ID", place.getPlaceId());
        ((ClassRoomAttendanceActivity) getActivity())
            .runMyFragment(new ActivitiesFragment(), bundle);
      }
    }

    @Override
    public void onClick(AppBean appItem) {

    }

    @Override
    public void onLongClick(AppBean appItem) {

    }
  };

  @Override
  public String getMyTag() {
    return PlacesFragment.class.getName();
  }

  @Override
  protected Integer getFragmentLayout() {
    return R.layout.choose_places_fragment;
  }

  @Override
  public Integer getToolbarTitle() {
    return R.string.place_selection;
  }

  @Override
  public Boolean onBackPressed() {
    // Back press passes the session user to AttendanceRunnerController.startAttendance and returns
    // true.
    new AttendanceRunnerController(getActivity()).startAttendance(getUserInSession());
    return true;
  }

  @Override
  protected void setViews(View v) {
  }

  @Override
  protected void initValues() {
    super.initValues();
    ((ClassRoomAttendanceActivity) getActivity()).setToolbarBackground(R.color.grey_100);
    ((ClassRoomAttendanceActivity) getActivity()).showBackButton();

    // The adapter is built first because the controller takes it, and it carries the selection
    // listener that moves on to ActivitiesFragment.
    this.selectPlaceAdapter = new SelectPlaceAdapter(getContext(), this.onItemInHolderSelected);
    this.placesViewController = new PlacesViewController(getContext(), this.selectPlaceAdapter);
    this.placesList = this.placesViewController.getPlacesInDevice();
    this.selectPlaceAdapter.setWorkingList(this.placesList);

    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    this.allPlacesRecyclerView.setLayoutManager(manager);
    this.allPlacesRecyclerView.setAdapter(this.selectPlaceAdapter);
    this.searchPlacesInput.addTextChangedListener(this.textWatcher);
  }

  @Override
  protected void setViewsEvents() {

  }

  @Override
  public void clearAllViewComponents() {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning false leaves every key event unconsumed.
    return false;
  }
}
