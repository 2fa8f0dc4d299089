/*
 * Persists Event records in the local events table through the ReaxiumDAO base, which this class
 * supplies with its projection, a mapper in each direction and its table name. registerEvent
 * stores one event. getAllEventsInSystem reads them all back ordered by event date, each with a
 * local id built from its row id and date.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.model.Event;

import java.util.List;

public class EventsDAO extends ReaxiumDAO<Event> {
    private static EventsDAO DAO;

    private final String [] projection = {
            EventsContract.EventTable._ID,
            EventsContract.EventTable.COLUMN_DEVICE_IMEI,
            EventsContract.EventTable.COLUMN_APP_VERSION,
            EventsContract.EventTable.COLUMN_BUSINESS_NAME,
            EventsContract.EventTable.COLUMN_STACK_TRACE,
            EventsContract.EventTable.COLUMN_ERROR_MESSAGE,
            EventsContract.EventTable.COLUMN_EVENT_TYPE_ID,
            EventsContract.EventTable.COLUMN_USER_ID,
            EventsContract.EventTable.COLUMN_USER_INFO,
            EventsContract.EventTable.COLUMN_PLATFORM_ID,
            EventsContract.EventTable.COLUMN_EVENT_DATE
    };

    protected EventsDAO(Context context) {
        super(context);
    }

    /**
     * The context of the first call is kept; contexts passed in later calls are ignored.
     */
    public static EventsDAO getInstance( Context context ){
        if(DAO == null){
            DAO = new EventsDAO(context);
        }
        return DAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }



    @Override
    protected ContentValues fillADBObject(Event object) {
        // No _id is written here; the table declares it INTEGER PRIMARY KEY, so SQLite assigns it
        // when a row is inserted without one.
        ContentValues values = new ContentValues();

        values.put(EventsContract.EventTable.COLUMN_DEVICE_IMEI       , object.getDeviceImei());
        values.put(EventsContract.EventTable.COLUMN_APP_VERSION       , object.getAppVersion());
        values.put(EventsContract.EventTable.COLUMN_ERROR_MESSAGE     , object.getErrorMessage());
        values.put(EventsContract.EventTable.COLUMN_STACK_TRACE       , object.getStacktrace());
        values.put(EventsContract.EventTable.COLUMN_BUSINESS_NAME     , object.getBusinessName());
        values.put(EventsContract.EventTable.COLUMN_USER_INFO         , object.getUserInfo());

        values.put(EventsContract.EventTable.COLUMN_EVENT_TYPE_ID     , object.getEventTypeId());

        values.put(EventsContract.EventTable.COLUMN_USER_ID           , object.getUserId());
        values.put(EventsContract.EventTable.COLUMN_PLATFORM_ID       , object.getPlatformId());
        values.put(EventsContract.EventTable.COLUMN_EVENT_DATE        , object.getEventDate());
        values.put(EventsContract.EventTable.COLUMN_USER_INFO         , object.getUserInfo());

        return values;
    }

    @Override
    protected Event getTableObjectFromAResultSet(Cursor resultSet) {
        Event event = new Event();
        // Each column is read by name, so every name used here must be in the projection, while
        // the column order does not matter.
        event.setEventTypeId(resultSet.getInt( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_EVENT_TYPE_ID) ));
        event.setDeviceImei( resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_DEVICE_IMEI) ) );
        event.setUserId(resultSet.getInt( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_USER_ID)));
        event.setPlatformId(resultSet.getInt( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_PLATFORM_ID)));
        event.setEventDate(resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_EVENT_DATE)));
        // The local id joins the row id and the event date with an underscore, so row 5 with date
        // text d gives "5_d". It reads the date through getEventDate, which is why setEventDate
        // runs on an earlier line.
        event.setLocalId( resultSet.getInt( resultSet.getColumnIndex( EventsContract.EventTable._ID)) + "_" + event.getEventDate() );
        event.setErrorMessage( resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_ERROR_MESSAGE)) );
        event.setStacktrace( resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_STACK_TRACE)) );
        event.setUserInfo( resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_USER_INFO)) );
        event.setBusinessName( resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_BUSINESS_NAME)) );
        event.setAppVersion( resultSet.getString( resultSet.getColumnIndex( EventsContract.EventTable.COLUMN_APP_VERSION)) );
        return event;
    }

    public List<Event> getAllEventsInSystem(){
        // The ordering text is passed to getAll; because event_date is a TEXT column, the order
        // follows string comparison.
        return getAll("event_date asc");
    }

    /**
     * Returns the value insertOne gives back for the stored event.
     */
    public long registerEvent(Event event){
        return this.insertOne(event);
    }

    @Override
    protected String getTableName() {
        return EventsContract.EventTable.TABLE_NAME;
    }
}
