package braverix.reaxium_access_control.modules.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.admin.fragment.AdminFragment;
import braverix.reaxium_access_control.modules.admin.fragment.BarcodeScannerFragment;
import braverix.reaxium_access_control.modules.admin.fragment.SettingsFragment;
import braverix.reaxium_access_control.modules.admin.fragment.UserSecurityFragment;
import braverix.reaxium_access_control.modules.admin.fragment.VerifyNFCFragment;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;

/**
 * Hosts the administrator tools. AdminFragment is the home screen; the items of the admin menu
 * drawer run the other tools (user security, NFC verification, barcode tester, settings) in the
 * fragment container, and its logout item ends the session. NFC reads come back to this activity
 * through onNewIntent and go on to the fragment on screen.
 */
public class AdminActivity extends BaseMainActivity {

    private RelativeLayout backButton;

    private RelativeLayout menuButton;

    private DrawerLayout adminDrawer;

    private NavigationView adminMenu;

    private LogoutController logoutController;

    //***************************************************************************************

    @Override
    protected Integer getMainLayout() {
        return R.layout.admin_activity;
    }

    //***************************************************************************************

    @Override
    protected void runBeforeAddingContent() {

    }

    //***************************************************************************************

    @Override
    protected void initValues() {
        // The home screen, run first; runMyFragment replaces it as the tools are run.
        fragmentInTheScreen = new AdminFragment();
        logoutController = new LogoutController(this);
    }

    //***************************************************************************************

    @Override
    protected void setViews() {
        this.backButton = findViewById(R.id.backButton);
        this.menuButton = findViewById(R.id.menuButton);
        this.adminDrawer = findViewById(R.id.admin_drawer);
        this.adminMenu = findViewById(R.id.admin_nav_view);
        this.adminMenu.setCheckedItem(R.id.action_menu_home);
    }

    //***************************************************************************************

    @Override
    protected void setViewsEvents() {
        // Back is handled by the screen in the container, which decides where going back leads.
        this.backButton.setOnClickListener(v -> getMainFragment().onBackPressed());
        this.menuButton.setOnClickListener(v -> {
            if (adminDrawer.isDrawerOpen(GravityCompat.END)) {
                adminDrawer.closeDrawer(GravityCompat.END);
            } else {
                adminDrawer.openDrawer(GravityCompat.END);
            }
        });
        this.adminMenu.setNavigationItemSelectedListener(menuItem -> {
            adminDrawer.closeDrawer(GravityCompat.END);
            return selectMenuItem(menuItem);
        });
    }

    //***************************************************************************************

    /**
     * Runs the tool of the menu item. Returns false for an item that is not an admin tool.
     */
    private boolean selectMenuItem(MenuItem menuItem) {
        BaseMainFragment fragmentSelected;
        switch (menuItem.getItemId()) {
            case R.id.action_menu_home:
                fragmentSelected = new AdminFragment();
                break;
            case R.id.action_menu_user_security:
                fragmentSelected = new UserSecurityFragment();
                break;
            case R.id.action_menu_verify_nfc:
                fragmentSelected = new VerifyNFCFragment();
                break;
            case R.id.action_menu_barcode_tester:
                fragmentSelected = new BarcodeScannerFragment();
                break;
            case R.id.action_menu_settings:
                fragmentSelected = new SettingsFragment();
                break;
            case R.id.action_logout:
                logoutController.logout();
                return true;
            default:
                return false;
        }
        runMyFragment(fragmentSelected, null, menuItem.getItemId());
        return true;
    }

    //***************************************************************************************

    /**
     * Runs the fragment in the container and marks menuItemId (an item of the admin menu, e.g.
     * R.id.action_menu_home) as the selected tool. The back button is hidden again; the tool
     * screens show it themselves.
     */
    public void runMyFragment(BaseMainFragment fragment, Bundle params, int menuItemId) {
        hideBackButton();
        runMyFragment(fragment, params);
        if (this.adminMenu != null) {
            this.adminMenu.setCheckedItem(menuItemId);
        }
    }

    //***************************************************************************************

    @Override
    protected BaseMainFragment getMainFragment() {
        // runMyFragment keeps fragmentInTheScreen on the screen being shown.
        return fragmentInTheScreen;
    }

    //***************************************************************************************

    @Override
    protected Integer getMainToolbarId() {
        return R.id.toolbar;
    }

    //***************************************************************************************

    public void showBackButton() {
        // backButton is null until setViews runs, so calls made before that do nothing.
        if (this.backButton != null) {
            this.backButton.setVisibility(View.VISIBLE);
        }
    }

    //***************************************************************************************

    public void hideBackButton() {
        if (this.backButton != null) {
            this.backButton.setVisibility(View.GONE);
        }
    }

    //***************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture and crop results come back here (TakeAPhotoFragment starts them from the
        // activity) and go on to the fragment in the container.
        Fragment fragmentInContainer = getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
        if (fragmentInContainer != null) {
            fragmentInContainer.onActivityResult(requestCode, resultCode, data);
        }
    }

    //***************************************************************************************

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC reads arrive here through the SINGLE_TOP pending intents of the admin screens.
        getMainFragment().onNewIntent(intent);
    }

}
