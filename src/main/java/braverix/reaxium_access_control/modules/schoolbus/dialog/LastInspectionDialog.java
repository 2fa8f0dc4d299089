/*
 * Full-screen, read-only view of the most recently saved inspection. onCreate loads it with its
 * details through InspectionDAO and fills two header lines whose field values are set in bold. It
 * then hands the same inspection to LastInspectionAdapter in a vertical RecyclerView. When no
 * inspection exists, the headers keep their layout text and the adapter still receives null. The
 * back button only reports BUTTON_NEGATIVE to the listener, which is left to close the dialog.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.inspection.adapter.LastInspectionAdapter;
import braverix.reaxium_access_control.modules.inspection.database.InspectionDAO;
import braverix.reaxium_access_control.modules.inspection.database.InspectionFormDAO;
import braverix.reaxium_access_control.modules.inspection.database.InspectionItemDAO;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;

public class LastInspectionDialog extends T4SSDialog {

    private Context mContext;
    private RecyclerView recyclerView;
    private LastInspectionAdapter adapter;
    private LinearLayout parentLayout;
    private LinearLayout backButton;
    private TextView inspectionFormTitle;
    private TextView inspectionDate;
    private TextView underTextTitle;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private InspectionDAO inspectionDAO;
    private InspectionFormDAO inspectionFormDAO;
    private InspectionItemDAO inspectionItemDAO;
    private Inspection lastInspection;

    public LastInspectionDialog(Context context, OnDialogButtonClickedListener onClickedListener) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.onDialogButtonClickedListener = onClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_inspection_form_dialog);

        // Supplies the value under the driver key shown in the first header; it is read from
        // preferences, not from the inspection.
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());

        backButton = (LinearLayout) findViewById(R.id.backButton);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        inspectionDate = (TextView) findViewById(R.id.inspectionDate);
        inspectionFormTitle = (TextView) findViewById(R.id.inspectionFormTitle);
        underTextTitle = (TextView) findViewById(R.id.underTitleTextInfo);

        this.inspectionItemDAO = InspectionItemDAO.getInstance(mContext);
        this.inspectionDAO = InspectionDAO.getInstance(mContext);
        this.inspectionFormDAO = InspectionFormDAO.getInstance(mContext);

        // Read once in onCreate, so the headers and the list reflect the inspection saved at that
        // moment.
        this.lastInspection = inspectionDAO.getLastSavedInspectionWithDetails();

        if (this.lastInspection != null) {
            inspectionDate.setText(this.lastInspection.getInspectionDate());

            // Underscores become hyphens one for one, so the text length, and with it the span
            // positions below, stay the same.
            String typeOfInspection = this.lastInspection.getInspectionType().replace("_", "-");
            String driver = sharedPreferenceUtil.getString("driver");
            String shift = this.lastInspection.getShift();
            // driver, shift, busId and routerId are all measured with length(), so each must be
            // non-null once an inspection exists.
            String driverInfo = "Driver: " + driver + " - " + typeOfInspection + " - " + shift;
            SpannableStringBuilder spannable = new SpannableStringBuilder(driverInfo);
            // Each bold span is placed at the field's own position in the assembled text.
            int startDriver = "Driver: ".length();
            // With a 5-character driver the bold run is 8..13; an 8-character type then runs
            // 16..24, and the shift starts at 27.
            int stopDriver = startDriver + driver.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), startDriver, stopDriver, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int startTypeOfInspection = stopDriver + " - ".length();
            int stopTypeOfInspection = startTypeOfInspection + typeOfInspection.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), startTypeOfInspection, stopTypeOfInspection, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int startShift = stopTypeOfInspection + " - ".length();
            int stopShift = startShift + shift.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), startShift, stopShift, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            inspectionFormTitle.setText(spannable);

            String busId = this.lastInspection.getBusId();
            String routerId = this.lastInspection.getIdRouteGroup();
            // Same rule: each bold span follows the field's own position in the assembled text.
            String odometer = String.valueOf(this.lastInspection.getOdometer());
            String busInfo = "BUS: " + busId + " - ROUTE: " + routerId + " - ODOMETER: " + odometer;
            SpannableStringBuilder busSpa = new SpannableStringBuilder(busInfo);
            // Example: bus "12" bolds 5..7. Route "3" then starts at 7+10=17 and ends at 18, and a
            // 5-digit odometer runs 31..36.
            int startBusId = "BUS: ".length();
            int stopBusId = startBusId + busId.length();
            busSpa.setSpan(new StyleSpan(Typeface.BOLD), startBusId, stopBusId, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int startRouterId = stopBusId + " - ROUTE: ".length();
            int stopRouterId = startRouterId + routerId.length();
            busSpa.setSpan(new StyleSpan(Typeface.BOLD), startRouterId, stopRouterId, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int startOdometer = stopRouterId + " - ODOMETER: ".length();
            int stopOdometer = startOdometer + odometer.length();
            busSpa.setSpan(new StyleSpan(Typeface.BOLD), startOdometer, stopOdometer, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            underTextTitle.setText(busSpa);


        }

        // Runs even with no inspection, so the list is always attached and the back button always
        // wired.
        setRecyclerView();
        setEventDialog();

    }

    private void setEventDialog() {
        this.backButton.setOnClickListener(v -> {
            // Reports only; the caller's listener dismisses the dialog, as the settings dialog's
            // listener does for BUTTON_NEGATIVE.
            onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        });
    }

    private void setRecyclerView() {

        // Declares that adapter changes do not change the RecyclerView's own size, so item updates
        // do not trigger a relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A pool size of 0 for view types 0 and 1 stops holders of those types from being reused;
        // each one scrolled into view is created anew by the adapter.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
        // The adapter builds its rows from the same inspection object shown in the headers, which
        // may be null.
        adapter = new LastInspectionAdapter(mContext, this.lastInspection);
        recyclerView.setAdapter(adapter);
    }
}
