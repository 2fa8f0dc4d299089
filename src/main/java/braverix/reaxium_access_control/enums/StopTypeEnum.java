package braverix.reaxium_access_control.enums;

/**
 * Stop types by id (a stop's stopTypeId): riders are collected or left at simple stops, the
 * school stop is where a pick up route ends and a drop off route starts.
 */
public enum StopTypeEnum {
    SIMPLE(1),
    SCHOOL_TYPE(2);

    private int id;

    StopTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
