/*
 * Feeds a synthetic camera frame with a QR code to the voting camera screen and waits until the
 * decoded text appears there. The frame is one byte per pixel, 320 wide and 240 high, all white
 * (255), with a 240 by 240 QR matrix drawn in black (0). tearDown closes the activity and removes
 * enrolled voting users.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.voting.VotingDevice;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;

@RunWith(RobolectricTestRunner.class)
public class VotingCameraFragmentTest {

    private ActivityController<VotingActivity> controller;

    @After
    public void tearDown() {
        VotingDevice.close(controller);
    }

    /** The camera sees a QR code; the analyzer hands the frame to the barcode scanner and shows the code's text. */
    @Test
    public void readAQrCodeWithTheCamera() throws Exception {
        controller = VotingDevice.home();
        VotingCameraFragment camera = VotingDevice.tap(controller.get(), R.id.start_barcode_reader);

        // QRCodeWriter scales the code to fill 240 by 240 pixels, so it fits the frame's full
        // height.
        BitMatrix code = new QRCodeWriter().encode("VOTER V-1002", BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[320 * 240];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // The row stride is 320, and the offset 40 = (320 - 240) / 2 centres the code
                // horizontally; for example, code pixel (0,0) lands at index 40 and (0,1) at index
                // 360.
                if (code.get(x, y)) frame[y * 320 + 40 + x] = 0;
            }
        }
        // The frame goes to the camera provider the fragment binds to; its analyzer passes it to
        // the barcode scanner.
        ProcessCameraProvider.putFrame(320, 240, frame);
        // This wait on the displayed text is the test's only check.
        Host.waitFor(() -> "VOTER V-1002".equals(camera.codeBarContent.getText().toString()), 10);
    }
}
