/*
 * A full-screen dialog for choosing a shift: AM, PM or field trip. Each shift button saves its
 * choice in shared preferences, opens an InspectionFormDialog, adds that dialog to the shared
 * `dialogs` list and highlights itself while resetting the other two buttons. A ConnectionLiveData
 * observer keeps the connection icon and status text in step with the network state. The observer
 * is attached in onCreate, attached again in onStart and removed in onStop. The back button only
 * reports BUTTON_NEGATIVE to the caller's listener and leaves dismissal to that listener.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.schoolbus.dialog.CustomLifeCycleOwner;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.util.List;

public class InspectionShiftDialog extends T4SSDialog {

    private LinearLayout backButton;
    private Context mContext;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;

    private Button amBtn;
    private Button pmBtn;
    private Button fieldTrip;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * This list comes from the caller. Every form dialog opened here is appended to it, and the
     * same list is passed on to each form dialog.
     */
    List<Dialog> dialogs;
    private ImageView iconConnection;
    private TextView connectionStatus;
    private LifecycleOwner lifecycleOwner;
    private ConnectionLiveData connectionLiveData;
    private Observer<ConnectionModel> connectionObserver;

    public InspectionShiftDialog(Context context, OnDialogButtonClickedListener onDialogButtonClickedListener, List<Dialog> dialogs) {
        // The NoTitleBar_Fullscreen theme makes the dialog cover the whole screen with no title
        // bar.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        mContext = context;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.dialogs = dialogs;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_shift_dialog);

        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);



        backButton = findViewById(R.id.backButton);

        amBtn = findViewById(R.id.am_morning);
        pmBtn = findViewById(R.id.pm_afternoon);
        fieldTrip = findViewById(R.id.field_trip);

        iconConnection = findViewById(R.id.connectionIcon);
        connectionStatus = findViewById(R.id.connectionStatus);

        // LiveData delivers changes to the observer only while this owner reports an active
        // lifecycle state.
        lifecycleOwner = new CustomLifeCycleOwner();

        connectionLiveData = new ConnectionLiveData(getContext());
        // The observer is kept in a field so that onStop removes the same instance and onStart can
        // register it again.
        connectionLiveData.observe(lifecycleOwner, connectionObserver = new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if (connection.isConnected()){
                    // Only Wi-Fi and mobile connections update the icon. Any other connected type
                    // leaves the icon and text as they were.
                    switch (connection.getType()){
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(), iconConnection, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(), iconConnection, connectionStatus);
                            break;
                    }
                }
                else{
                    // When offline, the view shows the Wi-Fi-off icon and the offline text in red.
                    iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });

        setDialogEvents();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This re-registers the observer after onStop removed it. On the first start the observer
        // is already attached to the same owner from onCreate, so LiveData ignores the repeated
        // call.
        connectionLiveData.observe(lifecycleOwner, connectionObserver);
    }

    @Override
    protected void onStop() {
        // The observer is removed before super.onStop so that no connection updates reach the
        // views while the dialog is stopped.
        connectionLiveData.removeObserver(connectionObserver);
        super.onStop();
    }
    private void setDialogEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here; the listener decides what
                // BUTTON_NEGATIVE does.
                onDialogButtonClickedListener.onClick(InspectionShiftDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        amBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "AM" is saved under "selectedShiftButton" before the form dialog is built, so
                // the value is already stored when that dialog is created.
                sharedPreferenceUtil.saveString("selectedShiftButton", "AM");

                // The form dialog's listener handles only BUTTON_NEGATIVE, by dismissing the form;
                // any other button value falls through and does nothing. The form dialog receives
                // the same dialogs list.
                T4SSDialog dialog = new InspectionFormDialog(InspectionShiftDialog.this.getContext(), ((dialog1, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog1.dismiss();
                            break;
                    }
                }), dialogs);
                // Every tap creates and shows a new form dialog. Tapping AM twice, for example,
                // appends two dialogs to the list.
                dialogs.add(dialog);
                dialog.show();

                // The tapped button gets the selected drawable and the other two get the plain
                // drawable, so only one shift button looks highlighted.
                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));

                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                fieldTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
            }
        });

        pmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This follows the AM flow but stores "PM" under the same key, overwriting any
                // earlier choice.
                sharedPreferenceUtil.saveString("selectedShiftButton", "PM");

                T4SSDialog dialog = new InspectionFormDialog(InspectionShiftDialog.this.getContext(), ((dialog1, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog1.dismiss();
                            break;
                    }
                }), dialogs);
                dialogs.add(dialog);
                dialog.show();

                // PM becomes the highlighted button, and AM and field trip are reset.
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));

                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                fieldTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
            }
        });

        fieldTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is "FIELD TRIP", with a space, under the same
                // "selectedShiftButton" key.
                sharedPreferenceUtil.saveString("selectedShiftButton", "FIELD TRIP");

                T4SSDialog dialog = new InspectionFormDialog(InspectionShiftDialog.this.getContext(), ((dialog1, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog1.dismiss();
                            break;
                    }
                }), dialogs);
                dialogs.add(dialog);
                dialog.show();

                // The field-trip button is highlighted and the other two are reset, in the same
                // way as the other handlers.
                fieldTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));

                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
            }
        });


    }

}
