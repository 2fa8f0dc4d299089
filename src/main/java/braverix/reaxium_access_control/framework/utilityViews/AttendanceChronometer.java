/*
 * A Chronometer that draws its time in the Dosis-Regular font from the app's assets. Each
 * constructor loads that typeface, so it applies whether the view is made in code or inflated from
 * layout.
 */
package braverix.reaxium_access_control.framework.utilityViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class AttendanceChronometer extends Chronometer {
    Typeface font;

    public AttendanceChronometer(Context context) {
        super(context);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }


    public AttendanceChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }

    public AttendanceChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }

    /**
     * The four-argument super constructor exists only from API 21, so this constructor is marked
     * for that level and must not be called on older devices.
     */
    @TargetApi(21)
    public AttendanceChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }
}
