/*
 * Lets the operator view and change the bus number kept in shared preferences. onCreate inflates
 * the layout, binds the views, wires the listeners and loads the stored bean into the field. The
 * save button posts a change-bus notification without a progress dialog when its parameters could
 * be built. It then writes a new bean holding the typed number, shows a toast and dismisses. The
 * close icon only dismisses, and a tap on the background hides the keyboard.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.SchoolBusInfoBean;
import braverix.reaxium_access_control.model.User;

import java.util.List;

import org.json.JSONObject;

public class SchoolBusInfoDialog extends T4SSDialog implements DialogInterface.OnShowListener {

    private LinearLayout allContainer;
    private EditText busNumber;

    private FrameLayout saveButton;
    private ImageView cancelButton;

    private SharedPreferenceUtil sharedPreferenceUtil;

    private SchoolBusInfoBean schoolBusInfoBean;

    /**
     * Set to true by the text watcher when the trimmed text differs, ignoring case, from the
     * loaded bean's number; nothing in this class sets it back to false.
     */
    private boolean dataChanged = false;

    public SchoolBusInfoDialog(Context context) {
        super(context);
    }

    public SchoolBusInfoDialog(Context context,int themeResId){
        super(context, themeResId);
    }

    protected SchoolBusInfoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // setViews must come before setViewEvents and fillFields, because both use the view fields
        // and the preference helper that it assigns.
        setContentView(R.layout.bus_config_form_layout_fragment);
        setViews();
        setViewEvents();
        fillFields();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    private void setViews(){
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());
        allContainer = (LinearLayout) findViewById(R.id.allContainer);
        busNumber = (EditText) findViewById(R.id.bus_number);
        saveButton = (FrameLayout) findViewById(R.id.saveBusInformation);
        cancelButton = (ImageView) findViewById(R.id.closeImage);
    }

    private void setViewEvents(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The notification post and the local save run in sequence on the same click. The save and
        // dismiss do not depend on the post's outcome.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject changeTheBusParameters = loadChangeTheBusAlarmParameters();
                if (changeTheBusParameters.length() > 0) {
                    GGUtil.noProgressDialogPostApiCall(getContext(),
                                                        APPEnvironment.createURL("Alarm/changeBusNotification"),
                                                        changeTheBusParameters,
                                                        changeTheBusApiCall);
                }

                // Runs on every save click, whether or not a notification was sent.
                saveSchoolBusInfo();
                dismiss();
            }
        });

        //Cuando de de click en otra parte vamos a ocultar el teclado si hay un campo abierto
        allContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GGUtil.hideKeyboard(allContainer, getContext());
            }
        });

        // The watcher is registered before fillFields, so loading the stored number also fires it.
        busNumber.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 if (schoolBusInfoBean != null) {
                                                     // Example: loaded "12", field " 12 " trims to "12"
                                                     // and matches, so nothing changes; typing "13" sets
                                                     // dataChanged. With a null bean, no change is
                                                     // tracked.
                                                     if(!s.toString().trim().equalsIgnoreCase(schoolBusInfoBean.getBusNumber())) {
                                                         dataChanged = true;
                                                     }
                                                 }
                                             }
                                         });

    }

    /**
     * Response listener for the change-bus post; all three callbacks are empty, so progress,
     * errors and responses cause no action here.
     */
    private OnApiServiceResponse changeTheBusApiCall = new OnApiServiceResponse() {
        @Override
        public void inProgress() {
        }

        @Override
        public void onError(String errorMessage) {
        }

        @Override
        public void onSuccess(List<?> response) {
        }
    };

    /**
     * Builds {"ReaxiumParameters": {"Notification": {...}}}. The outer put comes last, so any
     * exception leaves finalObject empty, and an empty object is not posted. No user in
     * session is one such exception.
     */
    private JSONObject loadChangeTheBusAlarmParameters(){

        JSONObject finalObject = new JSONObject();

        JSONObject finalMessage;
        JSONObject notification;

        try{
            finalMessage =  new JSONObject();

            notification = new JSONObject();

            notification.put("device_id", GGUtil.getDeviceId(getContext()));
            User user = (User) JsonUtil.getObjectFromJSON(sharedPreferenceUtil.getString("USER_IN_SESSION"), User.class);
            notification.put("driver_id", user.getUserId());
            // The driver name is the first name, one space, then the first last name.
            notification.put("driver_name", user.getFirstName() +" "+user.getFirstLastName());
            // The raw field text is sent untrimmed, the same value that saveSchoolBusInfo stores.
            notification.put("bus_number", busNumber.getText().toString());


            finalMessage.put("Notification", notification);

            finalObject.put("ReaxiumParameters", finalMessage);
        }catch(Exception jsonEx){
            Log.e(TAG, "", jsonEx);
        }

        return finalObject;
    }


    private void saveSchoolBusInfo(){
        try{
            // A fresh bean holding only the bus number replaces the loaded one, rather than the
            // loaded bean being updated.
            schoolBusInfoBean = new SchoolBusInfoBean();
            schoolBusInfoBean.setBusNumber(busNumber.getText().toString());
            sharedPreferenceUtil.writeObject(getContext(), GGGlobalValues.BUS_INFORMATION_BEAN, schoolBusInfoBean);
            // The toast appears only if the write did not throw.
            GGUtil.showAShortToast(getContext(), getContext().getString(R.string.school_bus_info_successful_updated));
        }catch(Exception ex){
            Log.e(TAG, "", ex);
        }
    }


    private void fillFields(){
        try{
            // The bean is assigned before setText, so the watcher compares the loaded number with
            // itself and loading does not count as a change. If reading or setting throws, the
            // error is logged and the field keeps its inflated text.
            schoolBusInfoBean = (SchoolBusInfoBean) sharedPreferenceUtil.readObject(getContext(), GGGlobalValues.BUS_INFORMATION_BEAN);
            busNumber.setText(schoolBusInfoBean.getBusNumber());
        }catch(Exception ex){
            Log.e(TAG, "", ex);
        }
    }
}
