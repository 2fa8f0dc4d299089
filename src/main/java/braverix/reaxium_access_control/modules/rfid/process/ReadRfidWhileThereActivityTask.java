/*
 * Repeats the block-4 identification of the one-shot reader in a loop until mIsDone is true,
 * pausing 2000 ms after every outcome before polling again. A failed activation is reported as
 * ERROR_READ_RFID_INACTIVE_PROCESS. Authentication and read failures carry fixed messages, with
 * the reader's error string placed in the exception. An exception ends the loop at once. Because
 * afterTask runs only after task returns, the loop stops only when iamDoneHere is called from
 * elsewhere while it runs.
 */
package braverix.reaxium_access_control.modules.rfid.process;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.rfid.values.RFIDUtil;

import java.nio.ByteBuffer;

public class ReadRfidWhileThereActivityTask extends RFIDTask {

    private ICCardReader mReader;

    public ReadRfidWhileThereActivityTask(ICCardReader mReader,
                                          RFIDController rfidController) {
        super(mReader, rfidController);
        this.mReader = mReader;
    }

    @Override
    public void task(RFIDProcessRequest rfidProcessRequest) {
        // mIsDone is tested after each pass, including its pause. At least one pass always runs,
        // and a stop request takes effect only when the current pass ends.
        do {
            try {
                Result res;
                do {
                    // Retries with no delay while activate returns -3000. Cancelling only skips
                    // the body of this pass; the outer loop still ends only through mIsDone.
                    res = mReader.activate();
                } while (res.error == -3000 && !isCancelled());
                if (!isCancelled()) {
                    getRfidController()
                            .notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                    if (res.error != 0) {
                        getRfidController()
                                .notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), res.error));
                        getRfidController()
                                .notifyError("ERROR_READ_RFID_INACTIVE_PROCESS", "CARD_INACTIVE_READ_FAILED", exception);

                        // After the pause, continue in a do-while jumps to the mIsDone test at the
                        // bottom, not straight back to activation.
                        giveMeABreak(2000);
                        //Finish the loop if the controller has killed the flow
                        continue;
                    }

                    byte[] cardInfo = (byte[]) res.data;

                    StringBuffer cardNumberBuffer = new StringBuffer();
                    for (int i = 0; i < cardInfo.length; i++) {
                        cardNumberBuffer.append(String.format("%02x", cardInfo[i]));
                    }

                    // An overflowing card number throws here. The catch then returns, which stops
                    // the whole polling loop.
                    long cardID = Long.parseLong(cardNumberBuffer.toString(), 16);

                    // Uses key A on sector 1 with the default key, the same as the one-shot
                    // reader.
                    int error = mReader.authenticateSectorWithKeyA(1, ICCardReader.KEY_DEFAULT);

                    if (error == -1010) { //card not supports authentication
                        getRfidController()
                                .notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), error));
                        getRfidController()
                                .notifyError("ERROR_READ_RFID_PROCESS", "ERROR_NOT_SOPORT", exception);

                        giveMeABreak(2000);
                        //Finish the loop if the controller has killed the flow
                        continue;
                    }

                    if (error == 0) {
                        int block = 4;

                        res = mReader.readBlock(block);
                        if (res.error == 0) {
                            byte[] barCount = (byte[]) res.data;
                            final ByteBuffer wrapper = ByteBuffer.wrap(barCount);
                            // The first four bytes of block 4 form the big-endian user id. For
                            // example, 00 00 00 07 gives 7.
                            Integer userId = wrapper.getInt();

                            RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                            rfidProcessResponse.setCode("SUCCESSFUL_RFID_IDENTIFICATION_PROCESS");
                            rfidProcessResponse.setCardNumber(cardID);
                            rfidProcessResponse.setUserdId(userId);

                            getRfidController()
                                    .notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                            getRfidController()
                                    .notifySuccess(rfidProcessResponse);

                            // The pause also follows a success, so a card still held on the reader
                            // is read again about every 2 seconds and reported again.
                            giveMeABreak(2000);
                        } else {

                            getRfidController()
                                    .notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                            Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), res.error));
                            getRfidController()
                                    .notifyError("ERROR_READ_RFID_PROCESS", "CARD_READ_FAILED", exception);

                            giveMeABreak(2000);
                        }
                    } else {
                        if (error == -3003) {   // -3003 card is already sleep, need reactivate
                            // Reactivates on -3003 and ignores the result. The error is still
                            // reported and the next pass starts after the pause.
                            mReader.activate();
                        }

                        getRfidController()
                                .notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");

                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), error));
                        getRfidController()
                                .notifyError("ERROR_READ_RFID_PROCESS", "CARD_VALIDATE_FAILED", exception);

                        giveMeABreak(2000);
                    }
                }
            } catch (Exception e) {
                getRfidController().notifyError("ERROR_READ_RFID_PROCESS", "NOT_HANDLED_EXCEPTION", e);
                // Returning here leaves the outer loop as well, so one unexpected exception ends
                // polling even while mIsDone is false.
                return;
            }
        } while (!mIsDone);
    }

    @Override
    public void beforeTask() {
        getRfidController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "Starting the read rfid task process", null);
    }

    @Override
    public void afterTask() {
        // Runs after the loop has already ended, so the loop itself never sees this flag change.
        iamDoneHere();
    }


}
