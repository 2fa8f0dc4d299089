/*
 * Stores and loads synchronization progress records keyed by sync process id, in the table defined
 * by SyncStatusContract. Callers take the shared instance from getInstance and read progress with
 * getSyncStatusByProcessId, which falls back to a fresh record at page 0. They then persist
 * changes with saveSyncStatus, which updates the existing row for that id or inserts a new one.
 * The overridden hooks supply the row-to-object and object-to-row mapping used by the ReaxiumDAO
 * base.
 */
package braverix.reaxium_access_control.modules.synchronize.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.modules.synchronize.database.SyncStatusContract.SyncStatusTable;
import braverix.reaxium_access_control.modules.synchronize.model.SyncStatus;

import java.util.List;

public class SyncStatusDAO extends ReaxiumDAO<SyncStatus> {


    /**
     * Created lazily from the context of the first getInstance call; contexts passed in later
     * calls are ignored.
     */
    private static SyncStatusDAO syncStatusDAO;

    /**
     * _ID is left out, so every column read in getTableObjectFromAResultSet must stay listed here.
     * Cursor.getColumnIndex returns -1 for an absent column, and the following get call then
     * fails.
     */
    private String[] projection = {
            SyncStatusTable.SYNC_PROCESS_ID,
            SyncStatusTable.PAGE,
            SyncStatusTable.LAST_PAGE,
            SyncStatusTable.LAST_SYNC_DATE,
            SyncStatusTable.EXECUTION_TYPE
    };

    public SyncStatusDAO(Context context) {
        super(context);
    }

    public static SyncStatusDAO getInstance(Context context){

        if( syncStatusDAO== null ){

            syncStatusDAO = new SyncStatusDAO ( context );
        }

        return syncStatusDAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected String getTableName() {
        return SyncStatusTable.TABLE_NAME;
    }

    @Override
    protected SyncStatus getTableObjectFromAResultSet(Cursor resultSet) {

        SyncStatus syncStatus = new SyncStatus();

        syncStatus.setSyncProcessId(resultSet.getInt(resultSet.getColumnIndex(SyncStatusTable.SYNC_PROCESS_ID)));
        syncStatus.setPage(resultSet.getInt(resultSet.getColumnIndex(SyncStatusTable.PAGE)));
        syncStatus.setLastPage(resultSet.getInt(resultSet.getColumnIndex(SyncStatusTable.LAST_PAGE)));
        syncStatus.setLastSyncDate(resultSet.getString(resultSet.getColumnIndex(SyncStatusTable.LAST_SYNC_DATE)));
        syncStatus.setExecutionType(resultSet.getString(resultSet.getColumnIndex(SyncStatusTable.EXECUTION_TYPE)));

        return syncStatus;
    }

    @Override
    protected ContentValues fillADBObject(SyncStatus syncStatus) {

        ContentValues values = new ContentValues();
        values.put(SyncStatusTable.SYNC_PROCESS_ID, syncStatus.getSyncProcessId());
        values.put(SyncStatusTable.PAGE, syncStatus.getPage());
        values.put(SyncStatusTable.LAST_PAGE, syncStatus.getLastPage());
        values.put(SyncStatusTable.LAST_SYNC_DATE, syncStatus.getLastSyncDate());
        values.put(SyncStatusTable.EXECUTION_TYPE, syncStatus.getExecutionType());

        return values;
    }

    /**
     * Returns the first stored row for the id. When there is none, the result is new and unsaved:
     * page 0, a null date, and last page and execution type left at their defaults of 0 and null.
     */
    public SyncStatus getSyncStatusByProcessId( int syncProcessId ){

        String[] querySelection = {SyncStatusTable.SYNC_PROCESS_ID};
        String[] arguments = {"" + syncProcessId };

        List < SyncStatus > syncStatusList = getBySelectedColumns( querySelection, arguments, null, null, null );
        SyncStatus syncStatus;

        if( !syncStatusList.isEmpty() ){

            syncStatus = syncStatusList.get( 0 );

        }else{

            // no stored status yet: start from the first page
            syncStatus = new SyncStatus();
            syncStatus.setSyncProcessId( syncProcessId);
            syncStatus.setPage( 0 );
            syncStatus.setLastSyncDate( null );

        }

        return syncStatus;
    }

    /**
     * Upsert keyed on sync process id, using the same lookup as getSyncStatusByProcessId. For
     * example, the first save for process 2 inserts a row, and later saves update it.
     */
    public void saveSyncStatus( SyncStatus syncStatus ){

        String[] querySelection = {SyncStatusTable.SYNC_PROCESS_ID};
        String[] arguments = {"" + syncStatus.getSyncProcessId() };
        List < SyncStatus > syncStatusInDB = getBySelectedColumns( querySelection, arguments, null, null, null );

        if( !syncStatusInDB.isEmpty() ){

            updateSyncStatus( syncStatus );

        }else{

            insertOne( syncStatus );
        }
    }

    /**
     * Writes every mapped column except sync_process_id, which serves only as the selection key
     * and is never changed.
     */
    private void updateSyncStatus( SyncStatus syncStatus ){

        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put(SyncStatusTable.PAGE, syncStatus.getPage());
        valuesToUpdate.put(SyncStatusTable.LAST_PAGE, syncStatus.getLastPage());
        valuesToUpdate.put(SyncStatusTable.EXECUTION_TYPE, syncStatus.getExecutionType());
        valuesToUpdate.put(SyncStatusTable.LAST_SYNC_DATE, syncStatus.getLastSyncDate());

        String[] querySelection = {SyncStatusTable.SYNC_PROCESS_ID};
        String[] arguments = {"" + syncStatus.getSyncProcessId() };

        update(valuesToUpdate, querySelection, arguments );
    }
}
