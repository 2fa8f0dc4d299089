/*
 * Scans QR codes from the back camera using CameraX and ML Kit. initValues requests the camera
 * provider and builds a scanner limited to QR codes. When the provider is ready, bindImageAnalysis
 * binds a preview and a frame analyzer to the activity's lifecycle. Each frame goes to the
 * scanner; a successful read plays a tone and shows the first code's raw value, and the frame is
 * closed once the task completes. Pinch gestures fed to onTouchEvent scale the zoom, and onDestroy
 * closes the scanner.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class VotingCameraFragment extends VotingBaseFragment {

    /**
     * Created in initValues and closed in onDestroy.
     */
    private BarcodeScanner scanner;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * The latest frame wrapped for ML Kit, replaced on every analysed frame.
     */
    public InputImage currentImage;

    @BindView(R.id.previewView)
    public PreviewView previewView;

    /**
     * Set in bindImageAnalysis and stays null until the provider future completes.
     */
    public Camera camera;

    public CameraControl cameraControl;
    public CameraInfo cameraInfo;

    /**
     * Null until bindImageAnalysis has run, which is why onTouchEvent checks it first.
     */
    public ScaleGestureDetector scaleGestureDetector;

    @BindView(R.id.barcodeContent)
    public TextView codeBarContent;

    public ImageCapture imageCapture;

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public String getMyTag() {
        return VotingCameraFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.voting_camera_fragment;
    }

    @Override
    protected void initValues() {

        super.initValues();

        // getInstance returns a future; the listener runs on the main executor once it completes,
        // so binding happens later instead of blocking here.
        cameraProviderFuture = ProcessCameraProvider.getInstance(getLifecycleActivity());

        cameraProviderFuture.addListener(() -> {
            try {

                bindImageAnalysis(cameraProviderFuture.get());

            } catch (ExecutionException | InterruptedException e) {

                // If the provider cannot be obtained, only the stack trace is printed: no camera
                // is bound and the zoom detector is never created.
                e.printStackTrace();
            }

        }, ContextCompat.getMainExecutor(getLifecycleActivity()));

        BarcodeScannerOptions barcodeOptions =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                        .build();

        // The provider listener is posted to the main executor, so it runs after initValues
        // returns, by which point scanner is already assigned.
        scanner = BarcodeScanning.getClient(barcodeOptions);
    }

    private void bindImageAnalysis(@NonNull ProcessCameraProvider cameraProvider) {

        // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so the
        // analyzer sees the newest frame instead of a backlog.
        ImageAnalysis mImageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        // The analyzer and the task listeners run on the main executor, so they can update views
        // directly.
        mImageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getLifecycleActivity()), imageProxy -> {

            Image mediaImage = imageProxy.getImage();

            // A frame without an underlying Image is only logged.
            if (mediaImage != null) {


                currentImage = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

                scanner.process(currentImage)
                        .addOnSuccessListener(barcodes -> {

                            // Task completed successfully
                            if (!barcodes.isEmpty()) {

                                // lectura correcta
                                if (barcodes.get(0).getRawValue() != null) {

                                    // Only the first code in the list is used: with two QR codes
                                    // in view, barcodes.get(0) is shown and logged and the other
                                    // is ignored.
                                    SuccessfulAccessPlayerSingleton.getInstance(getLifecycleActivity())
                                            .initRingTone();

                                    codeBarContent.setText(barcodes.get(0).getRawValue());

                                    Log.i(GGGlobalValues.TRACE_ID, barcodes.get(0).getRawValue());
                                } else {

                                    Log.i(GGGlobalValues.TRACE_ID, "Barcode Sin contenido");
                                }
                            }

                        })
                        .addOnFailureListener(e -> {
                            Log.i(GGGlobalValues.TRACE_ID, e.getMessage());
                            // A failed scan is logged with its message and stack trace, and the
                            // label keeps its previous text.
                            Log.e(GGGlobalValues.TRACE_ID, "", e);
                        })
                        .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Barcode>> task) {

                                // onComplete runs after both success and failure, so every frame
                                // that reached the scanner is closed, which lets CameraX deliver
                                // the next one.
                                imageProxy.close();
                            }
                        });

            } else
                Log.i(GGGlobalValues.TRACE_ID, "image is null");
        });

        // Create a new preview object and bind it to the surface of the **PreviewView**
        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        // The preview draws into the surface of the bound PreviewView.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Bind the **preview** and **imageAnalysis** to the lifecycle of the CameraX
        cameraProvider.unbindAll();

        // The preceding unbindAll clears earlier use cases before the analyzer and preview are
        // bound to the activity lifecycle with the back lens.
        camera = cameraProvider.bindToLifecycle(requireActivity(), cameraSelector, mImageAnalysis, preview);
        cameraControl = camera.getCameraControl();

        cameraInfo = camera.getCameraInfo();

        // Zoom is set up last because its listener reads cameraInfo and cameraControl, which are
        // assigned just above.
        pinchToZoom();
    }

    private void pinchToZoom() {

        ScaleGestureDetector.SimpleOnScaleGestureListener listener = new
                ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Multiplies the current zoom ratio by the gesture's scale factor: ratio
                        // 2.0 with a factor of 1.1 requests 2.2. If the zoom state has no value
                        // yet, the caught NullPointerException leaves the ratio at 0, so 0 times
                        // the factor is requested.
                        LiveData<ZoomState> zoomState = cameraInfo.getZoomState();

                        float currentZoomRatio = 0f;

                        try {

                            currentZoomRatio = zoomState.getValue().getZoomRatio();

                        } catch (NullPointerException ignored) {
                        }

                        float delta = detector.getScaleFactor();
                        cameraControl.setZoomRatio(currentZoomRatio * delta);
                        return true;
                    }
                };

        scaleGestureDetector = new ScaleGestureDetector(getLifecycleActivity(), listener);
    }

    @Override
    public Boolean onBackPressed() {

        final Bundle bundle = new Bundle();

        // The session user goes back under the same key that VotingBaseFragment.initValues reads.
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());

        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingHomeFragment(), bundle);

        // Returning true marks the back press as handled.
        return true;
    }

    @OnClick(R.id.goBack)
    public void goBack() {

        onBackPressed();
    }

    @OnClick(R.id.clear)
    public void clear() {

        // Only the label is cleared; frame analysis keeps running.
        codeBarContent.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // scanner is null if initValues never ran.
        if (scanner != null) {
            scanner.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returns false until the zoom detector exists; after that, the detector's result says
        // whether the event was consumed.
        return scaleGestureDetector != null && scaleGestureDetector.onTouchEvent(motionEvent);
    }


}
