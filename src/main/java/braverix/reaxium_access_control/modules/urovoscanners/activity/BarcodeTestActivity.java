/*
 * Shows the most recent barcode read by the Urovo scanner on screen. The scanner is built once in
 * onCreate with a listener. On each resume it is opened in continuous mode and hooked to decode
 * broadcasts, and on each pause it is shut down with its receiver released, so scanning is live
 * only while this screen is in front.
 */
package braverix.reaxium_access_control.modules.urovoscanners.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.urovoscanners.controller.UrovoBarcodeScanner;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

public class BarcodeTestActivity extends AppCompatActivity {

    private TextView barcodeTextContent;
    private UrovoBarcodeScanner barcodeScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_test_activity);

        barcodeTextContent = findViewById(R.id.barcodeContentText);

        // Only two event codes are handled; SCANNER_IS_OPEN and the reset code fall through the
        // switch and are ignored, so a successful open shows nothing.
        barcodeScanner = new UrovoBarcodeScanner(this, (eventCode, data) -> {
            switch (eventCode) {
                case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON:
                    GGUtil.showAShortToast(this, "The scanner failed opening");
                    break;

                case ScannerEvents.NEW_DATA_SCANNED:
                    barcodeTextContent.setText(data);
                    break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeScanner.initializeForContinuousReading();
        barcodeScanner.registerForScanEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScanner.stopScanner();
    }
}
