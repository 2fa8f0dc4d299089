package braverix.reaxium_access_control.modules.urovoscanners.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.device.ScanManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTestActivityTest {

    @After
    public void tearDown() {
        new ScanManager().closeScanner();
    }

    /**
     * The barcode tester: while the screen is in front, codes the scanner decodes are shown (the scanner lets a
     * code through once the screen's first seconds have passed); once it leaves, the scanner is closed and a code is
     * no longer read.
     */
    @Test
    public void decodedBarcodesAreShownWhileTheScreenIsInFront() throws Exception {
        Host.prepareDevice();
        ActivityController<BarcodeTestActivity> controller = Robolectric.buildActivity(BarcodeTestActivity.class).setup();
        TextView content = controller.get().findViewById(R.id.barcodeContentText);

        Host.waitFor(() -> ScanManager.putCode(controller.get(), "STU2001") && "STU2001".equals(content.getText().toString()), 10);

        controller.pause();
        assertFalse(ScanManager.putCode(controller.get(), "STU2002"));
        assertEquals("STU2001", content.getText().toString());
    }
}
