/*
 * Base activity for the seating chart screens: onCreate sets the subclass layout, builds a
 * progress dialog, lets the subclass load its fragments, then applies the cached screen
 * orientation. Subclasses supply the layout id, the fragment setup and the shared controller.
 */
package braverix.reaxium_access_control.modules.seating_chart.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.seating_chart.controller.ChartActivityController;
import braverix.reaxium_access_control.modules.session.ScreenRotationSessionPreferences;

public abstract class SeatingChartMainActivity extends FragmentActivity {

    protected AlertDialog mProgressDialog;
    private ScreenRotationSessionPreferences screenRotationSessionPreferences;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The layout and dialog come before loadFragments because subclasses look up views there
        // and may show the dialog.
        setContentView( getActivityLayout() );
        setUpProgressDialog();
        loadFragments();

        screenRotationSessionPreferences = new ScreenRotationSessionPreferences(this);
        screenRotationSessionPreferences.requestOrientationFromCache();
    }

    protected abstract void loadFragments();

    /**
     * The controller built in loadFragments; fragments recreated by the framework take it from here.
     */
    public abstract ChartActivityController getChartActivityController();

    // ************************************ COMPONENTS FOR LOADING DIALOGS ***************************************** //
    private void setUpProgressDialog() {
        mProgressDialog = new SpotsDialog(this, getString(R.string.progress_dialog_message), R.style.Custom);
        // Back presses and outside touches cannot close it; only dismissProgressDialog does.
        mProgressDialog.setCancelable(false);
    }

    public void showProgressDialog(String message) {
        try {
            // A call while the dialog is already showing does nothing, so its message is not
            // updated; any exception is dropped.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                // Not focusable, so the dialog does not take input focus from the window beneath.
                mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                mProgressDialog.show();
                // The message view exists only once the dialog has been shown.
                mProgressDialog.setMessage(message);
            }
        } catch (Exception e) {
        }
    }

    public void dismissProgressDialog() {
        // Dismisses only a showing dialog, so repeated calls do nothing; exceptions from dismiss
        // are dropped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    protected abstract int getActivityLayout();
}
