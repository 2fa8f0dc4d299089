/*
 * Checked exception that carries only a message string.
 */
package braverix.reaxium_access_control.exceptions;

public class InvalidImageQualityException extends Exception {
    public InvalidImageQualityException(String message) {
        super(message);
    }
}
