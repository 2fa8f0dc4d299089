package braverix.reaxium_access_control.framework.util;

/**
 * Text checks.
 */
public class StringUtil {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    //***************************************************************************************

    /**
     * True when the text is a whole number without sign that fits a long, for example an
     * odometer reading.
     */
    public static boolean isValidNumber(String text) {
        if (isEmpty(text)) {
            return false;
        }
        String number = text.trim();
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        try {
            Long.parseLong(number);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
