/*
 * Shows a full-screen inspection checklist for the driver, bus, route, type and shift stored in
 * shared preferences, and submits the answers. onCreate loads the active items for that type,
 * shift and session business from an asset SQL query. It turns each row into an InspectionModel
 * with its own OK / NOT OK / N/A radio group and hands the list to the adapter. On submit, every
 * item must be answered and the document field filled by touching it. The answers are then
 * collected in the list field, a new Inspection is stored locally with one form row per answer,
 * and InspectionController is given the same inspection and list. A network observer keeps the
 * connection icon current while the dialog is started.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marsad.stylishdialogs.StylishAlertDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.inspection.adapter.InspectionAdapter;
import braverix.reaxium_access_control.modules.inspection.controller.InspectionController;
import braverix.reaxium_access_control.modules.inspection.database.InspectionDAO;
import braverix.reaxium_access_control.modules.inspection.database.InspectionFormDAO;
import braverix.reaxium_access_control.modules.inspection.database.InspectionItemDAO;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;
import braverix.reaxium_access_control.modules.inspection.model.InspectionForm;
import braverix.reaxium_access_control.modules.inspection.model.InspectionModel;
import braverix.reaxium_access_control.modules.schoolbus.dialog.CustomLifeCycleOwner;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Most fields are assigned in onCreate, so the DAOs, inspectionList, list and the views are only
 * usable after onCreate has run.
 */
public class InspectionFormDialog extends T4SSDialog {
  private String inspectionType;
  private String shift;
  private ImageView iconConnection;
  private TextView connectionStatus;
  private CustomLifeCycleOwner customLifeCycleOwner;
  private ConnectionLiveData connectionLiveData;
  private Observer<ConnectionModel> connectionObserver;
  private Context mContext;
  private SharedPreferenceUtil sharedPreferenceUtil;
  private InspectionFormItemsResult itemsResult;
  private EditText documentIdInput;
  private Button submitBtn;
  private RecyclerView recyclerView;
  private InspectionAdapter adapter;
  private LinearLayout parentLayout;
  private TextView inspectionFormTitle;
  private TextView underTextTitle;
  private LinearLayout backButton;
  private RadioGroup radioGroup;
  private DeviceDAO deviceDAO;
  private InspectionDAO inspectionDAO;
  private InspectionItemDAO inspectionItemDAO;
  private InspectionFormDAO inspectionFormDAO;
  private List<InspectionModel> inspectionList;
  /**
   * Collected item results for submission; it is created once in onCreate, so it carries over
   * between submit taps on the same dialog.
   */
  private LinkedList<InspectionFormItemsResult> list;
  private OnDialogButtonClickedListener onDialogButtonClickedListener;
  /**
   * Dialogs supplied by the caller; all of them are dismissed when the driver confirms the
   * thank-you message after a submission.
   */
  List<Dialog> dialogs;
  public static final String ID = "ID";

  public InspectionFormDialog(
      Context context, OnDialogButtonClickedListener onDialogButtonClickedListener, List<Dialog> dialogs) {
    super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
    this.mContext = context;
    this.onDialogButtonClickedListener = onDialogButtonClickedListener;
    this.dialogs = dialogs;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inspection_form_dialog);
    this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());
    this.deviceDAO = DeviceDAO.getInstance(mContext);
    this.inspectionItemDAO = InspectionItemDAO.getInstance(mContext);
    this.inspectionDAO = InspectionDAO.getInstance(mContext);
    this.inspectionFormDAO = InspectionFormDAO.getInstance(mContext);
    this.backButton = this.findViewById(R.id.backButton);
    this.documentIdInput = this.findViewById(R.id.driverDocumentId);
    // With TYPE_NULL the field takes no typed input; its only content comes from the touch
    // listener set in setDialogEvents.
    this.documentIdInput.setInputType(InputType.TYPE_NULL);
    this.submitBtn = this.findViewById(R.id.submitBtn);
    this.recyclerView = this.findViewById(R.id.recycler_view);
    this.parentLayout = this.findViewById(R.id.parent_layout);
    inspectionFormTitle = this.findViewById(R.id.inspectionFormTitle);
    underTextTitle = this.findViewById(R.id.underTitleTextInfo);
    String sql = GGUtil.getFileContentFromAssetFolder(mContext, "getAllActiveInspectionItemsForm.sql");
    inspectionType = sharedPreferenceUtil.getString("selectedTypeButton");
    shift = sharedPreferenceUtil.getString("selectedShiftButton");

    // Replacing "_" with "-" keeps the length unchanged, which the span indices below rely on.
    String replaceType = inspectionType.replace("_", "-");
    String name = sharedPreferenceUtil.getString("driver");
    String text = "Driver: "+name+" - "+replaceType+" - "+shift;

    // Create a SpannableStringBuilder
    SpannableStringBuilder builder = new SpannableStringBuilder(text);

    // Apply bold style to the desired substring
    int startIndexName = "Driver: ".length();
    // For name "ABC", type "PRE-TRIP" and shift "AM", the text is "Driver: ABC - PRE-TRIP - AM".
    // The spans are then 8–11 for the name, 14–22 for the type and 25–27 for the shift, each start
    // skipping the fixed separator before it.
    int endIndexName = startIndexName + name.length();
    builder.setSpan(new StyleSpan(Typeface.BOLD), startIndexName, endIndexName, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    int startIndexType = endIndexName + " - ".length();
    int endIndexType = startIndexType + replaceType.length();
    builder.setSpan(new StyleSpan(Typeface.BOLD), startIndexType, endIndexType, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    int startIndexShift = endIndexType + " - ".length();
    int endIndexShift = startIndexShift + shift.length();
    builder.setSpan(new StyleSpan(Typeface.BOLD), startIndexShift, endIndexShift, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    inspectionFormTitle.setText(builder);

    String bus = sharedPreferenceUtil.getString("selectedBusValue");
    String route = sharedPreferenceUtil.getString("selectedRouteValue");
    String odometer= sharedPreferenceUtil.getString("odometer");

    String textTitle = "BUS: "+bus+" - ROUTE: "+route+" - ODOMETER: "+odometer;

    // Create a SpannableStringBuilder
    SpannableStringBuilder builderBus = new SpannableStringBuilder(textTitle);

    // For bus "12", route "R1" and odometer "1500", the bold spans are 5–7, 17–19 and 32–36. The
    // separators " - ROUTE: " and " - ODOMETER: " are 10 and 13 characters long.
    int startIndexBus = "BUS: ".length();
    int endIndexBus = startIndexBus + bus.length();
    builderBus.setSpan(new StyleSpan(Typeface.BOLD), startIndexBus, endIndexBus, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    int startIndexRoute = endIndexBus + " - ROUTE: ".length();
    int endIndexRoute = startIndexRoute + route.length();
    builderBus.setSpan(new StyleSpan(Typeface.BOLD), startIndexRoute, endIndexRoute, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    int startIndexOdometer = endIndexRoute + " - ODOMETER: ".length();
    int endIndexOdometer = startIndexOdometer + odometer.length();
    builderBus.setSpan(new StyleSpan(Typeface.BOLD), startIndexOdometer, endIndexOdometer, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    underTextTitle.setText(builderBus);

    // Concatenating with "" turns the business id into the String the query arguments array needs.
    String businessId = "" + SessionService.getBusinessIdInSession(getContext());
    String[] strings = new String[]{inspectionType, shift, businessId};
    // The arguments are passed in the order type, shift, business id, and the asset query receives
    // them in that order.
    Cursor cursor = inspectionItemDAO.executeSimpleQuery(sql, strings);
    // The cursor is read completely into the list before it is closed, so the models no longer
    // depend on it.
    inspectionList = fillInspectionListFromCursor(cursor);
    if (cursor != null) {
      cursor.close();
    }
    list = new LinkedList<>();

    // Get component reference
    this.iconConnection = this.findViewById(R.id.connectionIcon);
    this.connectionStatus = this.findViewById(R.id.connectionStatus);

    customLifeCycleOwner = new CustomLifeCycleOwner();
    connectionLiveData = new ConnectionLiveData(getContext());
    // The observer is bound to a separate CustomLifeCycleOwner, so onStop removes it and onStart
    // adds it again.
    connectionLiveData.observe(customLifeCycleOwner, connectionObserver = new Observer<ConnectionModel>() {
      @Override
      public void onChanged(ConnectionModel connectionModel) {
        // When connected, only Wi-Fi and mobile types update the icon; any other type leaves the
        // icon and status as they were.
        if (connectionModel.isConnected()) {
          switch (connectionModel.getType()) {
            case NetworkUtil.TYPE_WIFI:
              GGUtil.updateIcon(
                connectionModel.getSignalStrength(),
                ConnectivityManager.TYPE_WIFI,
                getContext(),
                iconConnection,
                connectionStatus
              );
              break;
            case NetworkUtil.TYPE_MOBILE:
              GGUtil.updateIcon(
                connectionModel.getSignalStrength(),
                NetworkUtil.TYPE_MOBILE,
                getContext(),
                iconConnection,
                connectionStatus
              );
              break;
          }
        } else {
          // When offline, a Wi-Fi-off icon and the offline text in red are shown, whatever the
          // last connected type was.
          iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
          connectionStatus.setText(getContext().getString(R.string.offline));
          connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
        }
      }
    });

    setRecyclerView();
    setDialogEvents();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // LiveData ignores a repeated observe with the same observer and owner, so the first onStart
    // after onCreate adds no second registration.
    connectionLiveData.observe(customLifeCycleOwner, connectionObserver);
  }

  @Override
  protected void onStop() {
    // Removing the observer before stopping means no connection updates reach the views while the
    // dialog is stopped.
    connectionLiveData.removeObserver(connectionObserver);
    super.onStop();
  }

  private void setRecyclerView() {
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
    // The pool keeps no spare holders for view types 0 and 1, so holders of those types are never
    // taken from the pool for reuse.
    this.recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    this.recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
    this.adapter = new InspectionAdapter(this.mContext, inspectionList);

    this.recyclerView.setAdapter(adapter);

    // With no active items for this type and shift, submitting is blocked by disabling the button
    // and greying it out.
    if (inspectionList.size() == 0) {
      this.submitBtn.setEnabled(false);
      this.submitBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_gray));
    } else {
      this.submitBtn.setEnabled(true);
      this.submitBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
    }
  }

  private void setDialogEvents() {
    this.backButton.setOnClickListener(v -> {
      // The back button only reports BUTTON_NEGATIVE to the listener; closing the dialog is left
      // to that listener.
      onDialogButtonClickedListener.onClick(this, BUTTON_NEGATIVE);
    });

    this.submitBtn.setOnClickListener(view -> {
      String documentId = this.documentIdInput .getText().toString().trim();
      // checkRadioGroups runs before the document id is looked at, so an unanswered item shows its
      // own warning even when the id is empty.
      boolean checkRadioButtons = checkRadioGroups();
      Inspection inspection = null;

      // Saving needs both conditions; with either one failing, nothing is stored or handed to the
      // controller.
      if (checkRadioButtons && !documentId.isEmpty()) {
        for (int i = 0; i < inspectionList.size(); i++) {
          // Each row gets a fresh result object, so addOrUpdateItem never receives the same
          // instance twice.
          itemsResult = new InspectionFormItemsResult();

          InspectionModel row = inspectionList.get(i);
          if (row.getId() != null) {
            itemsResult.setInspectionItemId(row.getId());
            itemsResult.setResolution(row.getSelectedRadioButton());
            itemsResult.setComments(row.getComments());
          }
          addOrUpdateItem(list, itemsResult);
        }

        // Any failure stops the submission here, before anything is saved or sent.
        try {
          // An odometer preference such as "12a" makes Long.parseLong throw, and so does the
          // absence of a session user. Either case ends in this catch and returns.
          inspection = buildInspectionModel();
        } catch (Exception e) {
          Log.e(TAG, "Error to build inspection Model");
          return;
        }

        // The local save happens before the controller is created, so the rows are stored even if
        // the controller step later fails.
        saveInspection(inspection, list);

        InspectionController inspectionController = new InspectionController(
          mContext,
          new RedController.OnControllerResponseListener() {
            @Override
            public void onResponse(AppBean appBean) {
            }
          },
          inspection,
          list
        );

        try {
          // A JSON failure is only logged; the confirmation dialog below is still shown.
          inspectionController.saveInspection();
        } catch (JSONException e) {
          Log.e(TAG, "Error to parse Json inspection ");
        }

        String inspectionName = inspectionType.replace("_", "-");

        StylishAlertDialog alertDialog = new StylishAlertDialog(mContext, 2);
        alertDialog.setTitle("Confirmation");
        alertDialog.setContentText("<h1 style=\"50px; color: #FF000000;\" ><b>Thank you for submitting your "+inspectionName+", "+shift+" Inspection.</b></h1>");
        alertDialog.setConfirmButton("OK", new StylishAlertDialog.OnStylishClickListener() {
          @Override
          public void onClick(StylishAlertDialog alertDiag) {
            alertDiag.dismissWithAnimation();

            // Dismisses every dialog in the caller's list once the driver taps OK on the
            // confirmation.
            for (Dialog dialog : dialogs) {
              dialog.dismiss();
            }
          }
        });
        alertDialog.showCancelButton(false);
        alertDialog.show();
      }

      // Reached when every item is answered but the document field was never touched. If items are
      // also unanswered, only the mandatory-items warning appears.
      if (TextUtils.isEmpty(documentId) && checkRadioButtons) {
        String message = "<h1 style=\"font-size: 50sp; color: #000000;\"><b>Please click to sign this form before submitting.</b></h1>";
        StylishAlertDialog signatureWarningDialog = new StylishAlertDialog(mContext, 3);
        signatureWarningDialog.setTitle("Submission Warning");
        signatureWarningDialog.setContentText(message);
        signatureWarningDialog.setConfirmButton("OK", alertDiag -> {
          alertDiag.dismissWithAnimation();
        });
        signatureWarningDialog.showCancelButton(false);
        signatureWarningDialog.show();
      }
    });

    this.documentIdInput.setOnTouchListener((view, motionEvent) -> {
      // Touching the field acts as signing: it writes the session user's document id. Without a
      // session user the field stays as it was.
      User sessionUser = SessionService.getUserInSession(this.mContext);
      if (sessionUser != null) {
        this.documentIdInput.setError(null);
        this.documentIdInput.setText(sessionUser.getDocumentId());
      }
      // Returning false lets the touch continue to the view's normal handling.
      return false;
    });

    parentLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Touching anywhere on the background hides the soft keyboard; returning false keeps the
        // touch flowing to other handlers.
        InputMethodManager imm = (InputMethodManager) InspectionFormDialog.this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
      }
    });
  }

  /**
   * All values are read from preferences and the session at submit time, not from the values shown
   * in the titles during onCreate.
   */
  private Inspection buildInspectionModel() throws IOException, ClassNotFoundException {
    User user = SessionService.getUserInSession(mContext);
    Inspection newInspection = new Inspection();
    newInspection.setBusId(sharedPreferenceUtil.getString("selectedBusValue"));
    newInspection.setDeviceId(GGUtil.getDeviceId(this.mContext));
    newInspection.setUserId(user.getUserId());
    newInspection.setIdRouteGroup(sharedPreferenceUtil.getString("selectedRouteValue"));
    newInspection.setOdometer(Long.parseLong(sharedPreferenceUtil.getString("odometer")));
    newInspection.setInspectionType(inspectionType);
    newInspection.setShift(shift);
    // The date is only set on Android O and later; on older versions setInspectionDate is not
    // called.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      newInspection.setInspectionDate(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        .format(LocalDateTime.now()));
    }
    return newInspection;
  }

  /**
   * A null inspection writes nothing, neither the header nor any form rows.
   */
  private void saveInspection(Inspection inspection, LinkedList<InspectionFormItemsResult> list) {
    if (inspection != null) {
      Inspection saved = this.inspectionDAO.insertInspection(inspection);

      for (InspectionFormItemsResult item : list) {
        InspectionForm inspectionForm = new InspectionForm();
        // Each form row uses the id from the object returned by insertInspection, so the header
        // must be inserted before any form row.
        inspectionForm.setInspectionId(saved.getInspectionId());
        inspectionForm.setInspectionItemId(item.getInspectionItemIdLong());
        inspectionForm.setResolution(item.getResolution());
        inspectionForm.setComments(item.getComments());
        this.inspectionFormDAO.insertInspectionForm(inspectionForm);
      }
    } else {
      Log.e(TAG, "Error to insert inspection information due null inspection");
    }
  }

  private boolean itemExists(LinkedList<InspectionFormItemsResult> list, String inspectionItemId) {
    for (InspectionFormItemsResult item : list) {
      if (item.getInspectionItemId() == inspectionItemId) {
        return true;
      }
    }
    return false;
  }

  /**
   * When itemExists reports a match, only that entry's resolution is replaced, and its comments
   * keep their earlier value. Otherwise newItem is appended to the end.
   */
  public void addOrUpdateItem(LinkedList<InspectionFormItemsResult> list, InspectionFormItemsResult newItem) {
    if (itemExists(list, newItem.getInspectionItemId())) {
      for (InspectionFormItemsResult item : list) {
        if (item.getInspectionItemId() == newItem.getInspectionItemId()) {
          item.setResolution(newItem.getResolution());
          break;
        }
      }
    } else {
      list.add(newItem);
    }
  }

  private List<InspectionModel> fillInspectionListFromCursor(Cursor cursor) {
    List<InspectionModel> inspectionList = new ArrayList<>();
    // An empty or null cursor yields an empty list, which setRecyclerView turns into a disabled
    // submit button.
    if (cursor != null && cursor.moveToFirst()) {
      do {
        String inspectionItemId = cursor.getString(cursor.getColumnIndex("inspection_item_id"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        // Each row gets its own RadioGroup, so answers stay per item; the radioGroup field ends up
        // pointing at the last row's group.
        radioGroup = new RadioGroup(mContext);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        RadioButton radioButton1 = new RadioButton(mContext);
        radioButton1.setText("OK");
        radioButton1.setTextColor(Color.BLACK);
        radioButton1.setTypeface(Typeface.DEFAULT_BOLD);
        // Each button's tag is a short code (OK, NOK, NA) and differs from its label in the second
        // case, where the label is "NOT OK".
        radioButton1.setTag("OK");
        radioGroup.addView(radioButton1);

        RadioButton radioButton2 = new RadioButton(mContext);
        radioButton2.setTextColor(Color.BLACK);
        radioButton2.setTypeface(Typeface.DEFAULT_BOLD);
        radioButton2.setText("NOT OK");
        radioButton2.setTag("NOK");
        radioGroup.addView(radioButton2);

        RadioButton radioButton3 = new RadioButton(mContext);
        radioButton3.setTextColor(Color.BLACK);
        radioButton3.setTypeface(Typeface.DEFAULT_BOLD);
        radioButton3.setText("N/A");
        radioButton3.setTag("NA");
        radioGroup.addView(radioButton3);

        InspectionModel inspectionModel = new InspectionModel(inspectionItemId, description, radioGroup);
        inspectionList.add(inspectionModel);
      } while (cursor.moveToNext());
    }
    return inspectionList;
  }

  /**
   * Returns false at the first unanswered item and shows a single warning for it. An empty list
   * passes.
   */
  private boolean checkRadioGroups() {
    if (this.recyclerView == null) {
      Log.e(TAG, "RecyclerView is null");
      return false;
    }

    for (int i = 0; i < this.inspectionList.size(); i++) {
      // RadioGroup reports -1 when none of its buttons is checked.
      if (this.inspectionList.get(i).getStatus() .getCheckedRadioButtonId() == -1) {
        StylishAlertDialog alertDialog = new StylishAlertDialog(mContext, 3);
        alertDialog.setTitle("Submission Warning");
        alertDialog.setContentText("<h1 style=\"font-size: 50sp; color: #000000;\"><b>ALL THE INSPECTION ITEMS ARE MANDATORY</b></h1>");
        alertDialog.setCancelButton("Dismiss", alertDiag -> {
          alertDialog.dismissWithAnimation();
        });
        alertDialog.setCancelable(true);
        alertDialog.hideConfirmButton();
        alertDialog.show();

        return false;
      }
    }
    return true;
  }
}
