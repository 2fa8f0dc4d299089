package braverix.reaxium_access_control.framework.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a map marker smoothly to a new position.
 */
public class MarkerAnimation {

    /**
     * Time between two frames of the animation, in milliseconds.
     */
    private static final long FRAME_MILLIS = 16;

    /**
     * Moves the marker from where it is to the final position in durationInMs milliseconds,
     * frame by frame on the main thread, along the points the latLngInterpolator gives.
     */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition,
                                         final LatLngInterpolator latLngInterpolator, final int durationInMs) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = durationInMs > 0 ? Math.min(1f, elapsed / (float) durationInMs) : 1f;
                float v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                // Repeat until the animation time is over.
                if (t < 1) {
                    handler.postDelayed(this, FRAME_MILLIS);
                }
            }
        });
    }

}
