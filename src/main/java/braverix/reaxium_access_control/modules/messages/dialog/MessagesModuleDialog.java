/*
 * Shows stored messages full screen in one of two panels: a list of all messages, or the details
 * of one selected message. MessagesDAO is the source of the list and is also where messages are
 * marked viewed and deleted. This dialog owns messagesList and passes it to MessagesListAdapter,
 * which changes it in place. Selecting a row switches to the detail panel and marks the message
 * viewed. The close button either returns to the list, reloading it, or dismisses the dialog.
 */
package braverix.reaxium_access_control.modules.messages.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.MessagesDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Messages;
import braverix.reaxium_access_control.modules.messages.adapter.MessagesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessagesModuleDialog extends T4SSDialog {

    private MessagesListAdapter messagesListAdapter;
    private TextView selectedMessageTitle, selectedMessageValue, selectedMessageDate;
    private Button deleteAllButton;
    private RelativeLayout messageSelectedLayout;
    private LinearLayout listOfMessagesLayout;

    private List<Messages> messagesList = new ArrayList<>();
    private final MessagesDAO messagesDAO;

    /**
     * Fills the detail panel from the tapped message, records it as viewed, then hides the list
     * and shows the detail panel; long clicks and selection changes do nothing.
     */
    private final OnItemInHolderSelected onItemSelected = new OnItemInHolderSelected() {
        @Override
        public void onClick(AppBean appBean) {
            // The adapter passes only Messages items, so this cast holds for every row it binds.
            Messages message = (Messages) appBean;
            selectedMessageTitle.setText(message.getTitle());
            selectedMessageValue.setText(message.getValue());
            selectedMessageDate.setText(message.getMessageDate());

            // Only the stored record is updated; the list shows the new viewed state after the
            // close button reloads it from the database.
            messagesDAO.markMessageAsViewed(message.getLocalId().intValue());

            listOfMessagesLayout.setVisibility(View.GONE);
            messageSelectedLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLongClick(AppBean appBean) {

        }

        @Override
        public void onSelected(AppBean appBean, boolean isSelected) {

        }
    };

    public MessagesModuleDialog(Context context) {
        // The full-screen, no-title theme makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        messagesDAO = MessagesDAO.getInstance(context);
    }

    /**
     * View lookups have to happen after setContentView, and the adapter has to exist before
     * loadMessages fills it; the detail fields are set before any row can be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_messages);

        RecyclerView recyclerView = findViewById(R.id.messagesRecyclerView);
        selectedMessageTitle = findViewById(R.id.selectedMessageTitle);
        selectedMessageValue = findViewById(R.id.selectedMessageValue);
        selectedMessageDate = findViewById(R.id.selectedMessageDate);
        deleteAllButton = findViewById(R.id.deleteAllButton);
        Button closeDialogButton = findViewById(R.id.closeDialogButton);

        messageSelectedLayout = findViewById(R.id.messageSelectedLayout);
        listOfMessagesLayout = findViewById(R.id.listOfMessagesLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        messagesListAdapter = new MessagesListAdapter(getContext(), onItemSelected, messagesList);
        recyclerView.setAdapter(messagesListAdapter);

        // Acts as "back" while a message is open and as "close" only when the list panel is
        // already visible.
        closeDialogButton.setOnClickListener(v -> {
            if (listOfMessagesLayout.getVisibility() == View.VISIBLE) {
                dismiss();
            } else {
                listOfMessagesLayout.setVisibility(View.VISIBLE);
                messageSelectedLayout.setVisibility(View.GONE);

                // Refresca la lista de mensajes
                messagesListAdapter.refreshData(messagesDAO.getAllMessages());
            }
        });

        deleteAllButton.setOnClickListener(v -> deleteAllMessages());

        loadMessages();
    }

    /**
     * Replaces the list contents with every stored message, through the adapter so the rows
     * redraw.
     */
    private void loadMessages() {
        List<Messages> messages = messagesDAO.getAllMessages();
        messagesListAdapter.refreshData(messages);
    }

    /**
     * Clears the table first, then reloads, so the now-empty result empties the list on screen
     * before the toast confirms it.
     */
    private void deleteAllMessages() {
        messagesDAO.deleteAllValues();
        loadMessages();
        GGUtil.showAShortToast(getContext(), "All messages deleted.");
    }
}
