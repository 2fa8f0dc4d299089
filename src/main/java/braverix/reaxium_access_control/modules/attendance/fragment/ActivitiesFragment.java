/*
 * Lists the activities a user can pick for an attendance session and passes the chosen one on.
 * initValues reads PLACE_ID from the arguments and fills SelectTheActivityAdapter with either that
 * place's activities or every activity from ActivitiesViewController. The text watcher rebuilds
 * the list on each edit, filtered by the typed text and then by place. Selecting an item writes
 * the activity into the shared Attendance and starts AttendanceFragment with ATTENDANCE_TRAFFIC
 * and USER_IN_SESSION in the bundle. Back returns to PlacesFragment with the same two keys.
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
import braverix.reaxium_access_control.modules.attendance.adapter.SelectTheActivityAdapter;
import braverix.reaxium_access_control.modules.attendance.controller.ActivitiesViewController;
import braverix.reaxium_access_control.modules.attendance.database.activities_users.dao.ActivitiesUsersDAO;
import braverix.reaxium_access_control.modules.attendance.model.Activities;

import java.util.List;

public class ActivitiesFragment extends AttendanceBaseFragment {

    private ActivitiesViewController activitiesViewController;

    @BindView(R.id.searchInput)
    protected EditText searchActivitiesInput;

    @BindView(R.id.allActivitiesInTheDevice)
    protected RecyclerView allActivitiesRecyclerView;

    private SelectTheActivityAdapter selectTheActivityAdapter;

    /**
     * The list the adapter currently shows. It is replaced on every search edit, and removeIf then
     * trims that fresh list in place.
     */
    private List<Activities> activitiesList;

    /**
     * Zero means no place came in the arguments, so no place filter applies.
     */
    private int placeId;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit starts again from the controller's text search over all the device's
            // activities, so filtering from earlier edits is not carried over.
            activitiesList = activitiesViewController.getAllActivitiesRelatedToTheDevice(editable.toString());
            // With a place chosen, only the activities of that place stay in the list
            if (placeId != 0) {
                List<Activities> activitiesOfThePlace = ActivitiesUsersDAO.getInstance(getContext()).getActivitiesByPlaceId(placeId);
                // An activity is kept only if some activity of the place has the same
                // activityIdSystem. For example, a search giving ids 1, 2 and 3 with a place
                // holding 2 and 5 leaves only 2. The place list is read once per edit and scanned
                // for each searched item.
                activitiesList.removeIf(activity -> activitiesOfThePlace.stream().noneMatch(ofThePlace -> ofThePlace.getActivityIdSystem() == activity.getActivityIdSystem()));
            }
            selectTheActivityAdapter.refreshData(activitiesList);
        }

    };


    private OnItemInHolderSelected onItemInHolderSelected = new OnItemInHolderSelected() {
        @Override
        public void onLongClick(AppBean appBean) {

        }

        @Override
        public void onClick(AppBean appBean) {

        }

        @Override
        public void onSelected(AppBean appBean, boolean isSelected) {

            // Deselecting an item does nothing; only a selection moves the flow forward.
            if (isSelected) {
                Activities selectedActivity = (Activities) appBean;
                Bundle b = new Bundle();
                // The activity is stored on the Attendance before it is serialized into the
                // bundle, so the next screen receives it.
                getAttendance().setActivity(selectedActivity);
                b.putSerializable("ATTENDANCE_TRAFFIC", getAttendance());
                b.putSerializable("USER_IN_SESSION", getUserInSession());
                ((ClassRoomAttendanceActivity) getActivity()).runMyFragment(new AttendanceFragment(), b);
             }
        }
    };

    @Override
    public String getMyTag() {
        return ActivitiesFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.activities;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.choose_activities_fragment;
    }

    @Override
    protected void setViews(View v) {
    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    public void clearAllViewComponents() {

    }


    @Override
    public Boolean onBackPressed() {
        // Back sends the same attendance and user to PlacesFragment, and returning true marks the
        // back press as handled.
        Bundle b = new Bundle();
        b.putSerializable("ATTENDANCE_TRAFFIC", getAttendance());
        b.putSerializable("USER_IN_SESSION", getUserInSession());
        ((ClassRoomAttendanceActivity) getActivity()).runMyFragment(new PlacesFragment(), b);
        return true;
    }

    @Override
    protected void initValues() {
        super.initValues();
        ((ClassRoomAttendanceActivity) getActivity()).showBackButton();
        // The adapter has to exist before the controller, which takes it in its constructor.
        selectTheActivityAdapter = new SelectTheActivityAdapter(getContext(), onItemInHolderSelected);
        activitiesViewController = new ActivitiesViewController(getContext(), selectTheActivityAdapter);
        // getInt returns 0 when PLACE_ID is absent, which selects the unfiltered branch below.
        placeId = getArguments().getInt("PLACE_ID", 0);

        if (placeId != 0) {
            // Filter the activities by place id
            ActivitiesUsersDAO activitiesUsersDAO = ActivitiesUsersDAO.getInstance(getContext());
            activitiesList = activitiesUsersDAO.getActivitiesByPlaceId(placeId);
        } else {
            activitiesList = activitiesViewController.getAllActivitiesRelatedToTheDevice();
        }
        // The adapter gets the initial list before it is attached to the RecyclerView.
        selectTheActivityAdapter.setWorkingList(activitiesList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        allActivitiesRecyclerView.setLayoutManager(linearLayoutManager);
        allActivitiesRecyclerView.setAdapter(selectTheActivityAdapter);
        // The watcher is registered last, after the adapter and controller it relies on are set.
        searchActivitiesInput.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Returning false leaves every key event to other handlers.
        return false;
    }
}
