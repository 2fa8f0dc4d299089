/*
 * Shared base for controllers tied to a fragment, an activity or only a context, letting
 * subclasses show and hide the progress dialog of the hosting BaseMainActivity. The constructor
 * used decides which of baseFragment and BaseMainActivity is set. Only the fragment constructor
 * creates the shared-preferences helper, so getSharedPreferenceUtil returns null otherwise.
 * Subclasses must supply getMyFragment.
 */
package braverix.reaxium_access_control.framework.controller;

import android.app.Service;
import android.content.Context;

import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;

/**
 * this controller is responsable to serve the logic common
 * to fragments and activities
 */
public abstract class T4SSController {

    public static final String TAG = GGGlobalValues.TRACE_ID;
    protected Context mContext;
    protected BaseMainFragment baseFragment;
    protected BaseMainActivity BaseMainActivity;
    protected Service service;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public T4SSController(Context context, BaseMainFragment baseFragment) {
        this.mContext          = context;
        this.baseFragment      = baseFragment;
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
    }

    public T4SSController(Context context, BaseMainActivity BaseMainActivity) {
        this.mContext          = context;
        this.BaseMainActivity = BaseMainActivity;
    }


    public T4SSController(Context context) {
        this.mContext          = context;

    }

    protected abstract BaseMainFragment getMyFragment();

    protected void showProgressDialog(String message){

        try {
            // The fragment is checked first: when it is set, its host activity, cast to
            // BaseMainActivity, shows the dialog. With neither field set nothing happens. Any
            // exception, such as a failed cast or a detached fragment in requireActivity, is
            // dropped silently.
            if (this.baseFragment != null) {

                ((BaseMainActivity) this.baseFragment.requireActivity()).showProgressDialog(message);

            } else if (this.BaseMainActivity != null) {
                this.BaseMainActivity.showProgressDialog(message);
            }

        }catch(Exception e){
        }
    }

    protected void hideProgressDialog(){

        try {

            if (this.baseFragment != null) {

                ((BaseMainActivity) this.baseFragment.getActivity())
                        .dismissProgressDialog();

            } else {

                // This branch has no null check; with neither field set, the NullPointerException
                // is caught below and only printed.
                this.BaseMainActivity
                        .dismissProgressDialog();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferenceUtil getSharedPreferenceUtil() {
        return sharedPreferenceUtil;
    }
}
