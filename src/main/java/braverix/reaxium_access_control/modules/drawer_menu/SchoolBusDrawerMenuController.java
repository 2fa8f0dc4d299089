/*
 * Sets up the activity's navigation drawer. It fills a header with the session user's name and
 * role and shows the app version. It shows or hides the employee attendance entry according to a
 * business plugin feature, and sends item taps to logout, messages or the employee attendance
 * dialog. The constructor does all of this setup, so the activity's layout must already contain
 * the drawer, the navigation view and the version text when it is built. The toolbar's navigation
 * button toggles the drawer, openDrawerMenu and closeDrawerMenu let other code do the same, and
 * refreshMenus re-reads the feature flag without touching the listeners.
 */
package braverix.reaxium_access_control.modules.drawer_menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.PluginDAO;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceTypeChecker;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceDialog;
import braverix.reaxium_access_control.modules.messages.controller.MessageModuleController;

public class SchoolBusDrawerMenuController {

    private Activity activity;

    private DrawerLayout mDrawerLayout;

    private NavigationView mMenuDrawer;

    private Toolbar toolbar;

    private LogoutController logoutController;

    private Fragment mainFragment;

    private PluginDAO pluginDAO;

    private SharedPreferenceUtil sharedPreferenceUtil;

    private TextView version;

    /**
     * Order matters here: the helpers are created first because the header reads the session name
     * through SharedPreferenceUtil, and addEvents runs last because it needs mMenuDrawer and
     * pluginDAO already set.
     */
    public SchoolBusDrawerMenuController(Activity activity, Toolbar toolbar, Fragment mainFragment) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.mainFragment = mainFragment;

        this.logoutController = new LogoutController(activity);
        this.pluginDAO = PluginDAO.getInstance(activity);
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this.activity);

        // Toolbar and drawer menu
        mDrawerLayout = activity.findViewById(R.id.admin_menu_drawer);
        mMenuDrawer = activity.findViewById(R.id.nvView);
        version = activity.findViewById(R.id.appVersion);

        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and then added as a header, so the layout attributes on the
        // header root are not applied from the XML.
        View view = inflater.inflate(R.layout.admin_menu_drawer_header, null);

        String username = sharedPreferenceUtil.getString("USER_FULL_NAME_IN_SESSION");

        // The role is looked up only when a name is stored. With no name the header shows "Invited
        // User" and the role view keeps its layout text.
        if (username != null) {
            TextView usernameTextview = view.findViewById(R.id.user_full_name);
            usernameTextview.setText(
                    sharedPreferenceUtil.getString("USER_FULL_NAME_IN_SESSION"));

            String role = sharedPreferenceUtil.getString("USER_FULL_TYPE_IN_SESSION");
            if (role != null) {
                TextView userRole = view.findViewById(R.id.user_role);
                userRole.setText(
                        sharedPreferenceUtil.getString("USER_FULL_TYPE_IN_SESSION"));
            }
        } else {
            TextView usernameTextview = view.findViewById(R.id.user_full_name);
            usernameTextview.setText("Invited User");
        }

        mMenuDrawer.addHeaderView(view);

        version.setText("VERSION " + GGUtil.getApplicationVersionName(activity));

        // Setup drawer view
        addEvents();
    }

    /**
     * Public, and also called by the constructor. Calling it again replaces both listeners instead
     * of adding more, because each of the two setters holds a single listener.
     */
    public void addEvents() {
        Menu drawerMenu = mMenuDrawer.getMenu();
        MenuItem attendanceForEmployeeOption = drawerMenu.findItem(R.id.employee_attendance);
        attendanceForEmployeeOption.setVisible(checkIfAttendanceForEmployeesIsEnabled());

        mMenuDrawer.setNavigationItemSelectedListener(
                menuItem -> {
                    selectDrawerItem(menuItem);
                    // Returning true marks the tapped item as selected, even for ids that
                    // selectDrawerItem ignores.
                    return true;
                });

        toolbar.setNavigationOnClickListener(
                v -> {
                    // Uses absolute RIGHT, while openDrawerMenu and closeDrawerMenu use END; both
                    // refer to the same edge in a left-to-right layout.
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                });
    }

    public void openDrawerMenu() {
        // The null check makes the call a no-op when the activity layout has no drawer with that
        // id.
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.END);
        }
    }

    public void closeDrawerMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Handles the option selected in the drawer menu.
     *
     * @param menuItem the selected option
     */
    private void selectDrawerItem(MenuItem menuItem) {
        // Any other id falls through with no action.
        switch (menuItem.getItemId()) {
            case R.id.action_logout:
                // Only the logout option closes the drawer; the message and attendance options
                // open their screens over it.
                closeDrawerMenu();
                logoutController.logout();
                break;

            case R.id.message_module:
                // A new controller is built on every tap; none is kept in a field.
                MessageModuleController messageModuleController = new MessageModuleController(activity);
                messageModuleController.show();
                break;

            case R.id.employee_attendance:
                new EmployeeAttendanceDialog(
                        this.activity, android.R.style.Theme_NoTitleBar_Fullscreen, mainFragment)
                        .show();
                break;
        }
    }

    /**
     * Asks the plugin table whether the EMPLOYEE_ATTENDANCE feature is on for the business id in
     * session, converted to a String for the lookup.
     */
    private boolean checkIfAttendanceForEmployeesIsEnabled() {
        return this.pluginDAO.getFeatureByName(
                EmployeeAttendanceTypeChecker.EMPLOYEE_ATTENDANCE,
                String.valueOf(SessionService.getBusinessIdInSession(activity)));
    }

    /**
     * Repeats only the visibility step of addEvents, so calling it never re-registers listeners.
     */
    public void refreshMenus() {
        Menu drawerMenu = mMenuDrawer.getMenu();
        MenuItem attendanceForEmployeeOption = drawerMenu.findItem(R.id.employee_attendance);
        attendanceForEmployeeOption.setVisible(checkIfAttendanceForEmployeesIsEnabled());

    }
}
