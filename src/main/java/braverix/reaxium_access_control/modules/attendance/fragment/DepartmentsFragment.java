/*
 * Shows the departments stored on the device in a searchable list inside
 * ClassRoomAttendanceActivity. initValues builds the adapter and controller and fills the list
 * once. Each edit of the search box then asks the controller again and hands the result to the
 * adapter. Picking a row opens ActivitiesFragment with the chosen department in a bundle, and Back
 * returns to AttendanceHomeFragment.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.T4SSMainFragment;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.attendance.adapter.SelectTheDepartmentAdapter;
import braverix.reaxium_access_control.modules.attendance.controller.DepartmentsViewController;
import braverix.reaxium_access_control.modules.attendance.model.Department;

import java.util.List;

public class DepartmentsFragment extends T4SSMainFragment {

    @BindView(R.id.searchInput)
    protected EditText searchDepartmentsInput;
    @BindView(R.id.allDepartmentsInTheDevice)
    protected RecyclerView allDepartmentsRecyclerView;

    private SelectTheDepartmentAdapter selectTheDepartmentAdapter;
    private DepartmentsViewController departmentsViewController;
    /**
     * Holds whichever list the adapter was last given: the full list at start, then each filtered
     * result.
     */
    private List<Department> departmentList;

    @Override
    public String getMyTag() {
        return DepartmentsFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.department_selection;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.choose_deparments_fragment;
    }

    /**
     * This method and initValues cast the host to ClassRoomAttendanceActivity, so the fragment
     * works only inside that activity; any other host throws ClassCastException.
     */
    @Override
    public Boolean onBackPressed() {
        (((ClassRoomAttendanceActivity) getActivity())).runMyFragment(new AttendanceHomeFragment(), null);
        return Boolean.TRUE;
    }

    @Override
    protected void initValues() {
        (((ClassRoomAttendanceActivity) getActivity())).setToolbarBackground(R.color.grey_100);
        (((ClassRoomAttendanceActivity) getActivity())).showBackButton();

        // The adapter is built first because the controller takes it in its constructor. The
        // selection listener field already exists here because field initializers run when the
        // fragment is constructed.
        selectTheDepartmentAdapter = new SelectTheDepartmentAdapter(getContext(), onItemInHolderSelected);
        departmentsViewController = new DepartmentsViewController(getContext(), selectTheDepartmentAdapter);

        departmentList = departmentsViewController.getDepartmentsInTheDevice();

        // The list is set before the adapter is attached, so the first layout already has rows
        // without a notify call.
        selectTheDepartmentAdapter.setWorkingList(departmentList);

        LinearLayoutManager linearLayoutManagerForDepartmentRecyclerView = new LinearLayoutManager(getActivity());

        allDepartmentsRecyclerView.setLayoutManager(linearLayoutManagerForDepartmentRecyclerView);
        allDepartmentsRecyclerView.setAdapter(selectTheDepartmentAdapter);

        // The watcher is added last, once the controller it queries exists.
        searchDepartmentsInput.addTextChangedListener(textWatcher);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs a fresh DAO query on each edit, on the UI thread that delivers text events;
            // typing "ab" queries for "a" and then for "ab".
            departmentList = departmentsViewController.getDepartmentsInTheDeviceFiltered(s.toString());
            selectTheDepartmentAdapter.refreshData(departmentList);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void clearAllViewComponents() {
    }

    private OnItemInHolderSelected onItemInHolderSelected = new OnItemInHolderSelected() {
        @Override
        public void onSelected(AppBean appBean, boolean isSelected) {
            // Only a true selection navigates, and the department holder passes true on a tap. The
            // AppBean is cast to Department, so the rows must carry Department objects.
            if (isSelected) {
                Bundle bundle = new Bundle();
                Department department = (Department) appBean;
                bundle.putSerializable("DEPARTMENT_SELECTED", department);
                (((ClassRoomAttendanceActivity) getActivity())).runMyFragment(new ActivitiesFragment(), bundle);
            }
        }

        @Override
        public void onClick(AppBean appBean) {

        }

        @Override
        public void onLongClick(AppBean appBean) {

        }
    };


}
