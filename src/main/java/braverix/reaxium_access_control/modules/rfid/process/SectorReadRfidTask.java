/*
 * Reads the stored user id once, using whole-sector access. After the same activation retry and
 * card-number parse, it authenticates sector 1 with key B and the default key. It reads the full
 * sector and takes the first four bytes, big-endian, as the user id, which is the layout
 * SectorWriteRfidTask writes. Success is reported as CARD_READ_SUCCESS with the card number and
 * user id. This task sends no progress-dialog actions. Each coded failure passes the reader's
 * error string as the message and null as the exception.
 */
package braverix.reaxium_access_control.modules.rfid.process;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.rfid.values.RFIDUtil;

import java.nio.ByteBuffer;

public class SectorReadRfidTask extends RFIDTask {
    private RFIDController rfidController;
    private ICCardReader mReader;

    public SectorReadRfidTask(ICCardReader mReader,
                              RFIDController rfidController) {
        super(mReader, rfidController);
        this.mReader = mReader;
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
                            .notifyError("CARD_READ_FAILED",
                                    RFIDUtil.getICCardErrorString(getRfidController().getContext(), res.error), null);
                    return;
                }

                byte[] cardInfo = (byte[]) res.data;

                StringBuffer cardNumberBuffer = new StringBuffer();
                for (int i = 0; i < cardInfo.length; i++) {
                    cardNumberBuffer.append(String.format("%02x", cardInfo[i]));
                }

                // Same base-16 parse of the card bytes as the block readers. Example: 04 A1 gives
                // 1185.
                long cardID = Long.parseLong(cardNumberBuffer.toString(), 16);

                // Uses key B here, where the block readers use key A.
                int error = mReader.authenticateSectorWithKeyB(1, ICCardReader.KEY_DEFAULT);

                if (error == 0) {
                    int sector = 1;
                    // The whole sector comes back, but only its first four bytes are decoded.
                    res = mReader.readSector(sector);
                    if (res.error == 0) {
                        byte[] barCount = (byte[]) res.data;
                        final ByteBuffer wrapper = ByteBuffer.wrap(barCount);
                        Integer userId = wrapper.getInt();

                        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                        rfidProcessResponse.setCode("CARD_READ_SUCCESS");
                        rfidProcessResponse.setCardNumber(cardID);
                        rfidProcessResponse.setUserdId(userId);

                        getRfidController()
                                .notifySuccess(rfidProcessResponse);
                    } else {
                        getRfidController()
                                .notifyError("CARD_READ_FAILED",
                                        RFIDUtil.getICCardErrorString(getRfidController().getContext(), res.error), null);
                        return;
                    }
                } else {
                    // -1010 is told apart from other authentication codes only inside the failure
                    // branch, so it gets its own SECTOR_NO_SUPPORT code.
                    if (error == -1010) { //card not supports authentication
                        getRfidController()
                                .notifyError("SECTOR_NO_SUPPORT",
                                        RFIDUtil.getICCardErrorString(getRfidController().getContext(), error), null);
                        return;
                    }
                    if (error == -3003) {   // -3003 card is already sleep, need reactivate
                        // Reactivates on -3003, ignores the result, and still reports
                        // CARD_VALIDATE_FAILED.
                        mReader.activate();
                    }

                    getRfidController()
                            .notifyError("CARD_VALIDATE_FAILED",
                                    RFIDUtil.getICCardErrorString(getRfidController().getContext(), error), null);
                    return;
                }
            }
        } catch (Exception e) {
            // The message is e.getMessage(), which can be null for exceptions created without one.
            getRfidController().notifyError("NOT_HANDLED_EXCEPTION", e.getMessage(), e);
        }
    }

    @Override
    public void beforeTask() {
        getRfidController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "Starting the read rfid task process", null);
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }


}
