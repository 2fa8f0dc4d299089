// Stand-in for com.wang.avi.AVLoadingIndicatorView (the AVLoadingIndicatorView library, which no registry serves):
// a loading indicator view that show() makes visible and hide() makes gone.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate loading indicator placed in layouts; drawn as an indeterminate progress spinner.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the indicator.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the indicator; it takes no room in the layout while hidden.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
