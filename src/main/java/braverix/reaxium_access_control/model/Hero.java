/*
 * Holds a list of Student objects. Unlike the lazy getters in other models, this getter returns
 * null until a list is set.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

public class Hero extends AppBean {

    private List<Student> studentToBeQualified;

    public List<Student> getStudentToBeQualified() {
        return studentToBeQualified;
    }

    public void setStudentToBeQualified(List<Student> studentToBeQualified) {
        this.studentToBeQualified = studentToBeQualified;
    }
}
