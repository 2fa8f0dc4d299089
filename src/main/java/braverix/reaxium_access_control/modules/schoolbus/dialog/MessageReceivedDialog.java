/*
 * Shows the text of a received Messages object and lets the user either go to the messages module
 * or close the notice, reporting the choice through the caller's listener. onCreate inflates the
 * layout, then setViews looks up the views and fills in the text, and then setViewEvents attaches
 * the click handlers, which need the fields setViews has assigned. No handler dismisses the
 * dialog; the listener decides what each button code means.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.model.Messages;

public class MessageReceivedDialog extends SiblingDialog {

    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private ImageView   cancelButton;
    private Button      goToMessageModuleButton;
    private Button      dismissButton;
    private TextView    messageReceivedText;
    private Messages    message;
    private final Context context;

    public MessageReceivedDialog(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener, Messages message) {
        super(context, themeResId);
        this.context = context;
        this.onDialogButtonClickedListener =  onDialogButtonClickedListener;
        this.message = message;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_received_dialog);
        setViews();
        setViewEvents();
    }

    /**
     * The close image and the dismiss button both send BUTTON_NEGATIVE, so the listener cannot
     * tell them apart. Only the module button sends BUTTON_POSITIVE.
     */
    private void setViewEvents() {

        // Listeners
        cancelButton.setOnClickListener(view -> onDialogButtonClickedListener
                .onClick(MessageReceivedDialog.this,
                        AlertDialog.BUTTON_NEGATIVE));

        dismissButton.setOnClickListener(view -> onDialogButtonClickedListener
                .onClick(MessageReceivedDialog.this,
                        AlertDialog.BUTTON_NEGATIVE));

        goToMessageModuleButton.setOnClickListener(view -> onDialogButtonClickedListener
                .onClick(MessageReceivedDialog.this,
                        AlertDialog.BUTTON_POSITIVE));



    }

    private void setViews() {
        goToMessageModuleButton     =  (Button)findViewById(R.id.updateBtn);
        dismissButton               =  (Button)findViewById(R.id.dismissBtn);
        cancelButton                =  (ImageView)findViewById(R.id.closeImage);
        messageReceivedText         = (TextView) findViewById(R.id.messageText);
        // The text is read once, when the dialog is first created, so it shows the message's value
        // as it was at that moment.
        messageReceivedText.setText(message.getValue());
    }


}
