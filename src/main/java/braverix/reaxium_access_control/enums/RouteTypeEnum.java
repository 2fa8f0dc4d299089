package braverix.reaxium_access_control.enums;

/**
 * Route types by id (a route's routeType). Drop off is 2, crisis routes are 3 and 4.
 */
public enum RouteTypeEnum {
    PICK_UP(1);

    private int id;

    RouteTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
