/*
 * Builds its views in code, with no layout resource: a scrolling vertical column holding a title,
 * the error message and the stack trace, all padded by 16 dp. The throwable is also logged so it
 * reaches logcat.
 */
package braverix.reaxium_access_control.framework.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

/**
 * Error screen opened by ReaxiumExceptionHandler after a crash: it shows the error received in the
 * extra "throwable" with its stack trace.
 */
public class BeautifulErrorActivity extends AppCompatActivity {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * Extra holding the Throwable to show.
     */
    public static final String EXTRA_THROWABLE = "throwable";

    private static final int PADDING_DP = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing the cast gives null; then the message and details stay empty
        // and nothing is logged.
        Throwable throwable = (Throwable) getIntent().getSerializableExtra(EXTRA_THROWABLE);

        // Density-independent pixels become real pixels for the screen: at a density of 2.0, 16 dp
        // gives 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText("An unexpected error occurred");
        content.addView(title);

        TextView message = new TextView(this);
        // String.valueOf turns a null message into the text "null", so an error without a message
        // shows "null".
        message.setText(throwable != null ? String.valueOf(throwable.getMessage()) : "");
        content.addView(message);

        TextView details = new TextView(this);
        details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        details.setText(throwable != null ? Log.getStackTraceString(throwable) : "");
        content.addView(details);

        // A ScrollView takes a single child, hence the column; scrolling lets a stack trace taller
        // than the screen be read.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);

        if (throwable != null) {
            Log.e(TAG, "Error shown to the user", throwable);
        }
    }
}
