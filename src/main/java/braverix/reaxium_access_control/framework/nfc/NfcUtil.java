package braverix.reaxium_access_control.framework.nfc;

/**
 * Readings of the id bytes of a card. The decimal forms read the bytes as an unsigned number: toDec
 * with the first byte as the least significant one, toReversedDec with the first byte as the most
 * significant one. The hexadecimal forms give the bytes as pairs of digits separated by spaces:
 * toHex from the last byte to the first, toReversedHex from the first to the last.
 */
public class NfcUtil {

    //***************************************************************************************

    public static long toDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        if (bytes != null) {
            for (byte b : bytes) {
                result += (b & 0xffL) * factor;
                factor *= 256L;
            }
        }
        return result;
    }

    //***************************************************************************************

    public static long toReversedDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        if (bytes != null) {
            for (int i = bytes.length - 1; i >= 0; --i) {
                result += (bytes[i] & 0xffL) * factor;
                factor *= 256L;
            }
        }
        return result;
    }

    //***************************************************************************************

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = bytes.length - 1; i >= 0; --i) {
                appendByte(sb, bytes[i]);
                if (i > 0) {
                    sb.append(' ');
                }
            }
        }
        return sb.toString();
    }

    //***************************************************************************************

    public static String toReversedHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i) {
                if (i > 0) {
                    sb.append(' ');
                }
                appendByte(sb, bytes[i]);
            }
        }
        return sb.toString();
    }

    //***************************************************************************************

    private static void appendByte(StringBuilder sb, byte value) {
        int b = value & 0xff;
        if (b < 0x10) {
            sb.append('0');
        }
        sb.append(Integer.toHexString(b));
    }

}
