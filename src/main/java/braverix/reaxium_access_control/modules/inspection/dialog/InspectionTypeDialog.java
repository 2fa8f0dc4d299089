/*
 * Collects the opening details of a vehicle inspection in a full-screen dialog: inspection type,
 * shift, driver, bus, route and odometer. onCreate loads the DAOs, finds the views, wires the
 * listeners and prefills fields from the session user, the device's bus number and the last saved
 * inspection. Touching the bus, route or odometer field hides the type and shift sections and
 * shows an on-screen pin pad or keyboard, whose keys edit whichever field is held in
 * selectedInput; touching the main layout reverses that. Selections and entered values go to
 * SharedPreferenceUtil under the class's key constants, and Next opens InspectionFormDialog only
 * after checkAllFields passes, while a ConnectionLiveData observer keeps a connection icon and
 * label current.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.marsad.stylishdialogs.StylishAlertDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumDataSetDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.framework.util.StringUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.inspection.database.InspectionDAO;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimpleKeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimplePinPadAdapter;
import braverix.reaxium_access_control.modules.schoolbus.dialog.CustomLifeCycleOwner;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.util.List;

public class InspectionTypeDialog  extends T4SSDialog {

   
    private Button amBtn;
    private Button pmBtn;
    private DeviceDAO deviceDAO;
    private Button fieldTrip;
    private InspectionDAO inspectionDAO;
    private LinearLayout backButton;
    private Button preTrip;
    private Button otherBtn;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    /**
     * Shared list handed in by the caller and kept by reference; the Next button appends every
     * InspectionFormDialog it opens, so the caller can see and close the whole chain of dialogs.
     */
    List<Dialog> dialogs;
    private EditText driverInput;
    private AutoCompleteTextView autoCompleteTextViewRouteNumber, autoCompleteTextViewBusNumber;
    private EditText odometerInput;
    private Button nextBtn;
    private LinearLayout pinOrKeyboardContainer;
    private LinearLayout pinPadContainer;
    private LinearLayout keyboardContainer;
    private SimplePinPadAdapter pinPadAdapter;
    private SimpleKeyboardAdapter keyboardAdapter;
    /**
     * Target of every pin pad and keyboard key. Each handler that makes pinOrKeyboardContainer
     * visible assigns this field first, and the container starts hidden, so the key listeners
     * never run while it is still null.
     */
    private EditText selectedInput;
    private LinearLayout typeButtonList;
    private LinearLayout shiftInspectionTitle;
    private LinearLayout shiftButtonList;
    private LinearLayout typeTitleInspection;

    private LinearLayout mainLayoutInspection;

    /**
     * Loaded once in initializeView; isValidBusNumberValue and isValidRouteSpinnerValue compare
     * typed text against these lists, so dataset changes made after the dialog opens are not seen
     * until it is created again.
     */
    private List<String> routeDatasetValues, busNumbers;
    private ImageView iconConnection;
    private TextView connectionStatus;
    private CustomLifeCycleOwner lifeCycleOwner;
    private ConnectionLiveData connectionLiveData;
    private Observer<ConnectionModel> connectionObserver;

    /**
     * Appended after a field label with one space by setError and setErrorSpinner, giving messages
     * such as "odometer is required".
     */
    public static final String FIELD_IS_REQUIRED = "is required";
    /**
     * Preference keys shared with other screens: the type and shift keys are written by the
     * selection buttons and removed by the back button, while the route and bus keys are written
     * only when Next passes validation.
     */
    public static final String SELECTED_TYPE_BUTTON = "selectedTypeButton";
    public static final String SELECTED_SHIFT_BUTTON = "selectedShiftButton";
    public static final String SELECTED_ROUTE_VALUE = "selectedRouteValue";
    public static final String SELECTED_BUS_VALUE = "selectedBusValue";
    private Button postTrip;
    private Context mContext;

    public InspectionTypeDialog(Context context,
                                OnDialogButtonClickedListener listener,
                                List<Dialog> dialogs) {
        // Uses a full-screen theme with no title bar, so the dialog covers the whole screen.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.onDialogButtonClickedListener =  listener;
        mContext = context;
        this.dialogs = dialogs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs and preferences must be assigned before initializeView and fillInputField run,
        // because setupAutoCompleteBusNumber reads deviceDAO and fillInputField reads
        // inspectionDAO.
        setContentView(R.layout.inspection_type_dialog);
        sharedPreferenceUtil = sharedPreferenceUtil.getInstance(mContext);
        deviceDAO = deviceDAO.getInstance(mContext);
        inspectionDAO = inspectionDAO.getInstance(mContext);
        // Keeps the system keyboard hidden; text is entered through the custom pin pad and
        // keyboard instead.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        GGUtil.hideKeyboard(mContext);
        initializeView();
        setDialogEvents();
        // Runs after setDialogEvents, so the TextWatchers are already attached and move the cursor
        // to the end of the prefilled route and odometer text.
        fillInputField();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the connection observer each time the dialog starts; onStop removes it, so the
        // icon and label stop updating while the dialog is not started.
        connectionLiveData.observe(lifeCycleOwner, connectionObserver);
    }

    @Override
    protected void onStop() {
        // The observer is detached before the superclass stops the dialog, so no update reaches
        // the views after that point.
        connectionLiveData.removeObserver(connectionObserver);
        super.onStop();
    }

    private void initializeView(){
        backButton =  findViewById(R.id.backButton);
        preTrip =  findViewById(R.id.pre_trip);
        postTrip =  findViewById(R.id.post_trip);
        otherBtn = findViewById(R.id.btn_other);
        amBtn =  findViewById(R.id.am_morning);
        pmBtn =  findViewById(R.id.pm_afternoon);
        fieldTrip =  findViewById(R.id.field_trip);
        driverInput =  findViewById(R.id.driverInputForm);
        odometerInput =  findViewById(R.id.odometerInputForm);
        nextBtn = findViewById(R.id.nextbtn);
        pinOrKeyboardContainer =  findViewById(R.id.pin_or_keyboard_container);
        // The keypad area stays hidden until one of the input fields is touched.
        pinOrKeyboardContainer.setVisibility(View.GONE);
        keyboardContainer = findViewById(R.id.keyBoardContainer);
        pinPadContainer = findViewById(R.id.pinPadContainer);
        typeButtonList = findViewById(R.id.typeButtonList);
        shiftInspectionTitle = findViewById(R.id.shiftInspectionTitle);
        shiftButtonList = findViewById(R.id.shiftButtonList);
        typeTitleInspection = findViewById(R.id.typeTitleInspection);
        autoCompleteTextViewBusNumber =  findViewById(R.id.autoCompleteBusNumber);
        autoCompleteTextViewRouteNumber =  findViewById(R.id.autoCompleteRouteNumber);
        mainLayoutInspection = findViewById(R.id.mainLayoutInspection);
        pinPadAdapter = new SimplePinPadAdapter(pinOrKeyboardContainer);
        // Pin pad keys edit selectedInput by rebuilding its whole text: delete drops the last
        // character and leaves an empty field empty, the alphabet key swaps to the keyboard
        // without changing the text, and any other key appends its value. Example: "120" then
        // delete gives "12", then "5" gives "125".
        pinPadAdapter.loadPinPadListener(pin -> {

            String current = selectedInput.getText().toString();

            if(pin.isDelete()){
                // Borrar último carácter
                String updated = current.length() > 0 ? current.substring(0, current.length() - 1) : "";
                // setText moves the cursor to the start; the TextWatcher added in setDialogEvents
                // then puts it back at the end.
                selectedInput.setText(updated);
            }else if(pin.isGoToAlphabet()){
                pinPadContainer.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
            }else{
                // Concatenar valor
                String updated = current + pin.getValue();
                selectedInput.setText(updated);
            }
        });


        keyboardAdapter = new SimpleKeyboardAdapter(pinOrKeyboardContainer);
        // Same editing rules as the pin pad, except that the numeric key swaps back to the pin
        // pad.
        keyboardAdapter.loadKeyboardListener(key -> {

            String current = selectedInput.getText().toString();

            if(key.isDelete()){
                // Borrar último carácter
                String updated = current.length() > 0 ? current.substring(0, current.length() - 1) : "";
                selectedInput.setText(updated);
            }else if(key.isGoToNumeric()){
                keyboardContainer.setVisibility(View.GONE);
                pinPadContainer.setVisibility(View.VISIBLE);
            }else{
                // Concatenar valor
                String updated = current + key.getValue();
                selectedInput.setText(updated);
            }
        });

        iconConnection = findViewById(R.id.connectionIcon);
        connectionStatus = findViewById(R.id.connectionStatus);

        lifeCycleOwner = new CustomLifeCycleOwner();
        connectionLiveData = new ConnectionLiveData(getContext());
        connectionObserver = new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel networkTechnology) {
                // While connected, only the Wi-Fi and mobile types redraw the icon from the
                // reported signal strength; any other type leaves the icon and label as they were.
                if (networkTechnology.isConnected()) {
                    switch (networkTechnology.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            int signalStrength = networkTechnology.getSignalStrength();
                            GGUtil.updateIcon(signalStrength, NetworkUtil.TYPE_WIFI, getContext(), iconConnection, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            int cellularSignalStrength = networkTechnology.getSignalStrength();
                            GGUtil.updateIcon(cellularSignalStrength, NetworkUtil.TYPE_MOBILE, getContext(), iconConnection, connectionStatus);
                            break;
                    }
                } else {
                    // Disconnected state: the Wi-Fi-off icon and the offline text drawn in red.
                    iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        };
        // Registers the observer as soon as the views exist, so the icon reflects the current
        // state before onStart runs.
        connectionLiveData.observe(lifeCycleOwner, connectionObserver);
        ReaxiumDataSetDAO reaxiumDataSetDAO = ReaxiumDataSetDAO.getInstance(mContext);
        // Both lists are read synchronously while the dialog is being created; they feed the
        // dropdown suggestions and the validation lookups.
        busNumbers = reaxiumDataSetDAO.getBusDatasetValues();
        routeDatasetValues = reaxiumDataSetDAO.getRouteDatasetValues();
        setupAutoCompleteBusNumber(busNumbers);
        setupAutoCompleteRouteNumber(routeDatasetValues);
    }
    private void setupAutoCompleteRouteNumber(List<String> routeDatasetValues) {
        // Each suggestion row uses dropdown_item_layout, with the value shown in its
        // android.R.id.text1 view.
        CustomArrayAdapter adapter = new CustomArrayAdapter(mContext, R.layout.dropdown_item_layout, android.R.id.text1, routeDatasetValues);
        autoCompleteTextViewRouteNumber.setAdapter(adapter);
        autoCompleteTextViewRouteNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoCompleteTextViewRouteNumber.setShowSoftInputOnFocus(false);
                // The touched field becomes the key target before the keypad is shown, and the
                // type and shift sections are hidden to make room.
                selectedInput = autoCompleteTextViewRouteNumber;
                pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                typeTitleInspection.setVisibility(View.GONE);
                typeButtonList.setVisibility(View.GONE);
                shiftButtonList.setVisibility(View.GONE);
                shiftInspectionTitle.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    private void setupAutoCompleteBusNumber(List<String> busNumbers) {

        CustomArrayAdapter adapter = new CustomArrayAdapter(mContext, R.layout.dropdown_item_layout, android.R.id.text1, busNumbers);
        autoCompleteTextViewBusNumber.setAdapter(adapter);
        // Prefills the bus field with the device's stored bus number. This runs before
        // setDialogEvents attaches the bus TextWatcher, so that watcher does not move the cursor
        // for this value.
        autoCompleteTextViewBusNumber.setText(deviceDAO.getBusNumber());
    }

    private void setDialogEvents() {
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Reports BUTTON2 to the caller, then clears the stored type and shift so a later
                // dialog does not inherit them; the stored route and bus values are left in place.
                onDialogButtonClickedListener.onClick(InspectionTypeDialog.this, BUTTON2);
                sharedPreferenceUtil.removeValue(SELECTED_TYPE_BUTTON);
                sharedPreferenceUtil.removeValue(SELECTED_SHIFT_BUTTON);
            }
        });
        preTrip.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Each type button stores its own value under SELECTED_TYPE_BUTTON, highlights
                // itself, resets the other two backgrounds and marks itself selected; the
                // validation methods read that selected flag, not the stored string, and accept
                // the type when any one of the three is set.
                sharedPreferenceUtil.saveString(SELECTED_TYPE_BUTTON, "PRE_TRIP");
                preTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                postTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                otherBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                preTrip.setSelected(true);

            }
        });
        postTrip.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                sharedPreferenceUtil.saveString(SELECTED_TYPE_BUTTON, "POST_TRIP");
                postTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                preTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                otherBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                postTrip.setSelected(true);
            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                sharedPreferenceUtil.saveString(SELECTED_TYPE_BUTTON, "OTHER");
                otherBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                postTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                preTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                otherBtn.setSelected(true);
            }
        });
        amBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Shift buttons follow the same pattern as the type buttons, storing "AM", "PM" or
                // "FIELD TRIP" under SELECTED_SHIFT_BUTTON.
                sharedPreferenceUtil.saveString(SELECTED_SHIFT_BUTTON, "AM");
                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                fieldTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                amBtn.setSelected(true);
            }
        });
        pmBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                sharedPreferenceUtil.saveString(SELECTED_SHIFT_BUTTON, "PM");
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                fieldTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                pmBtn.setSelected(true);
            }
        });
        fieldTrip.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                sharedPreferenceUtil.saveString(SELECTED_SHIFT_BUTTON, "FIELD TRIP");
                fieldTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                fieldTrip.setSelected(true);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Nothing is stored and no form opens unless every check passes; checkAllFields
                // has already shown the alert or field error for the first problem it found.
                if (checkAllFields()) {

                    // "driver" and "odometer" are stored under literal keys, while route and bus
                    // use the class constants; the values are saved before InspectionFormDialog is
                    // created.
                    sharedPreferenceUtil.saveString("driver", driverInput.getText().toString());
                    sharedPreferenceUtil.saveString("odometer", odometerInput.getText().toString());
                    sharedPreferenceUtil.saveString(SELECTED_ROUTE_VALUE, autoCompleteTextViewRouteNumber.getText().toString());
                    sharedPreferenceUtil.saveString(SELECTED_BUS_VALUE, autoCompleteTextViewBusNumber.getText().toString());

                    // The child dialog closes itself only when it reports BUTTON2; any other
                    // button value is ignored here.
                    T4SSDialog myDialog = new InspectionFormDialog(mContext, (dialog, which) -> {
                        if (which == BUTTON2) {
                            dialog.dismiss();
                        }
                    }, dialogs);
                    // The form dialog is added to the shared list before it is shown, so it is
                    // tracked even while open.
                    dialogs.add(myDialog);
                    myDialog.show();
                }
            }
        });
        odometerInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setupEditText();
                selectedInput = odometerInput;
                pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                typeTitleInspection.setVisibility(View.GONE);
                typeButtonList.setVisibility(View.GONE);
                shiftButtonList.setVisibility(View.GONE);
                shiftInspectionTitle.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Suppresses the system keyboard also when the odometer gains focus without a touch, for
        // example through requestFocus in setError.
        odometerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setupEditText();
                }
            }
        });

        odometerInput.setOnTouchListener(new View.OnTouchListener() {
            // Per-field flag that pairs a press with its release, so the type-and-shift check
            // opens the keypad on ACTION_DOWN and again on ACTION_UP, then resets for the next
            // touch.
            private boolean alertShown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Trace with type and shift chosen: DOWN opens the keypad and sets the flag, UP
                // opens it again and clears the flag. Trace without them: DOWN shows the alert and
                // leaves the flag false, so UP skips the branch and the alert appears only once
                // per touch.
                if (!alertShown && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (checkInspectionTypeAndShift()) {
                        odometerInput.setShowSoftInputOnFocus(false);  // Prevenir el teclado
                        selectedInput = odometerInput;
                        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                        typeTitleInspection.setVisibility(View.GONE);
                        typeButtonList.setVisibility(View.GONE);
                        shiftButtonList.setVisibility(View.GONE);
                        shiftInspectionTitle.setVisibility(View.GONE);
                        keyboardContainer.setVisibility(View.VISIBLE);
                        alertShown = true;  // Marcar la alerta como mostrada
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && alertShown) {
                    // Restablecer la alerta para permitir mostrarla nuevamente
                    if (checkInspectionTypeAndShift()) {
                        odometerInput.setShowSoftInputOnFocus(false);
                        selectedInput = odometerInput;
                        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                        typeTitleInspection.setVisibility(View.GONE);
                        typeButtonList.setVisibility(View.GONE);
                        shiftButtonList.setVisibility(View.GONE);
                        shiftInspectionTitle.setVisibility(View.GONE);
                        keyboardContainer.setVisibility(View.VISIBLE);
                        alertShown = false; // Restablecer alertShown
                    }
                }
                // Returning false lets the field still handle the touch itself, so it gains focus
                // and places the cursor.
                return false;  // Permitir que otros manejadores de eventos se ejecuten si no se maneja aquí
            }
        });

        // Route field uses the same press and release logic as the odometer, making the route
        // field the key target.
        autoCompleteTextViewRouteNumber.setOnTouchListener(new View.OnTouchListener() {
            private boolean alertShown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!alertShown && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (checkInspectionTypeAndShift()) {
                        autoCompleteTextViewRouteNumber.setShowSoftInputOnFocus(false);  // Prevenir el teclado
                        selectedInput = autoCompleteTextViewRouteNumber;
                        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                        typeTitleInspection.setVisibility(View.GONE);
                        typeButtonList.setVisibility(View.GONE);
                        shiftButtonList.setVisibility(View.GONE);
                        shiftInspectionTitle.setVisibility(View.GONE);
                        keyboardContainer.setVisibility(View.VISIBLE);
                        alertShown = true;  // Marcar la alerta como mostrada
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && alertShown) {
                    // Restablecer la alerta para permitir mostrarla nuevamente
                    if (checkInspectionTypeAndShift()) {
                        autoCompleteTextViewRouteNumber.setShowSoftInputOnFocus(false);
                        selectedInput = autoCompleteTextViewRouteNumber;
                        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                        typeTitleInspection.setVisibility(View.GONE);
                        typeButtonList.setVisibility(View.GONE);
                        shiftButtonList.setVisibility(View.GONE);
                        shiftInspectionTitle.setVisibility(View.GONE);
                        keyboardContainer.setVisibility(View.VISIBLE);
                        alertShown = false; // Restablecer alertShown
                    }
                }
                return false;  // Permitir que otros manejadores de eventos se ejecuten si no se maneja aquí
            }
        });

        // Bus field uses the same press and release logic, making the bus field the key target.
        autoCompleteTextViewBusNumber.setOnTouchListener(new View.OnTouchListener() {
            private boolean alertShown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!alertShown && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (checkInspectionTypeAndShift()) {
                        autoCompleteTextViewBusNumber.setShowSoftInputOnFocus(false);  // Prevenir el teclado
                        selectedInput = autoCompleteTextViewBusNumber;
                        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                        typeTitleInspection.setVisibility(View.GONE);
                        typeButtonList.setVisibility(View.GONE);
                        shiftButtonList.setVisibility(View.GONE);
                        shiftInspectionTitle.setVisibility(View.GONE);
                        keyboardContainer.setVisibility(View.VISIBLE);
                        alertShown = true;  // Marcar la alerta como mostrada
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && alertShown) {
                    // Restablecer la alerta para permitir mostrarla nuevamente
                    if (checkInspectionTypeAndShift()) {
                        autoCompleteTextViewBusNumber.setShowSoftInputOnFocus(false);
                        selectedInput = autoCompleteTextViewBusNumber;
                        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
                        typeTitleInspection.setVisibility(View.GONE);
                        typeButtonList.setVisibility(View.GONE);
                        shiftButtonList.setVisibility(View.GONE);
                        shiftInspectionTitle.setVisibility(View.GONE);
                        keyboardContainer.setVisibility(View.VISIBLE);
                        alertShown = false; // Restablecer alertShown
                    }
                }
                return false;  // Permitir que otros manejadores de eventos se ejecuten si no se maneja aquí
            }
        });
        // Touching the background hides the keypad and brings back the type and shift sections;
        // returning false leaves the touch to the layout's normal handling.
        mainLayoutInspection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pinOrKeyboardContainer.setVisibility(View.GONE);
                typeTitleInspection.setVisibility(View.VISIBLE);
                typeButtonList.setVisibility(View.VISIBLE);
                shiftButtonList.setVisibility(View.VISIBLE);
                shiftInspectionTitle.setVisibility(View.VISIBLE);
                keyboardContainer.setVisibility(View.GONE);
                return false;
            }
        });
        autoCompleteTextViewRouteNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After each change the cursor is moved to the end, so keys appended through
                // setText keep adding at the end; an empty field is skipped because it has no
                // position to move to.
                if (autoCompleteTextViewRouteNumber.getText().length() > 0)
                    autoCompleteTextViewRouteNumber.setSelection(autoCompleteTextViewRouteNumber.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });
        autoCompleteTextViewBusNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same end-of-text cursor rule for the bus field.
                if (autoCompleteTextViewBusNumber.getText().length() > 0)
                    autoCompleteTextViewBusNumber.setSelection(autoCompleteTextViewBusNumber.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });
        odometerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same end-of-text cursor rule for the odometer field.
                if (odometerInput.getText().length() > 0)
                    odometerInput.setSelection(odometerInput.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });
    }

    private void setupEditText() {
        // Only stops the system keyboard from opening on focus; the odometer still accepts text
        // from the custom pin pad and keyboard.
        odometerInput.setShowSoftInputOnFocus(false);
    }


    private void fillInputField() {
        try {
            User user = SessionService.getUserInSession(mContext);
            // Driver name is the session user's first name and first last name joined by one
            // space.
            driverInput.setText(user.getFirstName() + " " + user.getFirstLastName());

            // When a previous inspection exists, its route group id and odometer prefill the form;
            // with none, both fields keep whatever they held.
            if (inspectionDAO.getLastSavedInspection() != null) {
                String routeGroup = inspectionDAO.getLastSavedInspection().getIdRouteGroup();
                autoCompleteTextViewRouteNumber.setText(routeGroup);
                long odometer = inspectionDAO.getLastSavedInspection().getOdometer();
                // The long odometer is turned into text by concatenation, so 48213 becomes
                // "48213".
                odometerInput.setText(odometer + "");
            }

        } catch (Exception e) {
            // Any exception during prefill is only logged; fields already filled before the
            // failure keep their values and the dialog stays usable.
            Log.e(TAG, "Error to fill inspection Form fields");
        }

    }

    /**
     * Returns true only when every check passes; the checks stop at the first failure, so only one
     * problem is reported and focused per press of Next.
     */
    private boolean checkAllFields() {
        // Validate buttons
        if (!preTrip.isSelected() && !postTrip.isSelected() && !otherBtn.isSelected()) {
            showAlertDialog("Please select an inspection type.");
            return false;
        }
        if (!amBtn.isSelected() && !pmBtn.isSelected() && !fieldTrip.isSelected()) {
            showAlertDialog("Please select a shift.");
            return false;
        }
        // Fields are checked in the order driver, bus, route, odometer; through short-circuiting,
        // a bad bus number means the route and odometer are not checked or marked at all.
        if (!validateInput(driverInput, "driver name")
                || !isValidBusNumberValue(autoCompleteTextViewBusNumber.getText().toString(), "Bus Number", autoCompleteTextViewBusNumber)
                || !isValidRouteSpinnerValue(autoCompleteTextViewRouteNumber.getText().toString(), "Route Number", autoCompleteTextViewRouteNumber)
                || !validateNumeric(odometerInput, "odometer")) {
            // If any field is invalid, do nothing
            return false;
        }

        return true;
    }
    /**
     * Repeats the first two checks of checkAllFields; the touch handlers call it so the keypad
     * opens only after both a type and a shift are chosen, showing the alert otherwise.
     */
    private boolean checkInspectionTypeAndShift() {
        // Validate buttons
        if (!preTrip.isSelected() && !postTrip.isSelected() && !otherBtn.isSelected()) {
            showAlertDialog("Please select an inspection type.");
            return false;
        }
        if (!amBtn.isSelected() && !pmBtn.isSelected() && !fieldTrip.isSelected()) {
            showAlertDialog("Please select a shift.");
            return false;
        }
        return true;

    }
    private void showAlertDialog(String invalidInput) {
        StylishAlertDialog alert = new StylishAlertDialog(mContext, 3);
        // The message is wrapped in HTML heading and bold markup to make the title large.
        alert.setTitle("<h1 style=\"font-size: 50px; color: #FF000000\"><b>" + invalidInput + "</b></h1>");
        // Only a Dismiss button is offered: it closes the dialog with an animation, the confirm
        // button is hidden, and tapping outside also cancels it.
        alert.setCancelButton("Dismiss",
                stylishAlertDialog -> alert.dismissWithAnimation()
        );
        alert.setCancelable(true);
        alert.hideConfirmButton();
        alert.show();
    }

    private boolean validateInput(EditText fieldInput, String text) {
        // Passes on any non-empty text and restores the normal input background; text made only of
        // spaces has length above zero and therefore passes.
        if (!isEmptyInput(fieldInput.getText().toString())) {
            fieldInput.setBackground(mContext.getDrawable(R.drawable.custom_input));
            return true;
        }
        setError(fieldInput, text);
        return false;
    }
    private boolean validateNumeric(EditText fieldInput, String text) {
        // The numeric rule is delegated entirely to StringUtil.isValidNumber; on success the
        // normal background is restored.
        if (isValidNumeric(fieldInput.getText().toString())) {
            fieldInput.setBackground(mContext.getDrawable(R.drawable.custom_input));
            return true;
        }
        setError(fieldInput, text);
        return false;
    }
    private void setError(EditText fieldInput, String text) {
        // Marks the field with the error border, moves focus to it and shows the label plus
        // FIELD_IS_REQUIRED as the field error.
        fieldInput.setBackground(mContext.getDrawable(R.drawable.edittextborder));
        fieldInput.requestFocus();
        fieldInput.setError(text + " " + FIELD_IS_REQUIRED);
    }
    private boolean isEmptyInput(String input) {
        return input.isEmpty();
    }
    private boolean isValidNumeric(String input) {
        return StringUtil.isValidNumber(input);
    }

    /**
     * The parameter shares the field's name and hides it inside this method; every reference below
     * uses the view passed in.
     */
    private boolean isValidRouteSpinnerValue(String valueToCheck, String text, AutoCompleteTextView autoCompleteTextViewRouteNumber) {
        if (!valueToCheck.isEmpty()) {
            boolean isValid = false;
            for (String item : routeDatasetValues) {
                // Exact, case-sensitive match against the loaded route list: "12" matches only an
                // entry that is exactly "12", so "12 " or a partial value fails.
                if (item.equals(valueToCheck)) {
                    autoCompleteTextViewRouteNumber.setError(null);
                    autoCompleteTextViewRouteNumber.setBackground(mContext.getDrawable(R.drawable.custom_input));
                    isValid = true;
                    break;
                }
            }
            // A non-empty value that is not in the list gets both the field error and a popup
            // alert; an empty value below gets only the field error.
            if(!isValid) {
                setErrorSpinner(autoCompleteTextViewRouteNumber, text);
                showAlertDialog("Selected route is not valid.");
            }
            return isValid;
        } else {
            setErrorSpinner(autoCompleteTextViewRouteNumber, text);
            return false;
        }
    }
    /**
     * Same rules as the route check, applied to busNumbers with its own alert text.
     */
    private boolean isValidBusNumberValue(String valueToCheck, String text, AutoCompleteTextView autoCompleteTextViewBusNumber) {
        if (!valueToCheck.isEmpty()) {
            boolean isValid = false;
            for (String item : busNumbers) {
                if (item.equals(valueToCheck)) {
                    autoCompleteTextViewBusNumber.setError(null);
                    autoCompleteTextViewBusNumber.setBackground(mContext.getDrawable(R.drawable.custom_input));
                    isValid = true;
                    break;
                }
            }
            if(!isValid) {
                setErrorSpinner(autoCompleteTextViewBusNumber, text);
                showAlertDialog("Selected bus number is not valid.");
            }
            return isValid;
        } else {
            setErrorSpinner(autoCompleteTextViewBusNumber, text);
            return false;
        }
    }

    /**
     * Mirrors setError for the dropdown fields: error border, focus, then the label plus
     * FIELD_IS_REQUIRED as the field error.
     */
    private void setErrorSpinner(AutoCompleteTextView fieldInput, String text) {
        fieldInput.setBackground(mContext.getDrawable(R.drawable.edittextborder));
        fieldInput.requestFocus();
        fieldInput.setError(text + " " + FIELD_IS_REQUIRED);
    }
}
