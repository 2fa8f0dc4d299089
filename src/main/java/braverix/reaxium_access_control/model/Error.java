package braverix.reaxium_access_control.model;

/**
 * An error handed to a controller listener in place of the expected bean.
 */
public class Error extends AppBean {

    private String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
