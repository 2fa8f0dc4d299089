/*
 * Maps Messages objects to and from rows of the messages table on top of ReaxiumDAO, which runs
 * the inserts, updates, deletes and queries using the projection, table name and row-conversion
 * hooks supplied here. One shared instance is created on the first getInstance call. The viewed
 * flag is a boolean in Messages and 1 or 0 in the table, and the mark-as-viewed and count methods
 * depend on that encoding.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.model.Messages;

import java.util.List;

public class MessagesDAO extends ReaxiumDAO<Messages>{

    private static MessagesDAO DAO;

    protected MessagesDAO(Context context) {
        super(context);
    }

    /**
     * Creation is lazy and unlocked. Only the Context from the first call reaches the constructor,
     * and later arguments are ignored.
     */
    public static MessagesDAO getInstance(Context context) {

        if (DAO == null) {
            DAO = new MessagesDAO(context);
        }
        return DAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected ContentValues fillADBObject(Messages object) {

        final ContentValues values = new ContentValues();

        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VALUE, object.getValue());
        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_TITLE, object.getTitle());
        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_TOPIC, object.getTopic());
        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_DATE, object.getMessageDate());

        // Stored as 1 or 0 so that countUnviewedMessages can filter on = 0 and
        // getTableObjectFromAResultSet can turn it back with == 1.
        final int viewed = object.getViewed() ? 1 : 0;

        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VIEWED, viewed);

        return values;
    }

    @Override
    protected Messages getTableObjectFromAResultSet(Cursor resultSet) {

        final Messages object = new Messages();

        // Columns are found by name, so each one read here must be in projection, or
        // getColumnIndex returns -1.
        String value = resultSet.getString(resultSet.getColumnIndex(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VALUE));
        String title = resultSet.getString(resultSet.getColumnIndex(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_TITLE));
        String topic = resultSet.getString(resultSet.getColumnIndex(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_TOPIC));
        String messageDate = resultSet.getString(resultSet.getColumnIndex(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_DATE));

        object.setValue(value);
        object.setTitle(title);
        object.setTopic(topic);
        object.setMessageDate(messageDate);
        object.setLocalId(resultSet.getInt(resultSet.getColumnIndex(MessagesContract.MessagesTable._ID)));

        final int viewedValue = resultSet.getInt(resultSet.getColumnIndex(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VIEWED));

        // Any stored value other than 1 comes back as not viewed.
        object.setViewed(viewedValue == 1);

        return object;
    }

    public long saveMessage(Messages message) {
        return insertOne(message);
    }

    /**
     * Marks the message with the given local id as read.
     */
    public int markMessageAsViewed(long messageLocalId) {

        final ContentValues values = new ContentValues();

        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VIEWED, 1);

        // Delegates to the base update with the single condition _ID = messageLocalId and casts
        // its result to int.
        return (int)super.update(values, new String[] {MessagesContract.MessagesTable._ID}, new String[] { String.valueOf(messageLocalId)});
    }

    /**
     * Marks the messages as read
     */
    public int markMessagesAsViewed(List<Long> messageIds) {

        final ContentValues values = new ContentValues();
        values.put(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VIEWED, 1);

        // Ids are written straight into the SQL text as a comma list. For example, [3, 7] becomes
        // 3,7, giving _id IN (3,7), and update returns the number of rows changed.
        String ids = joinIdsForQuery(messageIds);

        return database.update(getTableName(), values, MessagesContract.MessagesTable._ID + " IN (" + ids + ")", null);
    }

    /**
     * Delete a Message from the local db
     */
    public void deleteById(Integer messageId) {
        // The id is turned into a string for the base class's column/value matching.
        deleteByColumn(new String[]{MessagesContract.MessagesTable._ID}, new String[]{messageId + ""});
    }

    /**
     * Retrieves all messages from the local db.
     */
    public List<Messages> getAllMessages() {
        // message_date is a TEXT column, so the descending sort follows the string order of the
        // stored dates.
        return getAll(MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_DATE + " desc");
    }

    /**
     * Counts how many unviewed messages exist locally.
     */
    public int countUnviewedMessages() {
        String sql = "SELECT COUNT(*) FROM " + getTableName() + " WHERE " + MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VIEWED + " = 0";

        Cursor resultSet = executeSimpleQuery(sql, null);

        int count = 0;

        // COUNT(*) returns one row even for an empty table, so count stays 0 only if the cursor
        // has no first row.
        if (resultSet.moveToFirst()) {
            count = resultSet.getInt(0);
        }

        closeTheResultSet(resultSet);

        return count;
    }

    /**
     * The separator goes only between items, so one id gives just that number and an empty list
     * gives an empty string.
     */
    private String joinIdsForQuery(List<Long> messageIds) {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < messageIds.size(); i++) {

            builder.append(messageIds.get(i));

            if (i < messageIds.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    /**
     * Column order here does not matter to getTableObjectFromAResultSet, which looks columns up by
     * name.
     */
    private final String[] projection = {
            MessagesContract.MessagesTable._ID,
            MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VALUE,
            MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_TITLE,
            MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_TOPIC,
            MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_DATE,
            MessagesContract.MessagesTable.COLUMN_NAME_MESSAGE_VIEWED
    };

    @Override
    protected String getTableName() {
        return MessagesContract.MessagesTable.TABLE_NAME;
    }

}
