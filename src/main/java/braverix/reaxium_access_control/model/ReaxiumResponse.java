package braverix.reaxium_access_control.model;

import java.util.List;

/**
 * Body of every server answer: result code, message and the objects returned.
 */
public class ReaxiumResponse<T> extends AppBean {

    private Integer code;
    private String message;
    private List<T> object;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getObject() {
        return object;
    }
}
