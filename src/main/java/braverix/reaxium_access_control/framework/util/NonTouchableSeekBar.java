package braverix.reaxium_access_control.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that only shows a level: touches do not move it, only setProgress does.
 */
public class NonTouchableSeekBar extends AppCompatSeekBar {

    public NonTouchableSeekBar(Context context) {
        super(context);
    }

    public NonTouchableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored, so the level changes only through setProgress.
        return false;
    }

}
