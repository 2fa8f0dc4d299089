/*
 * Binds one Department to a list row: it shows the name and a counter built from the department
 * id. On a tap it marks the row and reports the department to the listener supplied by the
 * adapter.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.model.Department;

public class SelectTheDepartmentHolder extends T4SSHolder<Department> {

	@BindView(R.id.selectTheDepartmentContainer)
	protected LinearLayout container;
	@BindView(R.id.departmentTitle)
	protected TextView departmentTitle;
	@BindView(R.id.departmentCode)
	protected TextView departmentCode;
	@BindView(R.id.rowCounter)
	protected TextView departmentRowCounter;
	@BindView(R.id.item_selector)
	protected RelativeLayout containerSelector;

	public SelectTheDepartmentHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void setViewValues(Department department, OnItemInHolderSelected onItemInHolderSelected, Context context) {

		departmentTitle.setText(department.getDepartmentName());
		// The counter is derived from the department id and not from the row position, so
		// filtering keeps each department's label; a period is appended to the
		// GGUtil.getCharForNumber result.
		departmentRowCounter.setText(GGUtil.getCharForNumber(department.getId()) + ".");

		// A new listener is set on each bind and replaces the old one, so a recycled row reports
		// the department it now shows.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				containerSelector.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
				onItemInHolderSelected.onSelected(department, true);
			}
		});
	}
}
