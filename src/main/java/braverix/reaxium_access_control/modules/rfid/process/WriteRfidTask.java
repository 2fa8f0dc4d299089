/*
 * Writes a user id onto an RFID card through the ICCardReader and reports the outcome to the
 * RFIDController. task waits for a card by repeating activation, shows a progress dialog,
 * authenticates the sector holding RFIDUtil.BLOCK with the default key A, then writes the id into
 * that block. Every outcome after the dialog appears closes it before calling notifySuccess or
 * notifyError, and any exception is reported as NOT_HANDLED_EXCEPTION.
 */
package braverix.reaxium_access_control.modules.rfid.process;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.rfid.model.DataWriteCard;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.rfid.values.RFIDMessages;
import braverix.reaxium_access_control.modules.rfid.values.RFIDUtil;

import java.nio.ByteBuffer;

public class WriteRfidTask extends RFIDTask {

    private ICCardReader mReader;
    /**
     * The id to write, read only after authentication succeeds.
     */
    private DataWriteCard dataWriteCard;

    public WriteRfidTask(ICCardReader mReader, DataWriteCard dataWriteCard, RFIDController rfidController) {
        super(mReader, rfidController);
        this.mReader = mReader;
        this.dataWriteCard = dataWriteCard;
    }

    @Override
    public void task(RFIDProcessRequest request) {
        try {

            //Activate card, retrying while no card is present (-3000).
            Result res;
            // There is no delay between attempts, so this spins until a card appears or the task
            // is cancelled; any other result code ends the loop at once.
            do {
                res = mReader.activate();
            } while (res.error == -3000 && !isCancelled());

            // Returning here happens before the dialog is shown, so a cancelled write sends no
            // notification from this method.
            if(isCancelled()){
                return;
            }

            getRfidController().notifyAction(RFIDMessages.SHOW_PROGRESS_DIALOG, RFIDMessages.WRITE_TASK, "");

            if (res.error == 0) {
                int error;
                // Authentication has to succeed before writeBlock; the sector comes from the
                // reader's blockToSector for block 4.
                error = mReader.authenticateSectorWithKeyA(mReader.blockToSector(RFIDUtil.BLOCK), ICCardReader.KEY_DEFAULT);

                if (error != 0) {
                    // -1010: operation not supported by the card
                    if (error == -1010) {

                        getRfidController().notifyAction(RFIDMessages.CLOSE_PROGRESS_DIALOG, RFIDMessages.WRITE_TASK, "");

                        // The message is the localized error text followed by " Error code: " and
                        // the number, e.g. the error_not_support string then " Error code: -1010".
                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), error));
                        getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS,
                                RFIDMessages.ERROR_NOT_SUPPORT, exception);

                    } else {

                        getRfidController().notifyAction(RFIDMessages.CLOSE_PROGRESS_DIALOG, RFIDMessages.WRITE_TASK, "");

                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), error));
                        getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS,
                                RFIDMessages.CARD_WRITE_FAILED, exception);

                    }
                    // Returning here keeps the write from running against a sector that was not
                    // authenticated.
                    return;
                }

                //Setup block data to write.
                byte[] bytes = ByteBuffer.allocate(RFIDUtil.BYTE_BLOCK_SIZE).putInt(dataWriteCard.getUserId()).array();

                //Write block.
                if ((error = mReader.writeBlock(RFIDUtil.BLOCK, bytes)) == 0){

                    // Reached only when writeBlock returned 0; the block held the id as 4
                    // big-endian bytes followed by 12 zero bytes, e.g. id 258 gives 00 00 01 02
                    // and then zeros.
                    RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                    rfidProcessResponse.setCode(RFIDMessages.CARD_WRITE_SUCCESS);

                    getRfidController().notifyAction(RFIDMessages.CLOSE_PROGRESS_DIALOG, RFIDMessages.WRITE_TASK, "");
                    getRfidController().notifySuccess(rfidProcessResponse);
                }else{

                    getRfidController().notifyAction(RFIDMessages.CLOSE_PROGRESS_DIALOG, RFIDMessages.WRITE_TASK, "");

                    Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), error));
                    getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS,
                            RFIDMessages.CARD_WRITE_FAILED, exception);
                }
            }else {

                getRfidController().notifyAction(RFIDMessages.CLOSE_PROGRESS_DIALOG, RFIDMessages.WRITE_TASK, "");

                // Here res.error is neither 0 nor -3000, since -3000 keeps the loop running until
                // cancellation.
                Exception exception = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), res.error));
                getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS,
                        RFIDMessages.CARD_WRITE_FAILED, exception);
            }

        }catch (Exception e){
            getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS, RFIDMessages.NOT_HANDLED_EXCEPTION, e);
        }
    }

    @Override
    public void beforeTask() {
        // Reuses the identification start key, with a message specific to writing and a null third
        // argument.
        getRfidController().notifyAction(RFIDMessages.IDENTIFICATION_PROCESS_HAS_STARTED, "Starting the write card tasks process", null);
    }

    @Override
    public void afterTask() {
        iamDoneHere();
    }

}
