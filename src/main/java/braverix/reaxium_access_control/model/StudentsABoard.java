/*
 * Pairs a list of users with a behavior code string. The list is returned as stored, with no lazy
 * creation, so getStudentsOnBoard returns null until a list is set.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

public class StudentsABoard extends AppBean{

    private List<User> studentsOnBoard;
    private String behaviorCode;

    public List<User> getStudentsOnBoard() {
        return studentsOnBoard;
    }

    public void setStudentsOnBoard(List<User> studentsOnBoard) {
        this.studentsOnBoard = studentsOnBoard;
    }

    public String getBehaviorCode() {
        return behaviorCode;
    }

    public void setBehaviorCode(String behaviorCode) {
        this.behaviorCode = behaviorCode;
    }
}
