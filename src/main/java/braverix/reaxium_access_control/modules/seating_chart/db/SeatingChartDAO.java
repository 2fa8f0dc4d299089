/*
 * Stores the seats of each route's seating chart in a local SQLite table and converts rows to Seat
 * objects and back. Reads go through the base-class queries, using the projection below and
 * getTableObjectFromAResultSet. Inserts go through fillADBObject. A single seat is identified by
 * its route id and seat number together, and delete, update and the seat-number lookup all use
 * that pair. Assigning or clearing a passenger rewrites only the assignment columns and
 * last_update, so the seat's layout data stays as it is. One shared instance is handed out by
 * getInstance.
 */
package braverix.reaxium_access_control.modules.seating_chart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDBContract.SeatingChartTable;
import braverix.reaxium_access_control.modules.seating_chart.model.Seat;

import java.util.Date;
import java.util.List;

import static braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDBContract.SeatingChartTable.*;

public class SeatingChartDAO extends ReaxiumDAO<Seat> {

    /**
     * Shared instance, created by the first getInstance call and never reset in this class.
     */
    private static SeatingChartDAO DAO;
    /**
     * Columns requested by every read through the base class. Each one the mapper looks up by name
     * must be listed here. _id is fetched but not copied onto the Seat.
     */
    private final String[] projection = {
            "_id",
            COLUMN_ROUTE_ID,
            COLUMN_SEAT_NAME,
            COLUMN_SEAT_NUMBER,
            COLUMN_SEAT_STATUS,
            COLUMN_SEAT_SIDE,
            COLUMN_SEAT_ROW,
            COLUMN_SEAT_COLUMN,
            COLUMN_SEAT_ASSIGNED_TO_ID,
            COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME,
            COLUMN_SEAT_ASSIGNED_TO_LAST_NAME,
            COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID,
            COLUMN_SEAT_ASSIGNED_DATE,
            COLUMN_LAST_UPDATE
    };
    /**
     * Null values that removePassengerFromSeat writes, so ContentValues stores SQL NULL in the
     * assignment columns.
     */
    private static Integer REMOVED_ASSIGNED_TO_ID = null;
    private static String REMOVED_ASSIGNED_VALUES = null;

    protected SeatingChartDAO(Context context) {
        super(context);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static SeatingChartDAO getInstance(Context context) {
        if (DAO == null) {
            DAO = new SeatingChartDAO(context);
        }
        return DAO;

    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Seat getTableObjectFromAResultSet(Cursor resultSet) {
        Seat anItem = new Seat();
        anItem.setNumber(
                resultSet.getInt(
                        resultSet.getColumnIndex(COLUMN_SEAT_NUMBER)
                )
        );
        anItem.setStatus(
                resultSet.getInt(
                        resultSet.getColumnIndex(COLUMN_SEAT_STATUS)
                )
        );
        anItem.setRouteId(
                resultSet.getInt(
                        resultSet.getColumnIndex(COLUMN_ROUTE_ID)
                )
        );
        anItem.setColumn(
                resultSet.getInt(
                        resultSet.getColumnIndex(COLUMN_SEAT_COLUMN)
                )
        );
        anItem.setRow(
                resultSet.getInt(
                        resultSet.getColumnIndex(COLUMN_SEAT_ROW)
                )
        );
        anItem.setName(
                resultSet.getString(
                        resultSet.getColumnIndex(COLUMN_SEAT_NAME)
                )
        );
        anItem.setSideName(
                resultSet.getString(
                        resultSet.getColumnIndex(COLUMN_SEAT_NAME)
                )
        );
        anItem.setSide(
                resultSet.getInt(
                        resultSet.getColumnIndex(COLUMN_SEAT_SIDE)
                )
        );
        anItem.setLastUpdate(
                resultSet.getString(
                        resultSet.getColumnIndex(COLUMN_LAST_UPDATE)
                )
        );
        long passengerId =
                resultSet.getLong(
                        resultSet.getColumnIndex(COLUMN_SEAT_ASSIGNED_TO_ID)
                );
        if (passengerId > 0) {
            User anUser = new User();
            anUser.setUserId(passengerId);
            anUser.setFirstName(
                    resultSet.getString(resultSet.getColumnIndex(COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME))
            );
            anUser.setFirstLastName(
                    resultSet.getString(resultSet.getColumnIndex(COLUMN_SEAT_ASSIGNED_TO_LAST_NAME))
            );
            anUser.setDocumentId(
                    resultSet.getString(resultSet.getColumnIndex(COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID))
            );
            anItem.setAssignedTo(anUser);
            anItem.setAssignedDate(
                    resultSet.getString(resultSet.getColumnIndex(COLUMN_SEAT_ASSIGNED_DATE))
            );
        }
        return anItem;
    }

    @Override
    protected ContentValues fillADBObject(Seat anItem) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ROUTE_ID, anItem.getRouteId());
        values.put(COLUMN_SEAT_NUMBER, anItem.getNumber());
        values.put(COLUMN_SEAT_COLUMN, anItem.getColumn());
        values.put(COLUMN_SEAT_ROW, anItem.getRow());
        values.put(COLUMN_SEAT_NAME, anItem.getName());
        values.put(COLUMN_SEAT_SIDE, anItem.getSide());
        values.put(COLUMN_SEAT_STATUS, anItem.getStatus());
        //An item when is record on the table will be consider "updated even though the data is empty"
        String lastUpdate = DateUtil.todayAsString();
        values.put(COLUMN_LAST_UPDATE, lastUpdate);
        // The assigned date comes from the Seat itself and goes through DateUtil.forceSyncFormat.
        // By contrast, storePassengerOnSeat stamps the current time.
        if(anItem.getAssignedTo() != null){
            values.put(COLUMN_SEAT_ASSIGNED_TO_ID, anItem.getAssignedTo().getUserId());
            values.put(COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID, anItem.getAssignedTo().getDocumentId());
            values.put(COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME, anItem.getAssignedTo().getFirstName());
            values.put(COLUMN_SEAT_ASSIGNED_TO_LAST_NAME, anItem.getAssignedTo().getFirstLastName());
            values.put(COLUMN_SEAT_ASSIGNED_DATE, DateUtil.forceSyncFormat(anItem.getAssignedDate()));
        }
        return values;
    }

    /**
     * Inserts one seat. A negative result from insertOne becomes a RuntimeException, so callers
     * receive either the insert result or an exception.
     */
    public long addSeatToChart(Seat seat) throws RuntimeException {
        long result = insertOne(seat);
        if (result < 0) {
            throw new RuntimeException("Error saving seats on the chart");
        }
        return result;
    }

    /**
     * Deletes rows matching the seat's route id and seat number. Both values are turned into
     * strings for the where arguments.
     */
    public long deleteSeatFromChart(Seat seat) {
        return deleteByColumn(new String[]{COLUMN_ROUTE_ID, COLUMN_SEAT_NUMBER}, new String[]{"" + seat.getRouteId(), "" + seat.getNumber()});
    }

    /**
     * Writes the seat's passenger into the row matched by route id and seat number. assignedTo
     * must be non-null, or this throws a NullPointerException. The assigned date is the current
     * moment formatted by DateUtil.formatToSync, not seat.getAssignedDate().
     */
    public long storePassengerOnSeat(Seat seat) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_SEAT_ASSIGNED_TO_ID, seat.getAssignedTo().getUserId());
        values.put(COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID, seat.getAssignedTo().getDocumentId());
        values.put(COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME, seat.getAssignedTo().getFirstName());
        values.put(COLUMN_SEAT_ASSIGNED_TO_LAST_NAME, seat.getAssignedTo().getFirstLastName());

        values.put(COLUMN_SEAT_ASSIGNED_DATE, DateUtil.formatToSync(new Date()));
        values.put(COLUMN_LAST_UPDATE, DateUtil.todayAsString());
        return updateSeat(values, seat);

    }

    /**
     * Clears the assignment. All five assignment columns get NULL and last_update gets today, so
     * on the next read the seat's id no longer passes the above-zero check.
     */
    public long removePassengerFromSeat(Seat seat) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_SEAT_ASSIGNED_TO_ID, REMOVED_ASSIGNED_TO_ID);
        values.put(COLUMN_SEAT_ASSIGNED_TO_DOCUMENT_ID, REMOVED_ASSIGNED_VALUES);
        values.put(COLUMN_SEAT_ASSIGNED_TO_FIRST_NAME, REMOVED_ASSIGNED_VALUES);
        values.put(COLUMN_SEAT_ASSIGNED_TO_LAST_NAME, REMOVED_ASSIGNED_VALUES);

        values.put(COLUMN_SEAT_ASSIGNED_DATE, REMOVED_ASSIGNED_VALUES);
        values.put(COLUMN_LAST_UPDATE, DateUtil.todayAsString());
        return updateSeat(values, seat);

    }

    //@ToDo validate the result
    public long updateSeat(ContentValues seatValuesToBeUpdated, Seat seat) {
        return update(seatValuesToBeUpdated, new String[]{COLUMN_ROUTE_ID, COLUMN_SEAT_NUMBER}, new String[]{String.valueOf(seat.getRouteId()), String.valueOf(seat.getNumber())});

    }

    /**
     * Whole chart for one route, ordered by seat number from lowest to highest.
     */
    public List<Seat> getSeatingChartByRouteId(int routeId) {
        return getBySelectedColumns(new String[]{COLUMN_ROUTE_ID}, new String[]{"" + routeId }, null, null, COLUMN_SEAT_NUMBER+" ASC");
    }

    /**
     * With a date, runs the SQL stored in the assets file getOutOfSyncSeatingChart.sql, with that
     * date as its only parameter. With a null date, it returns every seat in the table across all
     * routes, ordered by seat number.
     */
    public List<Seat> getSeatingChartOutOfDate(String date) {
        String script;
        String[] params = null;
        if (date != null) {
            script = GGUtil.getFileContentFromAssetFolder(context, "getOutOfSyncSeatingChart.sql");
            params = new String[]{date};
            return this.executeQueryRaw(script, params);
        }
        return this.getAll(COLUMN_SEAT_NUMBER+" ASC");
    }

    /**
     * Returns the lowest-numbered seat on the route held by that passenger, or null if there is
     * none.
     */
    public Seat getSeatByRouteIdAndPassengerId(int routeId , long passengerId) {
        List<Seat> seats =  getBySelectedColumns(new String[]{COLUMN_ROUTE_ID, COLUMN_SEAT_ASSIGNED_TO_ID}, new String[]{"" + routeId, "" + passengerId},null, null, COLUMN_SEAT_NUMBER+" ASC");
        if(seats.isEmpty()){
            return null;
        }
        return seats.get(0);
    }

    /**
     * Returns null when the route has no seat with that number. If several rows match, only the
     * first one the query returns is used.
     */
    public Seat getSeatByRouteIdAndSeatNumber(int routeId , int seatNumber) {
        List<Seat> seats =  getBySelectedColumns(new String[]{COLUMN_ROUTE_ID, COLUMN_SEAT_NUMBER}, new String[]{"" + routeId, "" + seatNumber},null, null, COLUMN_SEAT_NUMBER+" ASC");
        if(seats.isEmpty()){
            return null;
        }
        return seats.get(0);
    }

    /**
     * Inserts all seats in one transaction. A row whose insert returns -1 is skipped and not
     * counted, and the loop goes on. If anything throws, the count is reset to 0 and the
     * transaction ends without being marked successful, so SQLite rolls back every insert. The
     * error is then reported offline.
     */
    public long storeSeatingChartInBulk(List<Seat> seatations) {
        long numberOfRowsAffected = 0;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (Seat item : seatations) {
                ContentValues values = fillADBObject(item);
                long temp = database.insert(this.getTableName(), null, values);
                if (temp != -1) {
                    numberOfRowsAffected++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            numberOfRowsAffected = 0;
            database.endTransaction();
            ReaxiumErrorReporter.reportAnErrorOffLine(context, new Exception("Error saving the seating charts", e));
        }finally{
            // Ends the transaction on the normal path, which commits it because it was marked
            // successful. After a failure the transaction has already ended, and an exception from
            // this second call is ignored.
            try {
                database.endTransaction();
            } catch (Exception ignored) {}

        }
        return numberOfRowsAffected;
    }

    /**
     * Returns the last_update text of the first seat that getLast yields when ordered by
     * last_update descending, or null when no seats exist. The column is TEXT, so the ordering
     * compares strings.
     */
    public String getLastModificationsMadeOnSeatingChart() {
        List<Seat> todaySeatingChart = getLast(COLUMN_LAST_UPDATE + " DESC");
        if(todaySeatingChart.isEmpty()){
            return null;
        }
        return todaySeatingChart.get(0).getLastUpdate();
    }

    @Override
    protected String getTableName() {
        return SeatingChartTable.TABLE_NAME;
    }
}
