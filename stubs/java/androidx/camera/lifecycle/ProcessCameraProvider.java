// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX, which no registry serves): the device's
// camera, to which use cases are bound for a lifecycle. The camera is a device: the run or the test hands it frames
// (putFrame, grey levels), which reach the analyzers of the image analyses bound for a lifecycle that is at least
// started. It has one camera, facing back, zooming 1x to 4x.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds use cases to the camera for as long as a lifecycle lasts.
 */
public final class ProcessCameraProvider {

    private static final float MIN_ZOOM_RATIO = 1f;
    private static final float MAX_ZOOM_RATIO = 4f;

    private static final ProcessCameraProvider instance = new ProcessCameraProvider();

    private final List<Binding> bindings = new ArrayList<>();
    private final BackCamera camera = new BackCamera();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(instance);
    }

    public void unbindAll() {
        synchronized (bindings) {
            bindings.clear();
        }
    }

    /**
     * Binds the use cases to the camera the selector picks, for the owner's lifecycle.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        Integer lensFacing = cameraSelector.getLensFacing();
        if (lensFacing != null && lensFacing != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found with lens facing " + lensFacing);
        }
        synchronized (bindings) {
            for (UseCase useCase : useCases) {
                bindings.add(new Binding(lifecycleOwner, useCase));
            }
        }
        return camera;
    }

    /**
     * The camera sees a frame of width x height grey levels (row by row): every image analysis bound for a started
     * lifecycle gets it. Bindings of destroyed lifecycles are dropped.
     */
    public static void putFrame(int width, int height, byte[] luminance) {
        List<ImageAnalysis> analyses = new ArrayList<>();
        synchronized (instance.bindings) {
            for (int i = instance.bindings.size() - 1; i >= 0; i--) {
                Binding binding = instance.bindings.get(i);
                Lifecycle.State state = binding.owner.getLifecycle().getCurrentState();
                if (state == Lifecycle.State.DESTROYED) {
                    instance.bindings.remove(i);
                } else if (state.isAtLeast(Lifecycle.State.STARTED) && binding.useCase instanceof ImageAnalysis) {
                    analyses.add(0, (ImageAnalysis) binding.useCase);
                }
            }
        }
        for (ImageAnalysis analysis : analyses) {
            analysis.offerFrame(width, height, luminance);
        }
    }

    private static final class Binding {

        final LifecycleOwner owner;
        final UseCase useCase;

        Binding(LifecycleOwner owner, UseCase useCase) {
            this.owner = owner;
            this.useCase = useCase;
        }
    }

    /**
     * The back camera, its zoom control and state.
     */
    private static final class BackCamera implements Camera, CameraControl, CameraInfo {

        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(zoom(MIN_ZOOM_RATIO));

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            if (ratio < MIN_ZOOM_RATIO || ratio > MAX_ZOOM_RATIO) {
                return Futures.immediateFailedFuture(new IllegalArgumentException(
                        "Requested zoom ratio " + ratio + " is not within the range [" + MIN_ZOOM_RATIO + ", " + MAX_ZOOM_RATIO + "]"));
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                zoomState.setValue(zoom(ratio));
            } else {
                zoomState.postValue(zoom(ratio));
            }
            return Futures.immediateFuture(null);
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }

        private static ZoomState zoom(float ratio) {
            return () -> ratio;
        }
    }
}
