// Stand-in for com.marsad.stylishdialogs.StylishAlertDialog (the StylishDialogs library, which no registry serves):
// a plain alert Dialog built from Android views in code, with an icon for its type, a title, an HTML content
// text and confirm/cancel buttons that call their listeners.
package com.marsad.stylishdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog of one of the types NORMAL (0), ERROR (1), SUCCESS (2) or WARNING (3). The confirm button is
 * shown unless hidden; the cancel button only once it has a text. A button without a listener dismisses the
 * dialog.
 */
public class StylishAlertDialog extends Dialog {

    public static final int NORMAL = 0;
    public static final int ERROR = 1;
    public static final int SUCCESS = 2;
    public static final int WARNING = 3;

    /**
     * Called when a button of the dialog is pressed.
     */
    public interface OnStylishClickListener {
        void onClick(StylishAlertDialog stylishAlertDialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnStylishClickListener confirmListener;
    private OnStylishClickListener cancelListener;

    public StylishAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView iconView = new TextView(context);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextSize(40);
        switch (alertType) {
            case ERROR:
                iconView.setText("\u2716");
                iconView.setTextColor(Color.rgb(0xF2, 0x74, 0x74));
                break;
            case SUCCESS:
                iconView.setText("\u2714");
                iconView.setTextColor(Color.rgb(0xA5, 0xDC, 0x86));
                break;
            case WARNING:
                iconView.setText("!");
                iconView.setTextColor(Color.rgb(0xF8, 0xBB, 0x86));
                break;
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
        root.addView(iconView);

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

        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        buttons.addView(confirmButton);

        setContentView(root);
    }

    /**
     * Sets the title; HTML markup in it is rendered.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title == null ? null : Html.fromHtml(title.toString(), Html.FROM_HTML_MODE_LEGACY));
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the content text; HTML markup in it is rendered.
     */
    public StylishAlertDialog setContentText(String text) {
        contentView.setText(text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public StylishAlertDialog setConfirmButton(String text, OnStylishClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setVisibility(View.VISIBLE);
        confirmListener = listener;
        return this;
    }

    /**
     * Sets the cancel button's text and listener; this also shows the button.
     */
    public StylishAlertDialog setCancelButton(String text, OnStylishClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
        return this;
    }

    public StylishAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public StylishAlertDialog hideConfirmButton() {
        confirmButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Closes the dialog.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
