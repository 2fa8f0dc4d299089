/*
 * Four ints giving a view's position and size, each 0 until set.
 */
package braverix.reaxium_access_control.model;

/**
 * Position and size of a view on the screen, used to place a dialog over it.
 */
public class ViewDetails extends AppBean {

    /**
     * No checks here: zero or negative values are stored as given.
     */
    private int coordinate_x;
    private int coordinate_y;
    private int height;
    private int width;

    public int getCoordinate_x() {
        return coordinate_x;
    }

    public void setCoordinate_x(int coordinate_x) {
        this.coordinate_x = coordinate_x;
    }

    public int getCoordinate_y() {
        return coordinate_y;
    }

    public void setCoordinate_y(int coordinate_y) {
        this.coordinate_y = coordinate_y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
