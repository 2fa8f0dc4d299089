/*
 * Lists the full and partial synchronization types, each pairing a numeric id with a text name.
 */
package braverix.reaxium_access_control.modules.synchronize.enums;

public enum SyncType {

    FULL( 1, "FULL"),
    PARTIAL ( 2, "PARTIAL");

    private int syncTypeId;
    private String syncTypeName;

    SyncType(int syncTypeId, String syncTypeName) {
        this.syncTypeId = syncTypeId;
        this.syncTypeName = syncTypeName;
    }

    public int id() {
        return syncTypeId;
    }

    public String getSyncTypeName() {
        return syncTypeName;
    }
}
