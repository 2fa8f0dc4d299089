/*
 * A point with an id, coordinates, optional perimeter points and a distance to the user. Positions
 * are ordered by that distance, so sorting a list puts the nearest ones first.
 */
package braverix.reaxium_access_control.model;

import java.util.ArrayList;
import java.util.List;

public class Position extends AppBean implements Comparable<Position> {

    private int positionId;

    private double latitude;
    private double longitude;
    private List<ReaxiumLatLng> perimeterPoints;
    private double distanceToUser;

    public Position() {

    }

    public Position(int id, double latitude, double longitude, double distance) {
        this.positionId = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distanceToUser = distance;
    }

    @Override
    public int compareTo(Position positionToCompare) {
        // Orders ascending by distanceToUser: 5.0 against 12.3 gives -1, and equal distances give
        // 0. Because both tests are false for NaN, a NaN distance compares equal to anything.
        return (this.getDistanceToUser() < positionToCompare.getDistanceToUser() ? -1 : (this.getDistanceToUser() > positionToCompare.getDistanceToUser() ? 1 : 0));
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int id) {
        this.positionId = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitud) {
        this.latitude = latitud;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitud) {
        this.longitude = longitud;
    }

    /**
     * Creates an empty ArrayList on first use, so callers can add points directly. The
     * four-argument constructor never sets this list.
     */
    public List<ReaxiumLatLng> getPerimeterPoints() {
        if (perimeterPoints == null) {
            perimeterPoints = new ArrayList<>();
        }
        return perimeterPoints;
    }

    public void setPerimeterPoints(List<ReaxiumLatLng> perimeterPoints) {
        this.perimeterPoints = perimeterPoints;
    }

    public double getDistanceToUser() {
        return distanceToUser;
    }

    public void setDistanceToUser(double distance) {
        this.distanceToUser = distance;
    }

}
