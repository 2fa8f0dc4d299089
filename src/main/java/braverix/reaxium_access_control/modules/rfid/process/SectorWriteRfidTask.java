/*
 * Writes a user id onto the card's sector 1. After the activation retry, it authenticates sector 1
 * with key B and the default key. It then fills a 64-byte buffer that holds the id in its first
 * four bytes, big-endian, with zeros after, and writes that buffer to the sector. This is the
 * layout SectorReadRfidTask reads back. Success is reported as CARD_WRITE_SUCCESS, with a response
 * that carries only the code. Failures report the reader's error string and a null exception. The
 * card number is not read.
 */
package braverix.reaxium_access_control.modules.rfid.process;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.rfid.model.DataWriteCard;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.rfid.values.RFIDUtil;

import java.nio.ByteBuffer;

public class SectorWriteRfidTask extends RFIDTask {
    private RFIDController rfidController;
    private ICCardReader mReader;
    /**
     * Set at construction and the only source of the id written. The request passed to execute is
     * not consulted.
     */
    private DataWriteCard dataWriteCard;

    public SectorWriteRfidTask(ICCardReader mReader,
                               DataWriteCard dataWriteCard,
                               RFIDController rfidController) {
        super(mReader, rfidController);
        this.mReader = mReader;
        this.dataWriteCard = dataWriteCard;
    }

    @Override
    public void task(RFIDProcessRequest rfidProcessRequest) {
        try {
            Result res;
            do {
                res = mReader.activate();
            } while (res.error == -3000 && !isCancelled());
            if (!isCancelled()) {
                if (res.error != 0) {
                    getRfidController()
                            .notifyError("CARD_WRITE_FAILED",
                                    RFIDUtil.getICCardErrorString(getRfidController().getContext(), res.error), null);
                    return;
                }

                int error = mReader.authenticateSectorWithKeyB(1, ICCardReader.KEY_DEFAULT);

                if (error == 0) {
                    int sector = 1;

                    // the user id goes at the start of the 64-byte sector buffer
                    final ByteBuffer wrapper = ByteBuffer.allocate(64);
                    // putInt writes at position 0 and array() returns all 64 bytes. An id of 300
                    // becomes 00 00 01 2C followed by 60 zero bytes, so the rest of the sector is
                    // overwritten with zeros.
                    byte[] bytes = wrapper.putInt(dataWriteCard.getUserId()).array();
                    // writeSector returns its status as a plain int, unlike readSector, which
                    // wraps it in a Result.
                    error = mReader.writeSector(sector, bytes);

                    if (error == 0) {
                        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                        rfidProcessResponse.setCode("CARD_WRITE_SUCCESS");
                        getRfidController()
                                .notifySuccess(rfidProcessResponse);
                    } else {
                        getRfidController()
                                .notifyError("CARD_WRITE_FAILED",
                                        RFIDUtil.getICCardErrorString(getRfidController().getContext(), error), null);
                        return;
                    }
                } else {
                    // -1010 gets its own SECTOR_NO_SUPPORT code. Any other nonzero authentication
                    // code falls through to CARD_VALIDATE_FAILED.
                    if (error == -1010) { //card not supports authentication
                        getRfidController()
                                .notifyError("SECTOR_NO_SUPPORT",
                                        RFIDUtil.getICCardErrorString(getRfidController().getContext(), error), null);
                        return;
                    }

                    getRfidController()
                            .notifyError("CARD_VALIDATE_FAILED",
                                    RFIDUtil.getICCardErrorString(getRfidController().getContext(), error), null);
                    return;
                }
            }
        } catch (Exception e) {
            getRfidController().notifyError("NOT_HANDLED_EXCEPTION", e.getMessage(), e);
        }
    }

    @Override
    public void beforeTask() {
        // Reuses the identification start action with its own message and a null payload.
        getRfidController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "Starting the write rfid task process", null);
    }

    @Override
    public void afterTask() {
        // Reached only after task returns normally.
        iamDoneHere();
    }


}
