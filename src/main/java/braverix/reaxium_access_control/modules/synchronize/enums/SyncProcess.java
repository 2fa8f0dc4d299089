/*
 * Enumerates the synchronization processes. Each pairs the numeric id stored in the status table's
 * process id column with the name of a row limit setting.
 */
package braverix.reaxium_access_control.modules.synchronize.enums;

public enum SyncProcess {

    DEVICE_CONFIGURATION ( 1, "" ),
    USER_ACCESS_DATA ( 2, "sync_user_access_row_limit"),
    ROUTING ( 3, "sync_routing_row_limit");

    private int syncProcessId;
    private String syncProcessRowLimitSettingName;

    SyncProcess(int syncProcessId, String syncProcessRowLimitSettingName) {
    this.syncProcessId = syncProcessId;
    this.syncProcessRowLimitSettingName = syncProcessRowLimitSettingName;
    }

    public int id() {
        return syncProcessId;
    }

    public String getSyncProcessRowLimitSettingName() {
        return syncProcessRowLimitSettingName;
    }

    /**
     * Enum constants are shared, so this changes the name for every holder of the constant.
     */
    public void setSyncProcessRowLimitSettingName(String syncProcessRowLimitSettingName) {
        this.syncProcessRowLimitSettingName = syncProcessRowLimitSettingName;
    }
}
