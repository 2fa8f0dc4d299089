/*
 * Gives the department screen its data by reading departments stored on the device through
 * DepartmentDAO, either all of them or those matching a filter text, while the adapter is handed
 * to the T4SSViewController base.
 */
package braverix.reaxium_access_control.modules.attendance.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.T4SSViewController;
import braverix.reaxium_access_control.modules.attendance.adapter.SelectTheDepartmentAdapter;
import braverix.reaxium_access_control.modules.attendance.database.department.dao.DepartmentDAO;
import braverix.reaxium_access_control.modules.attendance.model.Department;

import java.util.List;

public class DepartmentsViewController extends T4SSViewController {

	private DepartmentDAO departmentDAO;

	public DepartmentsViewController(Context context, SelectTheDepartmentAdapter selectTheDepartmentAdapter) {

		super(context, selectTheDepartmentAdapter);
		// The DAO comes from its getInstance factory with this context rather than being
		// constructed here.
		this.departmentDAO=DepartmentDAO.getInstance(context);
	}

	public List<Department> getDepartmentsInTheDevice() {
		return departmentDAO.getAllDepartments();
	}

	public List<Department> getDepartmentsInTheDeviceFiltered(String filter) {
		return departmentDAO.getAllDepartmentsFiltered(filter);
	}
}
