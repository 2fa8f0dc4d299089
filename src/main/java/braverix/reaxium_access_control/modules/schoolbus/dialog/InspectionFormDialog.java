/*
 * Full-screen vehicle inspection form. It loads the active inspection items for the type and shift
 * stored in shared preferences and shows each item with an OK / NOT OK radio group in a
 * RecyclerView. Driver and bus fields are prefilled from the session user and the device record.
 * On submit it validates the text fields and checks that every radio group has a choice, then
 * gathers the results into list and builds an Inspection. It stores the inspection locally, asks
 * InspectionController to upload it, and opens InspectionConfirmDialog. onCreate must run before
 * any handler, because it creates the DAOs, views and lists those handlers use.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.InspectionDAO;
import braverix.reaxium_access_control.framework.database.InspectionFormDAO;
import braverix.reaxium_access_control.framework.database.InspectionItemDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.framework.util.StringUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Inspection;
import braverix.reaxium_access_control.model.InspectionForm;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.schoolbus.controller.InspectionController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.tableview.InspectionAdapter;
import braverix.reaxium_access_control.modules.schoolbus.dialog.tableview.InspectionModel;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

import taimoor.sultani.sweetalert2.Sweetalert;

public class InspectionFormDialog extends T4SSDialog {

    /**
     * Created once in onCreate and never cleared. Repeated submit presses merge into it through
     * addOrUpdateItem.
     */
    private LinkedList<InspectionFormItemsResult> list;

    private boolean isAllFieldsChecked = false;

    private EditText driverInput, busNumberInput, routeNumberInput, odometerInput;
    private Button submitBtn;
    private LinearLayout backButton;

    private EditText documentIdInput;

    private RecyclerView recyclerView;
    private InspectionAdapter adapter;
    /**
     * Only a scratch variable while rows are built. After loading, it holds the last group
     * created.
     */
    private RadioGroup radioGroup;
    /**
     * One model per active item, each owning the RadioGroup built for it. Validation and
     * resolution reading both go through these groups.
     */
    private List<InspectionModel> inspectionList;

    private LinearLayout parentLayout;

    public static final String ID = "ID";
    /**
     * Appended to a field name by setError, for example "odometer is required".
     */
    public static final String FIELD_IS_REQUIRED = "is required";


    private Context mContext;
    private InspectionItemDAO inspectionItemDAO;
    private InspectionDAO inspectionDAO;
    private InspectionFormDAO inspectionFormDAO;
    private DeviceDAO deviceDAO;

    private SharedPreferenceUtil sharedPreferenceUtil;

    private OnDialogButtonClickedListener onDialogButtonClickedListener;


    private String inspectionType;
    private String shift;

    /**
     * Stack of open inspection dialogs shared with the caller and the confirmation dialog. The
     * confirmation dialog dismisses every entry.
     */
    List<Dialog> dialogs;

    public InspectionFormDialog(Context context, OnDialogButtonClickedListener listener, List<Dialog> dialogs) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.onDialogButtonClickedListener = listener;
        this.dialogs= dialogs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_form_dialog);

        sharedPreferenceUtil= SharedPreferenceUtil.getInstance(getContext());
        deviceDAO = DeviceDAO.getInstance(mContext);
        inspectionItemDAO = InspectionItemDAO.getInstance(mContext);
        inspectionDAO= InspectionDAO.getInstance(mContext);
        inspectionFormDAO= InspectionFormDAO.getInstance(mContext);

        backButton = findViewById(R.id.backButton);
        driverInput = findViewById(R.id.driverInputForm);
        busNumberInput = findViewById(R.id.busInputForm);
        documentIdInput = findViewById(R.id.driverDocumentId);
        // TYPE_NULL keeps the soft keyboard from typing into this field. Its text comes only from
        // the touch listener set in setDialogEvents.
        documentIdInput.setInputType(InputType.TYPE_NULL);
        routeNumberInput = findViewById(R.id.routeNumberInputForm);
        odometerInput = findViewById(R.id.odometerInputForm);

        submitBtn = findViewById(R.id.submitBtn);
        recyclerView = findViewById(R.id.recycler_view);

        parentLayout = findViewById(R.id.parent_layout);

        // Query text comes from an asset and takes two positional parameters, inspection type and
        // shift, in that order.
        String sql = GGUtil.getFileContentFromAssetFolder(mContext, "getAllActiveInspectionItemsForm.sql");

        inspectionType = sharedPreferenceUtil.getString("selectedTypeButton");
        shift = sharedPreferenceUtil.getString("selectedShiftButton");

        // Concatenation with "" turns a missing preference into the text "null", so the query then
        // receives that string rather than a null value.
        String[] parameters = {""+inspectionType, ""+shift};

        Cursor cursor = inspectionItemDAO.executeSimpleQuery(sql, parameters);

        inspectionList = fillInspectionListFromCursor(cursor);
        // Closing is safe here because fillInspectionListFromCursor has already copied every row
        // into models.
        if (cursor != null) {
            cursor.close();
        }


        list = new LinkedList<>();

        setRecyclerView();
        setDialogEvents();
        fillInputField();
    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Keeps no spare views of view types 0 and 1 for reuse, so rows are bound to newly created
        // views rather than recycled ones.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1,0);

        adapter = new InspectionAdapter(mContext, inspectionList);
        recyclerView.setAdapter(adapter);

        // With no active items for this type and shift, submit is disabled and greyed, so the
        // submit path never runs on an empty list.
        if(inspectionList.isEmpty() && inspectionList.size() == 0) {
            //disable button
            submitBtn.setEnabled(false);
            submitBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_gray));
        } else {
            submitBtn.setEnabled(true);
            submitBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
        }


    }

    /**
     * Any failure, such as no user in session, is logged and leaves the fields as they were. The
     * bus number comes from the local device record.
     */
    private void fillInputField() {
        try {
            User user = (User) sharedPreferenceUtil.readObject(getContext(), "USER_IN_SESSION");
            driverInput.setText(user.getFirstName() +" "+ user.getFirstLastName());
            busNumberInput.setText(deviceDAO.getBusNumber());
        }catch (Exception e){
            Log.e(TAG, "Error to fill inspection Form fields");
        }
    }

    private void setDialogEvents() {
        // Back does not dismiss this dialog itself. It hands the dialog and BUTTON_NEGATIVE to the
        // caller's listener.
        backButton.setOnClickListener(v -> onDialogButtonClickedListener.onClick(InspectionFormDialog.this, DialogInterface.BUTTON_NEGATIVE));

        submitBtn.setOnClickListener(view -> {
            isAllFieldsChecked = checkAllFields();
            // Both checks are evaluated before the &&. As a result, the mandatory-items alert can
            // appear even when a text field has already failed.
            boolean isAllRadioValidation = checkRadioGroups();

            if (isAllFieldsChecked && isAllRadioValidation) {
                for (int i = 0; i < inspectionList.size(); i++) {
                    InspectionFormItemsResult item = new InspectionFormItemsResult();
                    InspectionModel inspectionModel = inspectionList.get(i);

                    // A model with a null id still produces an entry, with no id, resolution or
                    // comments set.
                    if (inspectionModel.getId() != null){
                        item.setInspectionId(inspectionModel.getId());
                        item.setResolution(inspectionModel.getSelectedRadioButton());
                        // Comments are always a single space. Only the upload body carries them;
                        // the local save stores the resolution alone.
                        item.setComments(" ");//optional
                    }
                    addOrUpdateItem(list, item);

                }

                // If building fails (no session user, or an odometer that is not a long), the
                // submission stops here, before anything is stored or sent.
                Inspection inspection =null;
                try {
                    inspection = buildInspectionModel();


                } catch (Exception e) {
                    Log.e(TAG, "Error to build inspection Model");
                    return;
                }

                // The local save must come first. It sets the inspection's id, which the
                // controller later uses to mark the row as uploaded.
                saveInspection(inspection, list);


                // Now Send Inspection to API SERVER

                InspectionController controller = new InspectionController(mContext, new RedController.OnControllerResponseListener() {
                   // The result is ignored. Upload success or failure has no visible effect in
                   // this dialog.
                   @Override
                   public void onResponse(AppBean result) {

                   }
               }, inspection, list);

                try {
                    // The confirmation opens as soon as this call returns, without waiting for the
                    // upload listener. A JSON error is only logged.
                    controller.saveInspection();
                } catch (JSONException e) {
                    Log.e(TAG, "Error to parse Json inspection ");
                }


                // Open the inspection confirmation dialog
                T4SSDialog inspectionConfirmDialog = new InspectionConfirmDialog(mContext, (dialog, which) -> {

                    // Only BUTTON_NEGATIVE is handled, by dismissing the dialog passed in.
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                             dialog.dismiss();
                            break;
                    }
                }, dialogs);

                // Added to the shared stack before it is shown, so its own confirm or back press
                // dismisses it together with this form.
                dialogs.add(inspectionConfirmDialog);
                inspectionConfirmDialog.show();
            }
        });

        // On any touch, the field is filled with the session user's document id and any earlier
        // error is cleared. Returning false lets the touch continue to normal handling.
        documentIdInput.setOnTouchListener((view, motionEvent) -> {
            User user= null;
            try {
                user= (User) sharedPreferenceUtil.readObject(getContext(), "USER_IN_SESSION");
            } catch (Exception e) {
                Log.e(TAG, "Error to load shared preference");
            }
            if(user!=null){
                documentIdInput.setError(null);
                documentIdInput.setText(user.getDocumentId());
            }
            return false;
        });

        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the background hides the soft keyboard. Returning false leaves the touch
                // for other handlers.
                InputMethodManager imm= (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });


    }

    /**
     * Throws when no session user can be read, or when the odometer text cannot be parsed as a
     * long. For example, "12500" becomes 12500L, while "12.5" throws. The caller catches either
     * case and abandons the submit.
     */
    private Inspection buildInspectionModel() throws IOException, ClassNotFoundException {
        User user = (User) sharedPreferenceUtil.readObject(getContext(), "USER_IN_SESSION");
        Inspection inspection = new Inspection();
        inspection.setBusId(deviceDAO.getBusNumber());
        inspection.setDeviceId(GGUtil.getDeviceId(mContext));
        inspection.setUserId(user.getUserId());
        inspection.setIdRouteGroup(routeNumberInput.getText().toString());
        inspection.setOdometer(Long.parseLong(odometerInput.getText().toString()));
        inspection.setInspectionType(inspectionType);
        inspection.setShift(shift);

        // java.time is only available from API level 26, so older devices store an inspection with
        // a null date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime now = null;
            now = LocalDateTime.now();
            String formatedDate = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(now);
            inspection.setInspectionDate(formatedDate);
        }

        return inspection;
    }

    /**
     * Inserts the header first, copies the returned row id onto the inspection, then inserts one
     * form row per item under that id. Each item id must parse as a long.
     */
    private void saveInspection(Inspection inspection, LinkedList<InspectionFormItemsResult> inspectionFormList ) {

        if (inspection != null) {
            long inspectionId = inspectionDAO.insertInspection(inspection);
            inspection.setInspectionId(inspectionId);

            for (InspectionFormItemsResult inspectionFormItem : inspectionFormList) {
                InspectionForm inspectionForm = new InspectionForm();
                inspectionForm.setInspectionItemId(Long.parseLong(inspectionFormItem.getInspectionId()));
                inspectionForm.setResolution(inspectionFormItem.getResolution());
                inspectionFormDAO.insertInspectionForm(inspectionId, inspectionForm);
            }
        } else {
            Log.e(TAG, "Error to insert inspection information due null inspection");
        }

    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only that field shows an
     * error and takes focus. Bus number and odometer must pass StringUtil.isValidNumber, and the
     * others only need to be non-empty.
     */
    private boolean checkAllFields() {

        if (!validateInput(driverInput, "driver name")) return false;

        if (!validateInput(routeNumberInput, "route number")) return false;

        if (!validateNumeric(busNumberInput, "bus number")) return false;

        if (!validateNumeric(odometerInput, "odometer")) return false;

        if (!validateInput(documentIdInput, ID)) return false;


        // after all validation return true.
        return true;
    }

    /**
     * Only an empty string fails. Text made only of spaces counts as filled.
     */
    private boolean validateInput(EditText input, String fieldName) {
        if (!isEmptyInput(input.getText().toString(), input)) {
            input.setBackground(mContext.getDrawable(R.drawable.custom_input));
        } else {
            setError(input, fieldName);
            return false;
        }
        return true;
    }

    private boolean validateNumeric(EditText input, String fieldName) {
        if (isValidNumeric(input.getText().toString(), input)) {
            input.setBackground(mContext.getDrawable(R.drawable.custom_input));
        } else {
            setError(input, fieldName);
            return false;
        }
        return true;
    }

    /**
     * Marks the field with the error border, moves focus to it and shows, for example, "ID is
     * required" for the document id.
     */
    private void setError(EditText input, String fieldName) {
        input.setBackground(mContext.getDrawable(R.drawable.edittextborder));
        input.requestFocus();
        input.setError(fieldName + " " + FIELD_IS_REQUIRED);
    }

    private boolean itemExists(LinkedList<InspectionFormItemsResult> list, String inspectionId) {
        for (InspectionFormItemsResult inspectionItem : list) {
            // Uses == on the id strings, so a match requires both to be the same String object,
            // not merely equal text.
            if (inspectionItem.getInspectionId() == inspectionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * When a match exists, only the first matching entry's resolution is overwritten and its
     * comments are kept. Otherwise the new item is appended.
     */
    public void addOrUpdateItem(LinkedList<InspectionFormItemsResult> list, InspectionFormItemsResult newItem) {
        if (itemExists(list, newItem.getInspectionId())) {

            for (InspectionFormItemsResult item : list) {
                if (item.getInspectionId() == newItem.getInspectionId()) {
                    item.setResolution(newItem.getResolution());
                    break; // para salir ya que actualizamos el elemento.
                }
            }
        } else {
            list.add(newItem);
        }
    }

    /**
     * Each row gets its own horizontal RadioGroup with an OK button tagged "OK" and a NOT OK
     * button tagged "NOK". The query must return the inspection_item_id and description columns.
     */
    private List<InspectionModel> fillInspectionListFromCursor(Cursor cursor){
        List<InspectionModel> list= new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {

            do {
                String id = cursor.getString(cursor.getColumnIndex("inspection_item_id"));
                String desc = cursor.getString(cursor.getColumnIndex("description"));

                radioGroup = new RadioGroup(mContext);
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);

                RadioButton okRadioButton = new RadioButton(mContext);
                okRadioButton.setText("OK");
                okRadioButton.setTextColor(Color.BLACK);
                okRadioButton.setTypeface(Typeface.DEFAULT_BOLD);
                okRadioButton.setTag("OK");
                radioGroup.addView(okRadioButton);

                RadioButton notOkRadioButton = new RadioButton(mContext);
                notOkRadioButton.setTextColor(Color.BLACK);
                notOkRadioButton.setTypeface(Typeface.DEFAULT_BOLD);
                notOkRadioButton.setText("NOT OK");
                notOkRadioButton.setTag("NOK");
                radioGroup.addView(notOkRadioButton);

                list.add(new InspectionModel(id, desc, radioGroup));

            } while (cursor.moveToNext());
        }

        return list;
    }

    //check the car inspection radio button
    private boolean checkRadioGroups() {
        for (int i = 0; i <inspectionList.size() ; i++) {
            RadioGroup radioGroup= inspectionList.get(i).getStatus();
                     // -1 means no button in the group is checked. The first unanswered item shows
                     // one alert and ends the check.
                     if(radioGroup.getCheckedRadioButtonId() == -1) {
                         Sweetalert customDialog = new Sweetalert(mContext, 3);
                         customDialog.setTitleText("Invalid Input");
                         customDialog.setContentText("ALL THE INSPECTION ITEMS ARE MANDATORY");
                         customDialog.setCustomImage(R.drawable.mandatory_action);

                         customDialog.setCancelButton("Dismiss", sDialog -> {
                             sDialog.dismissWithAnimation();
                         });
                         customDialog.show();
                         return false;
                     }
        }

        return true;
    }


    /**
     * Empty means zero length. Whitespace is not trimmed before this test.
     */
    private boolean isEmptyInput(String text, EditText input) {
        return text.isEmpty();
    }

    /**
     * What counts as numeric is decided entirely by StringUtil.isValidNumber.
     */
    private boolean isValidNumeric(String text, EditText input) {
        return StringUtil.isValidNumber(text);
    }
}
