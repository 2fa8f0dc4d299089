package braverix.reaxium_access_control.framework.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.ReaxiumExceptionHandler;
import braverix.reaxium_access_control.framework.service.PushNotificationService;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.drawer_menu.SchoolBusDrawerMenuController;
import braverix.reaxium_access_control.modules.synchronize.receiver.PushNotificationReceiver;

/**
 * Base of the screens that run BaseMainFragments in GGGlobalValues.FRAGMENT_CONTAINER.
 *
 * onCreate installs the crash handler, then runs runBeforeAddingContent, sets the layout of
 * getMainLayout, binds the ButterKnife views, runs initValues, sets the toolbar of
 * getMainToolbarId (and the drawer menu when the layout has one), runs setViews and
 * setViewsEvents, and finally runs getMainFragment, if any, with the activity extras as its
 * arguments. While the screen is in the foreground it receives the push notifications.
 */
public abstract class BaseMainActivity extends AppCompatActivity {

    protected static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * The fragment the screen runs; subclasses set the first one in initValues.
     */
    protected BaseMainFragment fragmentInTheScreen;

    private SpotsDialog progressDialog;

    private Toolbar toolbar;

    /**
     * The drawer menu of the screen (header, version, logout, messages and employee attendance),
     * null when the layout has no drawer.
     */
    public SchoolBusDrawerMenuController drawerMenuViewController;

    private final PushNotificationReceiver pushNotificationReceiver = new PushNotificationReceiver();

    //***************************************************************************************

    /**
     * The layout of the screen.
     */
    protected abstract Integer getMainLayout();

    /**
     * Runs before the layout is set.
     */
    protected abstract void runBeforeAddingContent();

    /**
     * Looks up the views of the layout.
     */
    protected abstract void setViews();

    /**
     * Sets the listeners of the views.
     */
    protected abstract void setViewsEvents();

    /**
     * Sets the values of the screen, including the first fragment.
     */
    protected abstract void initValues();

    /**
     * The fragment to run when the screen starts, or null for a screen without fragments.
     */
    protected abstract BaseMainFragment getMainFragment();

    /**
     * The id of the Toolbar of the layout, or null for a screen without toolbar.
     */
    protected abstract Integer getMainToolbarId();

    //***************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ReaxiumExceptionHandler(this));
        runBeforeAddingContent();
        setContentView(getMainLayout());
        ButterKnife.bind(this);
        initValues();
        // Asked once: some screens build a new fragment on every call while the container is empty.
        BaseMainFragment mainFragment = getMainFragment();
        setToolbar(mainFragment);
        setViews();
        setViewsEvents();
        // After a recreation the fragment manager restores the fragment that was on screen.
        if (mainFragment != null && savedInstanceState == null) {
            runMyFragment(mainFragment, getIntent().getExtras());
        }
    }

    //***************************************************************************************

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(PushNotificationService.BROADCAST_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushNotificationReceiver, filter);
        }
    }

    //***************************************************************************************

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pushNotificationReceiver);
    }

    //***************************************************************************************

    /**
     * Back goes to the fragment on screen, which decides where it leads.
     */
    @Override
    public void onBackPressed() {
        if (fragmentInTheScreen != null) {
            fragmentInTheScreen.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    //***************************************************************************************

    /**
     * Runs the fragment in the fragment container with the params as its arguments (kept when
     * params is null), and shows its toolbar title.
     */
    public void runMyFragment(BaseMainFragment fragment, Bundle params) {
        if (params != null) {
            fragment.setArguments(params);
        }
        fragmentInTheScreen = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(GGGlobalValues.FRAGMENT_CONTAINER, fragment, fragment.getMyTag())
                .commit();
        Integer toolbarTitle = fragment.getToolbarTitle();
        if (toolbarTitle != null) {
            setToolBarTitle(getString(toolbarTitle));
        }
    }

    //***************************************************************************************

    /**
     * Shows the title in the toolbar.
     */
    public void setToolBarTitle(String title) {
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    //***************************************************************************************

    /**
     * Shows the progress dialog with the message; any thread may call.
     */
    public void showProgressDialog(final String message) {
        runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = new SpotsDialog(this, message, R.style.Custom);
                progressDialog.setCancelable(false);
            } else {
                progressDialog.setMessage(message);
            }
            if (!isFinishing() && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        });
    }

    //***************************************************************************************

    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    //***************************************************************************************

    public void changeProgressDialogMessage(final String message) {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.setMessage(message);
            }
        });
    }

    //***************************************************************************************

    /**
     * Shows the icon telling a push notification arrived.
     */
    public void showPushNotificationIcon() {
        setPushNotificationIconVisibility(View.VISIBLE);
    }

    //***************************************************************************************

    public void hidePushNotificationIcon() {
        setPushNotificationIconVisibility(View.GONE);
    }

    //***************************************************************************************

    private void setPushNotificationIconVisibility(final int visibility) {
        runOnUiThread(() -> {
            View icon = findViewById(R.id.push_notification_icon);
            if (icon != null) {
                icon.setVisibility(visibility);
            }
        });
    }

    //***************************************************************************************

    public void openDrawerMenu() {
        if (drawerMenuViewController != null) {
            drawerMenuViewController.openDrawerMenu();
        }
    }

    //***************************************************************************************

    public void closeDrawerMenu() {
        if (drawerMenuViewController != null) {
            drawerMenuViewController.closeDrawerMenu();
        }
    }

    //***************************************************************************************

    /**
     * The application's shared preferences.
     */
    public SharedPreferenceUtil getSharedPreferences() {
        return SharedPreferenceUtil.getInstance(this);
    }

    //***************************************************************************************

    /**
     * Sets the toolbar as the action bar and, when the layout has the drawer menu, builds its
     * controller.
     */
    private void setToolbar(BaseMainFragment mainFragment) {
        if (getMainToolbarId() == null) {
            return;
        }
        toolbar = findViewById(getMainToolbarId());
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title goes in the toolbar's own title view.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (findViewById(R.id.admin_menu_drawer) != null && findViewById(R.id.nvView) != null) {
            drawerMenuViewController = new SchoolBusDrawerMenuController(this, toolbar, mainFragment);
        }
    }
}
