// Stand-in for cn.com.pelnofen.iccard.ICCardReader of the Pelnofen device SDK (no registry serves it): the
// MIFARE Classic 1K card reader. The run or the test presents a card (putCard) and takes it away (removeCard);
// reads and writes go to that card's memory.
package cn.com.pelnofen.iccard;

import android.content.Context;

import cn.com.pelnofen.util.Result;

import java.util.Arrays;

/**
 * The device's one IC card reader. A card has 16 sectors of 4 blocks of 16 bytes; the last block of a sector (its
 * trailer) holds key A (bytes 0-5), the access bits and key B (bytes 10-15). A card is activated, then a sector is
 * authenticated with one of its keys before its blocks are read or written; a failed authentication halts the card
 * until it is activated again.
 */
public class ICCardReader {

    public static final int RESULT_OK = 0;
    public static final int DEVICE_NOT_OPEN = -1003;
    public static final int WRONG_PARAMETER = -1006;
    public static final int NO_CARD = -3000;
    public static final int VALIDATE_FAILED = -3003;
    public static final int CARD_NOT_ACTIVATE = -3004;

    public static final byte[] KEY_DEFAULT = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public static final byte[] KEY_NFC_FORUM = {(byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7};

    private static final int SECTORS = 16;
    private static final int BLOCK_SIZE = 16;
    private static final int SECTOR_SIZE = 4 * BLOCK_SIZE;
    private static final byte[] DEFAULT_ACCESS_BITS = {(byte) 0xFF, 0x07, (byte) 0x80, 0x69};

    /**
     * How long activate() waits for a card before answering NO_CARD.
     */
    private static final long ACTIVATE_TIMEOUT_MILLIS = 100;

    private static ICCardReader instance;

    private static final Object field = new Object();
    private static byte[] cardUid;
    private static byte[] cardMemory;
    /**
     * Counts the cards presented, so an activation holds only for the card it woke.
     */
    private static int cardCount;

    private boolean powered;
    private boolean opened;
    private int activatedCard = -1;
    private int authenticatedSector = -1;

    private ICCardReader() {
    }

    public static synchronized ICCardReader getInstance(Context context) {
        if (instance == null) {
            instance = new ICCardReader();
        }
        return instance;
    }

    /**
     * Presents a card to the reader: uid is its serial number (4 or 7 bytes), memory its 1024 bytes, or null for a
     * blank card (zeros, default keys).
     */
    public static void putCard(byte[] uid, byte[] memory) {
        synchronized (field) {
            cardUid = uid.clone();
            if (memory == null) {
                memory = new byte[SECTORS * SECTOR_SIZE];
                System.arraycopy(uid, 0, memory, 0, Math.min(uid.length, BLOCK_SIZE));
                for (int sector = 0; sector < SECTORS; sector++) {
                    int trailer = sector * SECTOR_SIZE + 3 * BLOCK_SIZE;
                    System.arraycopy(KEY_DEFAULT, 0, memory, trailer, 6);
                    System.arraycopy(DEFAULT_ACCESS_BITS, 0, memory, trailer + 6, 4);
                    System.arraycopy(KEY_DEFAULT, 0, memory, trailer + 10, 6);
                }
            } else if (memory.length != SECTORS * SECTOR_SIZE) {
                throw new IllegalArgumentException("A card holds " + SECTORS * SECTOR_SIZE + " bytes");
            }
            cardMemory = memory.clone();
            cardCount++;
            field.notifyAll();
        }
    }

    /**
     * Takes the card away; returns its memory as last written, or null when no card was there.
     */
    public static byte[] removeCard() {
        synchronized (field) {
            byte[] memory = cardMemory;
            cardUid = null;
            cardMemory = null;
            cardCount++;
            return memory;
        }
    }

    public synchronized int powerOn() {
        powered = true;
        return RESULT_OK;
    }

    public synchronized int open() {
        if (!powered) {
            return DEVICE_NOT_OPEN;
        }
        opened = true;
        return RESULT_OK;
    }

    public synchronized int close() {
        opened = false;
        activatedCard = -1;
        authenticatedSector = -1;
        return RESULT_OK;
    }

    public synchronized int powerOff() {
        close();
        powered = false;
        return RESULT_OK;
    }

    /**
     * Wakes the card in the field: data is its uid.
     */
    public Result activate() {
        synchronized (this) {
            activatedCard = -1;
            authenticatedSector = -1;
            if (!opened) {
                return new Result(DEVICE_NOT_OPEN, null);
            }
        }
        synchronized (field) {
            long deadline = System.currentTimeMillis() + ACTIVATE_TIMEOUT_MILLIS;
            long left = ACTIVATE_TIMEOUT_MILLIS;
            while (cardUid == null && left > 0) {
                try {
                    field.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                left = deadline - System.currentTimeMillis();
            }
            if (cardUid == null) {
                return new Result(NO_CARD, null);
            }
            synchronized (this) {
                activatedCard = cardCount;
            }
            return new Result(RESULT_OK, cardUid.clone());
        }
    }

    public int authenticateSectorWithKeyA(int sector, byte[] key) {
        return authenticate(sector, key, 0);
    }

    public int authenticateSectorWithKeyB(int sector, byte[] key) {
        return authenticate(sector, key, 10);
    }

    public int blockToSector(int block) {
        return block / 4;
    }

    public Result readBlock(int block) {
        synchronized (field) {
            int error = checkAccess(blockToSector(block));
            if (error != RESULT_OK) {
                return new Result(error, null);
            }
            return new Result(RESULT_OK, readBytes(block * BLOCK_SIZE, BLOCK_SIZE));
        }
    }

    /**
     * Writes a data block: 16 bytes, not the manufacturer block 0 nor a sector trailer.
     */
    public int writeBlock(int block, byte[] data) {
        synchronized (field) {
            if (block <= 0 || block % 4 == 3 || data == null || data.length != BLOCK_SIZE) {
                return WRONG_PARAMETER;
            }
            int error = checkAccess(blockToSector(block));
            if (error != RESULT_OK) {
                return error;
            }
            System.arraycopy(data, 0, cardMemory, block * BLOCK_SIZE, BLOCK_SIZE);
            return RESULT_OK;
        }
    }

    public Result readSector(int sector) {
        synchronized (field) {
            int error = checkAccess(sector);
            if (error != RESULT_OK) {
                return new Result(error, null);
            }
            return new Result(RESULT_OK, readBytes(sector * SECTOR_SIZE, SECTOR_SIZE));
        }
    }

    /**
     * Writes the sector's data blocks from 64 bytes; the parts for the manufacturer block and the trailer are
     * left out.
     */
    public int writeSector(int sector, byte[] data) {
        synchronized (field) {
            if (data == null || data.length != SECTOR_SIZE) {
                return WRONG_PARAMETER;
            }
            int error = checkAccess(sector);
            if (error != RESULT_OK) {
                return error;
            }
            for (int i = sector == 0 ? 1 : 0; i < 3; i++) {
                System.arraycopy(data, i * BLOCK_SIZE, cardMemory, sector * SECTOR_SIZE + i * BLOCK_SIZE, BLOCK_SIZE);
            }
            return RESULT_OK;
        }
    }

    private int authenticate(int sector, byte[] key, int keyOffset) {
        synchronized (field) {
            synchronized (this) {
                if (sector < 0 || sector >= SECTORS || key == null || key.length != 6) {
                    return WRONG_PARAMETER;
                }
                if (activatedCard != cardCount || cardMemory == null) {
                    return CARD_NOT_ACTIVATE;
                }
                int trailer = sector * SECTOR_SIZE + 3 * BLOCK_SIZE + keyOffset;
                if (!Arrays.equals(key, Arrays.copyOfRange(cardMemory, trailer, trailer + 6))) {
                    activatedCard = -1;
                    authenticatedSector = -1;
                    return VALIDATE_FAILED;
                }
                authenticatedSector = sector;
                return RESULT_OK;
            }
        }
    }

    /**
     * Whether the card is still in the field, activated and the sector authenticated.
     */
    private int checkAccess(int sector) {
        synchronized (this) {
            if (sector < 0 || sector >= SECTORS) {
                return WRONG_PARAMETER;
            }
            if (activatedCard != cardCount || cardMemory == null) {
                return CARD_NOT_ACTIVATE;
            }
            return sector == authenticatedSector ? RESULT_OK : VALIDATE_FAILED;
        }
    }

    /**
     * Card bytes as the reader returns them: the keys of a trailer read as zeros.
     */
    private static byte[] readBytes(int offset, int length) {
        byte[] data = Arrays.copyOfRange(cardMemory, offset, offset + length);
        for (int block = 0; block < length / BLOCK_SIZE; block++) {
            if (((offset / BLOCK_SIZE) + block) % 4 == 3) {
                Arrays.fill(data, block * BLOCK_SIZE, block * BLOCK_SIZE + 6, (byte) 0);
                Arrays.fill(data, block * BLOCK_SIZE + 10, block * BLOCK_SIZE + 16, (byte) 0);
            }
        }
        return data;
    }
}
