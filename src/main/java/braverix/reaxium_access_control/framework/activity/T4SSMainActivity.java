package braverix.reaxium_access_control.framework.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.T4SSMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;

/**
 * Base of the screens that run T4SSMainFragments in GGGlobalValues.FRAGMENT_CONTAINER.
 *
 * onCreate runs runBeforeAddingContent, sets the layout of getMainLayout, binds the ButterKnife
 * views, runs initValues, sets the toolbar of getMainToolbarId and runs getMainFragment, if any,
 * with the activity extras as its arguments.
 */
public abstract class T4SSMainActivity extends AppCompatActivity {

    protected static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * The fragment the screen runs; subclasses set the first one in initValues.
     */
    protected T4SSMainFragment fragmentInTheScreen;

    private SpotsDialog progressDialog;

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
     * Sets the values of the screen, including the first fragment.
     */
    protected abstract void initValues();

    /**
     * The fragment to run when the screen starts, or null for a screen without fragments.
     */
    protected abstract T4SSMainFragment getMainFragment();

    /**
     * The id of the Toolbar of the layout, or null for a screen without toolbar.
     */
    protected abstract Integer getMainToolbarId();

    //***************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runBeforeAddingContent();
        setContentView(getMainLayout());
        ButterKnife.bind(this);
        initValues();
        setToolbar();
        T4SSMainFragment mainFragment = getMainFragment();
        // After a recreation the fragment manager restores the fragment that was on screen.
        if (mainFragment != null && savedInstanceState == null) {
            runMyFragment(mainFragment, getIntent().getExtras());
        }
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
     * Runs the fragment in the fragment container with the args as its arguments (kept when
     * args is null), and shows its toolbar title.
     */
    public void runMyFragment(T4SSMainFragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fragmentInTheScreen = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(GGGlobalValues.FRAGMENT_CONTAINER, fragment, fragment.getMyTag())
                .commit();
        Integer toolbarTitle = fragment.getToolbarTitle();
        if (toolbarTitle != null) {
            TextView title = findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(toolbarTitle);
            }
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

    private void setToolbar() {
        if (getMainToolbarId() == null) {
            return;
        }
        Toolbar toolbar = findViewById(getMainToolbarId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The title goes in the toolbar's own title view.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }
}
