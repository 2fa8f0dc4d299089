/*
 * Binds a list of Messages to rows of a RecyclerView, showing each message's title, a shortened
 * body and its date, with unread rows marked differently. Tapping a row hands the message to the
 * OnItemInHolderSelected listener. Tapping a row's delete button removes the row from the list and
 * the record from MessagesDAO. The adapter never copies the list it is given: deletions and
 * refreshData change that same list object, so the caller holding it sees every change.
 */
package braverix.reaxium_access_control.modules.messages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.MessagesDAO;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.Messages;

import java.util.List;

public class MessagesListAdapter extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    private final Context context;
    private final OnItemInHolderSelected onItemSelected;
    /**
     * Shared with the caller and changed in place by deletions and refreshData, so it must be a
     * mutable list.
     */
    private final List<Messages> messagesList;

    public MessagesListAdapter(Context context, OnItemInHolderSelected onItemSelected, List<Messages> messagesList) {
        this.context = context;
        this.onItemSelected = onItemSelected;
        this.messagesList = messagesList;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Messages message = messagesList.get(position);

        holder.messageTitle.setText(message.getTitle());
        holder.messageValue.setText(shortenMessage(message.getValue()));
        holder.messageDate.setText(message.getMessageDate());

        // Unread messages show a yellow icon and no delete button, so a message can be deleted
        // only after it has been viewed; viewed ones get a white icon.
        if (!message.getViewed()) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.messageIconContainer).setBackground(ContextCompat.getDrawable(context, R.drawable.btn_circle_yellow));
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.messageIconContainer).setBackground(ContextCompat.getDrawable(context, R.drawable.circle_white));
        }

        // Captures the message bound at this moment; when the holder is rebound for another row, a
        // new listener replaces this one.
        holder.itemView.setOnClickListener(view -> {
            onItemSelected.onClick(message);
        });

        holder.deleteButton.setOnClickListener(view -> {
            // The bound position goes stale once earlier rows are removed
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                messagesList.remove(currentPosition);
                notifyItemRemoved(currentPosition);
            }
            // Runs even when the row no longer has a position, so the stored record is deleted
            // whether or not the visible list changed.
            MessagesDAO.getInstance(context).deleteById(message.getLocalId());
        });
    }

    /**
     * Caps the body at 140 characters plus an ellipsis: a 200-character body becomes its first 140
     * characters followed by "...", 143 in all, while a body of exactly 140 characters is returned
     * unchanged.
     */
    private String shortenMessage(String message) {
        int maxLength = 140;
        if (message.length() > maxLength) {
            return message.substring(0, maxLength) + "...";
        }
        return message;
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * layout again for them.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageTitle;
        TextView messageValue;
        TextView messageDate;
        LinearLayout deleteButton;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageTitle = itemView.findViewById(R.id.messageTitle);
            messageValue = itemView.findViewById(R.id.messageValue);
            messageDate = itemView.findViewById(R.id.messageDate);
            deleteButton = itemView.findViewById(R.id.deleteMessageButton);
        }
    }

    /**
     * Clears and refills the existing list instead of replacing the field, which is final and
     * shared with the caller, then redraws every row.
     */
    public void refreshData(List<Messages> newMessages) {
        messagesList.clear();
        messagesList.addAll(newMessages);
        notifyDataSetChanged();
    }
}
