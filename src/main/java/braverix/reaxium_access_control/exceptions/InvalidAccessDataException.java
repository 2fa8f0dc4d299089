/*
 * Checked exception that carries only a message string.
 */
package braverix.reaxium_access_control.exceptions;

public class InvalidAccessDataException extends Exception {

    public InvalidAccessDataException(String message) {
        super(message);
    }
}
