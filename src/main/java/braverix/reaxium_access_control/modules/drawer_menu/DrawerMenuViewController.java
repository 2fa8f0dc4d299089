/*
 * Builds and wires an activity's side navigation drawer. The constructor looks up the drawer
 * views, inflates a header showing the session user's name and role from shared preferences, shows
 * the app version, and then calls addEvents. addEvents shows or hides the employee attendance item
 * according to a plugin feature lookup for the session business, sends item taps to
 * selectDrawerItem, and makes the toolbar navigation button toggle the drawer. Logout goes through
 * LogoutController, and attendance opens a full-screen dialog tied to the given fragment.
 */
package braverix.reaxium_access_control.modules.drawer_menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.PluginDAO;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceDialog;

public class DrawerMenuViewController {
    private Activity activity;
    private Toolbar toolbar;
    private SharedPreferenceUtil sharedPreferenceUtil;
    // Instances for menu
    private DrawerLayout mDrawerLayout;
    private NavigationView mMenuDrawer;
    private TextView version;
    private LogoutController logoutController;
    private PluginDAO pluginDAO;
    private Fragment mainFragment;

    /**
     * The activity's layout must already hold the drawer, navigation view and version text,
     * because they are looked up here and used directly in the rest of the constructor.
     */
    public DrawerMenuViewController(Activity activity, Toolbar toolbar, Fragment mainFragment) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.mainFragment = mainFragment;
        this.logoutController = new LogoutController(this.activity);
        this.pluginDAO = PluginDAO.getInstance(activity);
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(activity);
        this.mDrawerLayout = activity.findViewById(R.id.admin_menu_drawer);
        this.mMenuDrawer = activity.findViewById(R.id.nvView);
        this.version = activity.findViewById(R.id.appVersion);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and is attached later through addHeaderView.
        View drawerHeader = inflater.inflate(R.layout.admin_menu_drawer_header, null);
        // The role is filled in only when a name is stored. With no name, the header reads
        // "Invited User" and the role text stays as the layout defines it.
        if (sharedPreferenceUtil.getString("USER_FULL_NAME_IN_SESSION") != null) {
            TextView userFullName = drawerHeader.findViewById(R.id.user_full_name);
            userFullName.setText(sharedPreferenceUtil.getString("USER_FULL_NAME_IN_SESSION"));
            if (sharedPreferenceUtil.getString("USER_FULL_TYPE_IN_SESSION") != null) {
                TextView userFullType = drawerHeader.findViewById(R.id.user_role);
                userFullType.setText(sharedPreferenceUtil.getString("USER_FULL_TYPE_IN_SESSION"));
            }
        } else {
            TextView userFullName = drawerHeader.findViewById(R.id.user_full_name);
            userFullName.setText("Invited User");
        }
        mMenuDrawer.addHeaderView(drawerHeader);
        this.version.setText("VERSION " + GGUtil.getApplicationVersionName(activity));
        // Events are wired last, once every view field has been assigned.
        addEvents();
    }

    public void addEvents() {
        // findItem's result is used directly, so the navigation menu must contain the
        // employee_attendance item.
        mMenuDrawer.getMenu().findItem(R.id.employee_attendance).setVisible(checkIfAttendanceForEmployeesIsEnabled());
        mMenuDrawer.setNavigationItemSelectedListener(menuItem -> {
            selectDrawerItem(menuItem);
            // Returning true marks the tapped item as handled.
            return true;
        });
        // The toolbar button toggles the right-hand drawer, opening it when closed and closing it
        // when open.
        toolbar.setNavigationOnClickListener(v -> {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    public void openDrawerMenu() {
        if (this.mDrawerLayout != null) {
            this.mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    public void closeDrawerMenu() {
        if (this.mDrawerLayout != null) {
            this.mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    private void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The drawer is closed before the logout controller runs.
            case R.id.action_logout:
                closeDrawerMenu();
                this.logoutController.logout();
                break;
            case R.id.employee_attendance:
                new EmployeeAttendanceDialog(this.activity, android.R.style.Theme_NoTitleBar_Fullscreen, this.mainFragment).show();
                break;
            // Any other item id is ignored.
            default:
                break;
        }
    }

    private boolean checkIfAttendanceForEmployeesIsEnabled() {
        // The session business id is turned into a string for the lookup, and the boolean from
        // getFeatureByName decides the item's visibility.
        return this.pluginDAO.getFeatureByName("EMPLOYEE_ATTENDANCE_TYPE_CHECKER", String.valueOf(SessionService.getBusinessIdInSession(this.activity)));
    }

    /**
     * Visibility set in addEvents is not updated on its own, so call this after session or plugin
     * data changes to re-run the same feature check.
     */
    public void refreshMenus() {
        mMenuDrawer.getMenu().findItem(R.id.employee_attendance).setVisible(checkIfAttendanceForEmployeesIsEnabled());
    }
}
