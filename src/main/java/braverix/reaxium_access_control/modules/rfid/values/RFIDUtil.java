/*
 * Holds the card layout constants the RFID tasks use and small helpers: conversion between a long
 * and its 8 big-endian bytes, and translation of ICCardReader result codes into localized
 * messages.
 */
package braverix.reaxium_access_control.modules.rfid.values;

import android.content.Context;

import braverix.reaxium_access_control.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RFIDUtil {

    /**
     * A sector of 64 bytes is four blocks of 16; the write task sizes its buffer from
     * BYTE_BLOCK_SIZE and writes block BLOCK.
     */
    public static final int BYTE_BLOCK_SIZE = 16; //Bytes
    public static final int BYTE_SECTOR_SIZE = 64; //Bytes
    public static final int BLOCK = 4;
    public static final int SECTOR_KEY = 1;

    public static byte[] longToBytes(long x) {
        // Long.SIZE / Byte.SIZE is 64 / 8 = 8 bytes, stored big-endian by putLong.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] bytes) {
        // Input longer than 8 bytes overflows put, and shorter than 8 underflows getLong; e.g. the
        // output of longToBytes(258), ending 01 02, gives back 258.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.put(bytes);
        ((Buffer) buffer).flip();//need flip
        return buffer.getLong();
    }

    public static String getICCardErrorString(Context _context, int error) {
        int strid;
        // Codes without a case fall to error_other, and the number is appended either way, e.g.
        // -1004 yields the error_timeout string followed by " Error code: -1004".
        switch (error) {
            case 0:
                strid = R.string.operation_successful;
                break;
            case -1000:
                strid = R.string.error_operation_failed;
                break;
            case -1001:
                strid = R.string.error_wrong_connection;
                break;
            case -1002:
                strid = R.string.error_device_busy;
                break;
            case -1003:
                strid = R.string.error_device_not_open;
                break;
            case -1004:
                strid = R.string.error_timeout;
                break;
            case -1005:
                strid = R.string.error_no_permission;
                break;
            case -1006:
                strid = R.string.error_wrong_parameter;
                break;
            case -1007:
                strid = R.string.error_decode;
                break;
            case -1008:
                strid = R.string.error_initialization_failed;
                break;
            case -1009:
                strid = R.string.error_unknown;
                break;
            case -1010:
                strid = R.string.error_not_support;
                break;
            case -1011:
                strid = R.string.error_not_enough_memory;
                break;
            case -1012:
                strid = R.string.error_device_not_found;
                break;
            case -1013:
                strid = R.string.error_device_reopen;
                break;
            case -3000:
                strid = R.string.error_no_card;
                break;
            case -3001:
                strid = R.string.error_invalid_card;
                break;
            case -3003:
                strid = R.string.error_card_validate_failed;
                break;
            case -3004:
                strid = R.string.error_card_not_activate;
                break;
            default:
                strid = R.string.error_other;
                break;
        }
        return _context.getString(strid) + " Error code: " + error;
    }

}
