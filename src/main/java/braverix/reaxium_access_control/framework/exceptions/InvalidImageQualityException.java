/*
 * Checked exception whose only state is the message handed to Exception.
 */
package braverix.reaxium_access_control.framework.exceptions;

public class InvalidImageQualityException extends Exception {

    public InvalidImageQualityException(String message) {
        super(message);
    }

}
