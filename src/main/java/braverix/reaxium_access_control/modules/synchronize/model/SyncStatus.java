/*
 * Holds one sync process's paging progress. SyncStatusDAO maps it to the sync status table, and
 * Gson maps it through the SerializedName keys.
 */
package braverix.reaxium_access_control.modules.synchronize.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class SyncStatus extends AppBean {

    @SerializedName("sync_process_id")
    private int syncProcessId;

    @SerializedName("page")
    private int page;

    /**
     * The JSON key here is lastPage, while the table column is last_page, so only this field uses
     * different names in JSON and in the database.
     */
    @SerializedName("lastPage")
    private int lastPage;

    @SerializedName("last_sync_date")
    private String lastSyncDate;

    @SerializedName("execution_type")
    private String executionType;

    public int getSyncProcessId() {
        return syncProcessId;
    }

    public void setSyncProcessId(int syncProcessId) {
        this.syncProcessId = syncProcessId;
    }

    /**
     * Stays 0 unless set; getSyncStatusByProcessId sets it explicitly on a new record.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public String getExecutionType() {
        return executionType;
    }

    public void setExecutionType(String executionType) {
        this.executionType = executionType;
    }
}
