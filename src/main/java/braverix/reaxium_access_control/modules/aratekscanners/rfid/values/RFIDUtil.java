/*
 * Shared constants and helpers for the RFID tasks: card layout sizes and positions, long-to-byte
 * conversion both ways, and translation of reader error codes into localized text with the code
 * appended. The write tasks size their buffers from BYTE_BLOCK_SIZE and BYTE_SECTOR_SIZE and pass
 * reader error codes through getICCardErrorString.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.values;

import android.content.Context;

import braverix.reaxium_access_control.R;

import java.nio.ByteBuffer;

public class RFIDUtil {

    public static final int BYTE_BLOCK_SIZE = 16;
    /**
     * 64 equals four 16-byte blocks, and SectorWriteRfidTask multiplies it by SECTOR_KEY to size
     * its buffer.
     */
    public static final int BYTE_SECTOR_SIZE = 64;
    /**
     * The block number WriteRfidTask writes to; its sector comes from the reader's blockToSector.
     */
    public static final int BLOCK = 4;

    /**
     * Used as the sector number in SectorWriteRfidTask and as the multiplier for that task's
     * buffer size.
     */
    public final static int SECTOR_KEY = 1;


    /**
     * Produces 8 bytes in big-endian order, so 1 becomes seven zero bytes followed by 01.
     */
    public static byte[] longToBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong( value);
        return buffer.array();
    }

    /**
     * The input must hold exactly 8 bytes: more overflow on put, and fewer leave the limit below 8
     * after flip, so getLong throws BufferUnderflowException. flip moves the position back to 0 so
     * reading starts at the first byte written.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Known codes pick a string resource, and any other code falls to error_other. The code is
     * always appended, so -1004 yields the error_timeout text plus " Error code: -1004", and 0
     * yields the success text plus " Error code: 0".
     */
    public static String getICCardErrorString(Context context, int error) {
        int resID;
        switch (error) {
            case 0:
                resID = R.string.operation_successful;
                break;
            case -3004:
                resID = R.string.error_card_not_activate;
                break;
            case -3001:
                resID = R.string.error_invalid_card;
                break;
            case -3003:
                resID = R.string.error_card_validate_failed;
                break;
            case -3000:
                resID = R.string.error_no_card;
                break;

            case -1001:
                resID = R.string.error_wrong_connection;
                break;
            case -1000:
                resID = R.string.error_operation_failed;
                break;
            case -1002:
                resID = R.string.error_device_busy;
                break;
            case -1003:
                resID = R.string.error_device_not_open;
                break;
            case -1004:
                resID = R.string.error_timeout;
                break;
            case -1005:
                resID = R.string.error_no_permission;
                break;
            case -1006:
                resID = R.string.error_wrong_parameter;
                break;
            case -1007:
                resID = R.string.error_decode;
                break;
            case -1008:
                resID = R.string.error_initialization_failed;
                break;
            case -1009:
                resID = R.string.error_unknown;
                break;
            case -1010:
                resID = R.string.error_not_support;
                break;
            case -1011:
                resID = R.string.error_not_enough_memory;
                break;
            case -1012:
                resID = R.string.error_device_not_found;
                break;
            case -1013:
                resID = R.string.error_device_reopen;
                break;
            default:
                resID = R.string.error_other;
        }

        return context.getString(resID) + " Error code: " + error;
    }
}
