/*
 * Base for the fragments hosted by T4SSMainActivity: each subclass supplies its layout, tag,
 * toolbar title, back and key handling, and the activity forwards those events to it. The progress
 * dialog methods route to the host activity and turn any failure into a log entry.
 */
package braverix.reaxium_access_control.framework.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import braverix.reaxium_access_control.framework.activity.T4SSMainActivity;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * Base of the fragments of the T4SSMainActivity screens. onCreateView inflates getFragmentLayout,
 * binds the ButterKnife views and runs initValues.
 */
public abstract class T4SSMainFragment extends Fragment implements Serializable {

    protected static final String TAG = GGGlobalValues.TRACE_ID;

    public abstract String getMyTag();

    public abstract Integer getToolbarTitle();

    /**
     * Unboxed when passed to inflate, so a null here throws a NullPointerException.
     */
    protected abstract Integer getFragmentLayout();

    public abstract Boolean onBackPressed();

    protected abstract void initValues();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract void clearAllViewComponents();

    //***************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getFragmentLayout(), container, false);
        ButterKnife.bind(this, view);
        // Runs after binding, so a subclass can use its bound view fields inside initValues.
        initValues();
        return view;
    }

    //***************************************************************************************

    /**
     * The touches of the screen, forwarded by the activity. Not handled by default.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    //***************************************************************************************

    /**
     * The activity the fragment is in, null while it is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    //***************************************************************************************

    public void showProgressDialog(String message) {
        // requireActivity throws when the fragment is detached, and the cast fails under any other
        // activity; both are caught and logged, so the call then does nothing.
        try {
            ((T4SSMainActivity) this.requireActivity()).showProgressDialog(message);
        } catch (Exception e) {
            Log.e(TAG, "Error showing the dialog", e);
        }
    }

    //***************************************************************************************

    public void hideProgressDialog() {
        // Same guard as showProgressDialog, so hiding from a detached fragment only logs.
        try {
            ((T4SSMainActivity) this.requireActivity()).dismissProgressDialog();
        } catch (Exception e) {
            Log.e(TAG, "Error hiding the dialog", e);
        }
    }
}
