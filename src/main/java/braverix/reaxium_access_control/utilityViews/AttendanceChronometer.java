/*
 * A Chronometer that draws its elapsed-time text in a font loaded from the app's assets. Each
 * constructor calls the matching Chronometer constructor first, then loads and applies the
 * typeface, so the font is set whether the view is built in code or inflated from layout XML.
 */
package braverix.reaxium_access_control.utilityViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class AttendanceChronometer extends Chronometer {

    /**
     * Each instance loads its own Typeface from assets when it is constructed.
     */
    Typeface font;

    public AttendanceChronometer(Context context) {
        super(context);

        // If the asset path does not resolve to a font, createFromAsset throws, and the view
        // cannot be created.
        font = Typeface.createFromAsset(context.getAssets(),  "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }

    public AttendanceChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);

        font = Typeface.createFromAsset(context.getAssets(),  "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);

    }

    public AttendanceChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        font = Typeface.createFromAsset(context.getAssets(),  "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }

    /**
     * This matching super constructor exists only from API level 21 onward.
     */
    public AttendanceChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        font = Typeface.createFromAsset(context.getAssets(),  "fonts/Dosis-Regular.ttf");
        this.setTypeface(font);
    }
}
