/*
 * Describes one seat of a route's seating chart: its number and name, its place by side, row,
 * column and index, a status code, and the passenger assigned to it with the assignment date.
 * Assignment is tracked only through assignedTo, and isAssigned and getSeatID read existing fields
 * without keeping state of their own. No setter checks its value.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;

/**
 * A seat of the bus on the seating chart of a route.
 */
public class Seat extends AppBean {

    private int number;
    /**
     * A bare int whose codes are set by the caller; this class gives it no meaning.
     */
    private int status;
    private int routeId;
    private int column;
    private int row;
    private String name;
    private String sideName;
    /**
     * 1 left, 2 right.
     */
    private int side;
    private String lastUpdate;
    private User assignedTo;
    private String assignedDate;
    /**
     * Position of the seat in its side of the chart.
     */
    private int index;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSideName(String sideName) {
        this.sideName = sideName;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public User getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(User assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(String assignedDate) {
        this.assignedDate = assignedDate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A seat counts as assigned only while assignedTo is non-null. Setting it to null frees the
     * seat and leaves assignedDate as it was.
     */
    public boolean isAssigned() {
        return assignedTo != null;
    }

    /**
     * The seat number, unique in the chart of a route.
     */
    public long getSeatID() {
        // Widens the int number to long, so seat 7 has id 7.
        return number;
    }
}
