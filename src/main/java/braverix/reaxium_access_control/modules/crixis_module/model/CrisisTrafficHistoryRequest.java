package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * Asks the crisis server for the crisis events of a student since a date.
 */
public class CrisisTrafficHistoryRequest extends AppBean {

    private Long studentId;
    private String sinceDate;

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public void setSinceDate(String sinceDate) {
        this.sinceDate = sinceDate;
    }
}
