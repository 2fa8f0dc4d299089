/*
 * Writes a user ID into one data block of a contactless card and reports results through the
 * controller from RFIDTask. task polls activate until a card is present or the task is cancelled,
 * authenticates the sector that holds block BLOCK with key A and the default key, then writes a
 * 16-byte buffer that starts with the ID. Every branch except the catch first sends
 * CLOSE_PROGRESS_DIALOG tagged WRITE_TASK, then sends the success or error notice. Errors are sent
 * as ERROR_WRITE_RFID_PROCESS with a message constant, and the reader's error text travels as the
 * message of an Exception. beforeTask announces the start and afterTask calls iamDoneHere.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.process;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.DataWriteCard;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDMessages;

import java.nio.ByteBuffer;

import static braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil.BLOCK;
import static braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil.BYTE_BLOCK_SIZE;
import static braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil.getICCardErrorString;

public class WriteRfidTask extends RFIDTask{

    /**
     * The reader is kept here as well as in the superclass, and all card calls in task use this
     * field.
     */
    private ICCardReader mReader;
    /**
     * Source of the user ID, read only once authentication returns 0.
     */
    private DataWriteCard dataWriteCard;

    public WriteRfidTask(ICCardReader mReader, DataWriteCard dataWriteCard, RFIDController rfidController) {
        super(mReader,rfidController);
        this.mReader = mReader;
        this.dataWriteCard = dataWriteCard;
    }

    @Override
    public void task(RFIDProcessRequest rfidProcessRequest) {
        // Exceptions from the reader calls or from building the buffer reach the catch at the end.
        try {

            Result result;
            // Activate card and save card information to result; -3000 means no card yet
            do {
                // Only -3000 (no card) repeats the call, with no pause between tries; any other
                // code ends the loop.
                result = mReader.activate();
            } while (result.error == -3000 && !this.isCancelled());

            // After cancellation nothing is written and neither the close-dialog nor a result
            // notice is sent.
            if(!isCancelled()) {
                if (result.error == 0) {

                    // blockToSector finds the sector that contains block 4. Unlike
                    // SectorWriteRfidTask, this task authenticates with key A.
                    int errorCode = mReader.authenticateSectorWithKeyA( mReader.blockToSector(BLOCK), ICCardReader.KEY_DEFAULT);

                    // The buffer below is BYTE_BLOCK_SIZE = 16 bytes, and putInt writes the ID
                    // big-endian into the first 4. For example, ID 1000 becomes 00 00 03 E8
                    // followed by 12 zero bytes.
                    if (errorCode == 0) {
                        // Convert user ID (integer) to byte array
                        byte[] userId = ByteBuffer.allocate(BYTE_BLOCK_SIZE).putInt(dataWriteCard.getUserId()).array();

                        // Write user ID to block.
                        int writeCode = mReader.writeBlock(BLOCK, userId );

                        // On success the close-dialog action goes out before notifySuccess, so the
                        // dialog is dismissed before the result arrives.
                        if ( writeCode == 0) {
                            RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                            rfidProcessResponse.setCode(RFIDMessages.CARD_WRITE_SUCCESS);
                            getRfidController().notifyAction( RFIDMessages.CLOSE_PROGRESS_DIALOG,RFIDMessages.WRITE_TASK,"");
                            getRfidController().notifySuccess(rfidProcessResponse);
                        } else {// Write user ID failed.
                            getRfidController().notifyAction( RFIDMessages.CLOSE_PROGRESS_DIALOG,RFIDMessages.WRITE_TASK,"");
                            // Here the reader's error text becomes the exception message, while
                            // the second argument is the constant CARD_WRITE_FAILED;
                            // SectorWriteRfidTask passes that text directly instead.
                            Exception e =  new Exception(getICCardErrorString(getRfidController().getContext(), writeCode) );
                            getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS, RFIDMessages.CARD_WRITE_FAILED,e);
                        }

                    } else if (errorCode == -1010) {// Sector authentication not supported.
                        // -1010 maps to the error_not_support text, and its message constant
                        // ERROR_NOT_SUPPORT has the string value "ERROR_NOT_SOPORT".
                        getRfidController().notifyAction( RFIDMessages.CLOSE_PROGRESS_DIALOG,RFIDMessages.WRITE_TASK,"");
                        Exception e =  new Exception(getICCardErrorString(getRfidController().getContext(), errorCode) );
                        getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS, RFIDMessages.ERROR_NOT_SUPPORT,e);
                    } else {// Sector authentication failed.
                        // Authentication codes other than 0 and -1010 are reported with
                        // CARD_WRITE_FAILED, the same constant used for write errors.
                        getRfidController().notifyAction( RFIDMessages.CLOSE_PROGRESS_DIALOG,RFIDMessages.WRITE_TASK,"");
                        Exception e =  new Exception(getICCardErrorString(getRfidController().getContext(), errorCode) );
                        getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS, RFIDMessages.CARD_WRITE_FAILED,e);
                    }

                } else {
                    // An activation error other than -3000 also gets CARD_WRITE_FAILED, with the
                    // reader text for result.error.
                    getRfidController().notifyAction( RFIDMessages.CLOSE_PROGRESS_DIALOG,RFIDMessages.WRITE_TASK,"");
                    Exception e =  new Exception(getICCardErrorString(getRfidController().getContext(), result.error) );
                    getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS, RFIDMessages.CARD_WRITE_FAILED,e);
                }
            }
        } catch (Exception e) {
            // Unlike the branches above, this path sends no CLOSE_PROGRESS_DIALOG before the
            // error.
            getRfidController().notifyError(RFIDMessages.ERROR_WRITE_RFID_PROCESS, RFIDMessages.NOT_HANDLED_EXCEPTION,e);
        }
    }

    @Override
    public void beforeTask() {
        // The same start code as identification is used; only the text marks this as a write.
        getRfidController().notifyAction( RFIDMessages.IDENTIFICATION_PROCESS_HAS_STARTED, "Starting the write card tasks process", null);
    }

    @Override
    public void afterTask() {
        // iamDoneHere comes from RFIDTask.
        this.iamDoneHere();
    }
}
