/*
 * A dialog form for editing the device's bus number with an on-screen pin pad. onCreate inflates
 * the layout, binds the views and wires the pin pad to the input. It then fills the field with the
 * stored bus number, or leaves it empty when the stored value matches a placeholder. Save rejects
 * blank input and hands the value to ChangeBusNumberController, whose callbacks show and hide a
 * non-cancelable progress dialog. Every dismissal notifies the OnDialogClose listener.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.listeners.OnDialogClose;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.pinpad.PinPadView;
import braverix.reaxium_access_control.modules.schoolbus.controller.ChangeBusNumberController;

import java.util.List;

public class ChangeBusNumberDialog extends T4SSDialog implements DialogInterface.OnShowListener {
    private Context context;
    private EditText busNumber;
    private RelativeLayout allContainer;
    private DeviceDAO deviceDAO;
    private PinPadView pinPadView;
    private Button saveButton;
    private ImageView cancelButton;
    /**
     * Stored bus numbers matching any entry, ignoring case, are shown as an empty field instead of
     * the placeholder text.
     */
    private String emptyValues[] = {"NOT ASSIGNED", "No assigned Bus", "", ""};
    private ChangeBusNumberController changeBusNumberController;
    SpotsDialog progressDialog;
    private OnDialogClose onDialogClose;

    public ChangeBusNumberDialog(Context context, int themeResId, OnDialogClose onDialogClose) {
        super(context, themeResId);
        this.context = context;
        this.deviceDAO = DeviceDAO.getInstance(getContext());
        this.pinPadView = new PinPadView();
        this.changeBusNumberController = new ChangeBusNumberController(getContext());
        this.onDialogClose = onDialogClose;
        // Not cancelable, so the spinner cannot be closed while an update is running. Only the
        // success and error callbacks dismiss it.
        progressDialog = new SpotsDialog(getContext(), getContext().getString(R.string.progress_dialog_message), R.style.Custom);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_config_form_layout_fragment);
        // setViews must run before setViewEvents and fillFields, because both use the view fields
        // it assigns.
        setViews();
        setViewEvents();
        fillFields();
    }

    private void setViews(){
        allContainer = (RelativeLayout) findViewById(R.id.allContainer);
        this.busNumber = (EditText) findViewById(R.id.bus_number);
        this.saveButton = (Button) findViewById(R.id.saveBusInformation);
        this.cancelButton = (ImageView) findViewById(R.id.closeImage);
        pinPadView.init(allContainer);
        // The pin pad types into the bus number field.
        pinPadView.setSelectedInput(this.busNumber);
    }

    private void setViewEvents(){
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });

        saveButton.setOnClickListener( v -> {
            String newBusNumber = this.busNumber.getText().toString();
            // Whitespace-only input is rejected with a toast. Otherwise the text is sent as typed,
            // without trimming.
            if("".equals(newBusNumber.trim())) {
                GGUtil.showAShortToast(getContext(), getContext().getString(R.string.bus_number_required));
                return;
            }
            else{
               this.changeBusNumberController.updateBusNumber(newBusNumber, new OnApiServiceResponse() {
                   @Override
                   public void onSuccess(List<?> responseObject) {
                       progressDialog.dismiss();
                       // Closing the form here also triggers the overridden dismiss, so the close
                       // listener is told after a successful save.
                       dismiss();
                   }

                   @Override
                   public void inProgress() {
                       progressDialog.show();
                   }

                   @Override
                   public void onError(String message) {
                       // On error only the spinner closes. The form stays open with the entered
                       // number.
                       GGUtil.showAShortToast(getContext(), message);
                       progressDialog.dismiss();
                   }
               });
            }
        });

        allContainer.setOnClickListener( v -> {
            GGUtil.hideKeyboard(allContainer, context);
        });
    }

    private void fillFields(){
        try{
            String currentBusNumber = deviceDAO.getBusNumber();
            for(String value: emptyValues){
                // equalsIgnoreCase returns false for a null stored value, so null is passed on to
                // setText unchanged. A DAO exception is logged and leaves the field untouched.
                if(value.equalsIgnoreCase(currentBusNumber)){
                    currentBusNumber = "";
                    break;
                }
            }
            this.busNumber.setText(currentBusNumber);
        }catch (Exception ex){
            Log.e(TAG, "", ex);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Android calls this when the dialog becomes visible, if this object is set as its show
        // listener.
        pinPadView.showPinPad();
    }

    @Override
    public void dismiss() {
        // Every close path, including the cancel icon and a successful save, notifies
        // onDialogClose. A null listener throws here after the window has already been dismissed.
        super.dismiss();
        this.onDialogClose.onClose();
    }
}
