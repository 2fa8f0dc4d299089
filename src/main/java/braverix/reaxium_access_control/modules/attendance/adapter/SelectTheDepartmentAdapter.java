/*
 * Supplies department rows to a RecyclerView through the T4SSRecyclerViewAdapter base, which gets
 * the list, the listener and the holders from the overrides here. Rows alternate between two
 * layouts chosen by position parity. refreshData swaps in a whole new list so the view redraws.
 */
package braverix.reaxium_access_control.modules.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.adapter.T4SSRecyclerViewAdapter;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.modules.attendance.holder.SelectTheDepartmentHolder;
import braverix.reaxium_access_control.modules.attendance.model.Department;

import java.util.List;

public class SelectTheDepartmentAdapter extends
		T4SSRecyclerViewAdapter<SelectTheDepartmentHolder, Department> {

	private Context context;
	/**
	 * Held by reference and not copied; it stays null until setWorkingList or refreshData supplies
	 * a list.
	 */
	private List<Department> workingDepartments;
	private OnItemInHolderSelected onItemInHolderSelected;

	public SelectTheDepartmentAdapter(Context context,OnItemInHolderSelected onItemInHolderSelected) {
		super(context);
		this.context = context;
		this.onItemInHolderSelected=onItemInHolderSelected;
	}

	/**
	 * Replaces the list without notifying the view, so it suits setup before the adapter is
	 * attached; later changes go through refreshData.
	 */
	public void setWorkingList(List<Department> departmentList) {
		this.workingDepartments = departmentList;
	}

	@Override
	protected List<Department> getWorkingList() {
		return this.workingDepartments;
	}

	@Override
	protected OnItemInHolderSelected getListener() {
		return this.onItemInHolderSelected;
	}

	@Override
	protected SelectTheDepartmentHolder getHolder(ViewGroup parent,int viewType) {
		View view = null;

		// 0 = even row, 1 = odd row
		switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_an_department_row, parent, false);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_an_department_row_odd, parent, false);
				break;
			default:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_an_department_row, parent, false);
				break;
		}

		return new SelectTheDepartmentHolder(view);
	}

	/**
	 * Position parity picks the layout: position 4 gives 0, the even-row layout, and position 3
	 * gives 1, the odd-row layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position % 2 == 0 ? 0 : 1);
	}

	public void refreshData(List<Department> departmentList) {
		this.workingDepartments = departmentList;
		// Tells the RecyclerView that any row may have changed, so all visible rows are rebound
		// against the new list.
		this.notifyDataSetChanged();
	}
}
