/*
 * Abstract base for screen fragments that fixes the order of view setup and leaves the
 * screen-specific parts to subclass hooks. onCreateView inflates the layout the subclass names,
 * binds annotated views, sets the plugin DAO, then runs initValues, setViews and setViewsEvents in
 * that order. It then records the fragment's tag as the current screen and creates the attendance
 * checker. The progress-dialog helpers forward to the host activity, which they cast to
 * BaseMainActivity.
 */
package braverix.reaxium_access_control.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.NavigationEventsController;
import braverix.reaxium_access_control.framework.database.PluginDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceTypeChecker;

import java.io.Serializable;

import javax.annotation.Nullable;

@SuppressWarnings("unused")
public abstract class BaseMainFragment extends Fragment implements Serializable {

    protected static final String TAG = GGGlobalValues.TRACE_ID;

    protected NavigationEventsController navigationEventsController;
    protected PluginDAO pluginDAO;
    /**
     * Assigned only after the subclass hooks run in onCreateView, so it is still null inside
     * initValues, setViews and setViewsEvents.
     */
    protected EmployeeAttendanceTypeChecker employeeAttendanceTypeChecker;

    @SuppressWarnings("UnusedReturnValue")
    public SharedPreferenceUtil getSharedPreferences(){
        return SharedPreferenceUtil.getInstance(this.getActivity());
    }

    public abstract String getMyTag();

    public abstract Boolean onBackPressed();

    public abstract void clearAllViewComponents();

    public abstract Integer getToolbarTitle();

    protected abstract Integer getFragmentLayout();

    protected abstract void setViews(View view);

    protected abstract void setViewsEvents();

    protected abstract void initValues();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // binding must come after inflation so the annotated fields resolve against this view.
        View view = inflater.inflate(getFragmentLayout(), container, false);
        ButterKnife.bind(this, view);
        initializePluginManager();
        // Values are set before views and events so setViews can already use them; the plugin DAO
        // is assigned beforehand, so these hooks may use it.
        initValues();
        setViews(view);
        setViewsEvents();
        persistTheFragmentInitializationInMemory();
        initializeEmployeeAttendanceManager();
        initializePluginManager();
        return view;
    }

    /**
     * Protected, so subclasses may override it; each call builds a new controller and stores
     * getMyTag as the current screen.
     */
    protected void persistTheFragmentInitializationInMemory(){
        navigationEventsController = new NavigationEventsController(this.getActivity());
        navigationEventsController.updateCurrentScreenFragment(getMyTag());
        Log.v(TAG, "saving fragment in memory " + getMyTag());
    }

    private void initializePluginManager(){
        this.pluginDAO = PluginDAO.getInstance(this.getActivity());
    }

    private void initializeEmployeeAttendanceManager(){
        employeeAttendanceTypeChecker = new EmployeeAttendanceTypeChecker(this.getActivity());
    }

    @SuppressWarnings("unused")
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "New intent handled in Fragment");
        GGUtil.sendBroadCast(getContext(), "NEW_INTENT_HANDLED", intent);
    }

    /**
     * Any exception is caught and only logged, such as requireActivity throwing when the fragment
     * is detached, or a failed cast when the host is not a BaseMainActivity.
     */
    @SuppressWarnings("unused")
    public void showProgressDialog(String message){
        try{
            ((BaseMainActivity) this.requireActivity()).showProgressDialog(message);
        }catch (Exception e){
            Log.e(TAG, "Error showing the dialog", e);
        }
    }

    @SuppressWarnings("unused")
    public void hideProgressDialog(){
        try{
            ((BaseMainActivity) this.requireActivity()).dismissProgressDialog();
        }catch (Exception e){
            Log.e(TAG, "Error hiding the dialog", e);
        }
    }

    /**
     * Unlike the show and hide helpers, this has no try block, so a detached fragment or a host of
     * another type throws to the caller.
     */
    @SuppressWarnings("unused")
    public void changeProgressDialogMessage(String message){
        ((BaseMainActivity) this.requireActivity()).changeProgressDialogMessage(message);
    }

}
