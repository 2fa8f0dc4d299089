/*
 * Drives a test screen for the barcode scanner. The fragment opens the scanner through a
 * BarcodeController on resume and closes it on pause. A Handler receives the controller's status
 * codes and uses them to update a text view, play success or failure tones, and enable or disable
 * the scan button. Clicking the button asks the controller for a scan. The inError flag, shared by
 * the handler and enableControl, keeps the button disabled after an open failure until a
 * successful open, ready signal or read clears it.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import braverix.reaxium_access_control.modules.aratekscanners.barcode.controller.BarcodeController;

/**
 * test screen for the barcode scanner
 */

public class BarcodeScannerFragment extends BaseMainFragment {
    /**
     * Built in setViews together with the handler, so it must exist before onResume calls
     * openBarcodeScanner or the click listener calls scanBarcode.
     */
    private BarcodeController barcodeController;

    /**
     * Static, so all instances of this fragment share one field; each setViews call replaces it
     * with a handler bound to the current instance.
     */
    private static Handler barcodeHandler;
    private RelativeLayout barcodeScanButton;
    private TextView barcodeContent;

    /**
     * Set on an open error and cleared by a successful open, a ready signal or a read; while it is
     * true, enableControl leaves the scan button disabled.
     */
    private boolean inError = false;


    @Override
    public String getMyTag() {
        return BarcodeScannerFragment.class.getSimpleName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.barcode_tester_title;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.barcode_tester_fragment;
    }

    @Override
    public Boolean onBackPressed() {
        return true;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setViews(View view) {
        ( (AdminActivity) requireActivity() ).showBackButton();
        barcodeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast to String for every code, so any payload that is not a String or
                // null would throw here; tmp is only displayed in the error and read cases.
                String tmp = (String) msg.obj;
                // message codes sent by the BarcodeController
                switch (msg.what) {
                    case BarcodeController.BARCODE_SCANNER_OPEN:
                        GGUtil.showAShortToast(getActivity(), "Barcode scanner is open");
                        showBarcodeContent("Barcode scanner is open");
                        // The flag is cleared before enableControl because enableControl refuses
                        // while it is set; swapping the two lines would leave the button disabled
                        // after a recovery.
                        inError = false;

                        enableControl();
                        break;
                    case BarcodeController.ERROR_OPENING_THE_SCANNER:
                    case BarcodeController.EXCEPTION_OPENING_THE_SCANNER:
                        FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                        GGUtil.showAShortToast(getActivity(), "Error Opening the Scanner: " + tmp);
                        showBarcodeContent("Error Opening the Scanner:  " + tmp);
                        inError = true;
                        break;
                    case BarcodeController.ERROR_READING_A_BARCODE:
                        FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                        // inError is left unchanged here, so after a read error the button
                        // re-enables only if the scanner did not fail to open.
                        enableControl();
                        showBarcodeContent("Reading Error " + tmp);
                        break;
                    case BarcodeController.ERROR_CLOSING_THE_SCANNER:
                    case BarcodeController.EXCEPTION_CLOSING_THE_SCANNER:
                        GGUtil.showAShortToast(getActivity(), "Error: Closing the barcode " + tmp);
                        break;
                    case BarcodeController.READY_TO_READ:
                        // enableControl runs before inError is reset. If an open error is still
                        // flagged, the button stays disabled on this message, and only the next
                        // enabling message turns it on.
                        enableControl();
                        inError = false;
                        break;
                    case BarcodeController.BARCODE_READ:
                        SuccessfulAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                        inError = false;
                        showBarcodeContent(tmp);
                        break;
                    case BarcodeController.READING_A_BARCODE:
                        showBarcodeContent("Barcode scanner is reading");
                        // Disabling during a read blocks further scanBarcode calls from the button
                        // until READY_TO_READ or a read error re-enables it.
                        disableControl();
                        break;
                }
            }
        };
        barcodeController = new BarcodeController(getActivity(), barcodeHandler);
        barcodeScanButton = view.findViewById(R.id.barcodeScanButton);
        barcodeContent = view.findViewById(R.id.barcodeContentText);
        // The button starts disabled and waits for the open or ready message from the controller.
        disableControl();
    }

    @Override
    protected void setViewsEvents() {
        barcodeScanButton.setOnClickListener(v -> barcodeController.scanBarcode());
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeController.openBarcodeScanner();
    }

    @Override
    public void onPause() {
        // Closing here pairs with the open in onResume, so the scanner is held only between resume
        // and pause; a close failure only shows a toast.
        barcodeController.closeBarcodeScanner();
        super.onPause();
    }

    private void disableControl() {
        barcodeScanButton.setEnabled(false);
    }

    private void enableControl() {
        if (!inError) {
            barcodeScanButton.setEnabled(true);
        }
    }

    private void showBarcodeContent(String data) {
        barcodeContent.setText(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
