// Stand-in for taimoor.sultani.sweetalert2.Sweetalert (the android-sweetalert2 library, which no registry serves):
// a plain alert Dialog built from Android views in code, with an icon for its type (or a custom image), a title,
// a content text, an OK button that closes it and a cancel button that calls its listener.
package taimoor.sultani.sweetalert2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog of one of the types NORMAL (0), ERROR (1), SUCCESS (2) or WARNING (3). A custom image replaces
 * the type's icon. The confirm button (OK) dismisses the dialog; the cancel button is shown once it has a text
 * and calls its listener.
 */
public class Sweetalert extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    /**
     * Called when a button of the dialog is pressed.
     */
    public interface OnSweetClickListener {
        void onClick(Sweetalert sweetAlertDialog);
    }

    private final TextView iconView;
    private final ImageView customImageView;
    private final TextView titleView;
    private final TextView contentView;
    private final Button cancelButton;
    private OnSweetClickListener cancelListener;

    public Sweetalert(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        iconView = new TextView(context);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextSize(40);
        switch (alertType) {
            case ERROR_TYPE:
                iconView.setText("\u2716");
                iconView.setTextColor(Color.rgb(0xF2, 0x74, 0x74));
                break;
            case SUCCESS_TYPE:
                iconView.setText("\u2714");
                iconView.setTextColor(Color.rgb(0xA5, 0xDC, 0x86));
                break;
            case WARNING_TYPE:
                iconView.setText("!");
                iconView.setTextColor(Color.rgb(0xF8, 0xBB, 0x86));
                break;
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
        root.addView(iconView);

        customImageView = new ImageView(context);
        customImageView.setVisibility(View.GONE);
        root.addView(customImageView, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.rgb(0x57, 0x57, 0x57));
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.rgb(0x79, 0x79, 0x79));
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        root.addView(buttons);

        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        buttons.addView(cancelButton);

        Button confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(v -> dismissWithAnimation());
        buttons.addView(confirmButton);

        setContentView(root);
    }

    public Sweetalert setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public Sweetalert setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Shows the given drawable in place of the type's icon.
     */
    public Sweetalert setCustomImage(int drawableResId) {
        customImageView.setImageResource(drawableResId);
        customImageView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Sets the cancel button's text and listener; this also shows the button.
     */
    public Sweetalert setCancelButton(String text, OnSweetClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
        return this;
    }

    /**
     * Closes the dialog.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
