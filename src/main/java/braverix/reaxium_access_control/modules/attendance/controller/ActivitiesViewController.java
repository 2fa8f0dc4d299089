/*
 * Looks up Activities for the attendance screens through ActivitiesDAO, either by department or
 * across the device, optionally with a text filter. The department lookup reads its SQL from an
 * asset file and passes it with the id to the DAO. The other methods call the DAO directly.
 */
package braverix.reaxium_access_control.modules.attendance.controller;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.framework.controller.T4SSViewController;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.adapter.SelectTheActivityAdapter;
import braverix.reaxium_access_control.modules.attendance.database.activities.dao.ActivitiesDAO;
import braverix.reaxium_access_control.modules.attendance.model.Activities;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesViewController extends T4SSViewController {

  private ActivitiesDAO activitiesDAO;

  private Context context;


  public ActivitiesViewController(Context context, SelectTheActivityAdapter adapter) {
    super(context, adapter);
    this.activitiesDAO = ActivitiesDAO.getInstance(context);
    this.context = context;
  }

  public List<Activities> getActivitiesByDepartmentId(long departmentId) {
    Log.i(TAG, "Department seleccionado id: " + departmentId);
    List<Activities> activitiesByDepartmentList = new ArrayList<>();
    // Any failure reading the asset or running the query is logged, and the empty list created
    // above is returned instead.
    try {
      String sqlDepartmentActivities = GGUtil.getFileContentFromAssetFolder(this.context, "department_activities_relation.sql");
      activitiesByDepartmentList = this.activitiesDAO.getActivitiesByDepartment(sqlDepartmentActivities, String.valueOf(departmentId));
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }

    return activitiesByDepartmentList;
  }

  public List<Activities> getActivitiesByDepartmentFiltered(String filter, long departmentId) {
    // There is no try block here, so DAO exceptions reach the caller; the id is passed as text, as
    // in the unfiltered lookup.
    return this.activitiesDAO.getActivitiesByDepartmentFiltered(String.valueOf(departmentId), filter);
  }

  public List<Activities> getAllActivitiesRelatedToTheDevice() {
    // Passes the fixed string activity_name to the DAO.
    return this.activitiesDAO.getAllActivities("activity_name");
  }

  public List<Activities> getAllActivitiesRelatedToTheDevice(String filter) {

    return this.activitiesDAO.getActivitiesOnTheDeviceFiltered(filter);
  }


}
