package braverix.reaxium_access_control.framework.utilityViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button written in Dosis Bold. Every constructor loads the font from assets, so the view
 * cannot be built without fonts/Dosis-Bold.ttf.
 */
public class DosisBoldButtonView extends AppCompatButton {

    private static final String FONT_PATH = "fonts/Dosis-Bold.ttf";

    public DosisBoldButtonView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_PATH));
    }

    public DosisBoldButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_PATH));
    }

    public DosisBoldButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_PATH));
    }

}
