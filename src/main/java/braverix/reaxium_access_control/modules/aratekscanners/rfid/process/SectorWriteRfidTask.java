/*
 * Writes a user ID onto a contactless card as a whole sector and reports the outcome through the
 * controller inherited from RFIDTask. task polls the reader until a card activates or the task is
 * cancelled, then authenticates sector SECTOR_KEY with key B and the reader's default key. After
 * that it writes a 64-byte buffer that starts with the ID. Success goes to notifySuccess with
 * CARD_WRITE_SUCCESS, and each failure goes to notifyError with a message constant and the text
 * from getICCardErrorString. beforeTask announces the start and afterTask calls iamDoneHere.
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

import static braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil.BYTE_SECTOR_SIZE;
import static braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil.SECTOR_KEY;
import static braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil.getICCardErrorString;

public class SectorWriteRfidTask  extends RFIDTask{

    /**
     * The reader is kept here as well as passed to the superclass, and every card call in task
     * goes through this field.
     */
    private ICCardReader mReader;
    /**
     * Supplies the user ID, which task reads only after sector authentication returns 0.
     */
    private DataWriteCard dataWriteCard;
    private RFIDController rfidController;

    public SectorWriteRfidTask(ICCardReader mReader, DataWriteCard dataWriteCard, RFIDController rfidController) {
        super(mReader,rfidController);
        this.mReader = mReader;
        this.dataWriteCard = dataWriteCard;
    }

    @Override
    public void task(RFIDProcessRequest rfidProcessRequest) {
        // Any exception from the reader calls or from building the buffer lands in the catch
        // below.
        try {

            Result result;
            // Activate card and save card information to result; -3000 means no card yet
            do {
                // Each iteration calls activate again at once; only -3000 (no card) keeps polling,
                // so any other error leaves the loop immediately.
                result = this.mReader.activate();
            } while (result.error == -3000 && !this.isCancelled());

            // A cancelled task writes nothing and sends no notification, even if a card activated
            // just before cancellation.
            if (!isCancelled()) {
                if (result.error == 0) {

                        // SECTOR_KEY serves as the sector number here and in writeSector, so both
                        // calls target sector 1.
                        int errorCode = this.mReader.authenticateSectorWithKeyB(SECTOR_KEY, ICCardReader.KEY_DEFAULT);

                        // The buffer below is SECTOR_KEY * BYTE_SECTOR_SIZE = 1 * 64 = 64 bytes.
                        // putInt fills the first 4 bytes big-endian and leaves the rest zero, so
                        // ID 258 becomes 00 00 01 02 followed by 60 zero bytes.
                        if (errorCode == 0) {
                            // Convert user ID (integer) to byte array
                            byte[] userId = ByteBuffer.allocate(SECTOR_KEY *BYTE_SECTOR_SIZE).putInt(dataWriteCard.getUserId()).array();

                            // Write user ID to sector.
                            int writeCode = this.mReader.writeSector(SECTOR_KEY, userId);

                            if (writeCode == 0) {
                                RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                                rfidProcessResponse.setCode(RFIDMessages.CARD_WRITE_SUCCESS);
                                getRfidController().notifySuccess(rfidProcessResponse);
                            } else {// Write user ID failed.
                                // The detail text carries the reader's message plus the code, for
                                // example the error_operation_failed text followed by " Error
                                // code: -1000".
                                getRfidController().notifyError(RFIDMessages.CARD_WRITE_FAILED, getICCardErrorString(getRfidController().getContext(), writeCode), null);
                            }

                        } else if (errorCode == -1010) {// Sector authentication not supported.
                            // -1010 alone is reported as SECTOR_NO_SUPPORT; every other nonzero
                            // authentication code falls to CARD_VALIDATE_FAILED below.
                            getRfidController().notifyError(RFIDMessages.SECTOR_NO_SUPPORT, getICCardErrorString(getRfidController().getContext(), errorCode), null);
                        } else {
                            getRfidController().notifyError(RFIDMessages.CARD_VALIDATE_FAILED, getICCardErrorString(getRfidController().getContext(), errorCode), null);
                        }

                } else {
                    // An activation error other than -3000, such as -3001 for an invalid card, is
                    // reported as a write failure.
                    getRfidController().notifyError(RFIDMessages.CARD_WRITE_FAILED, getICCardErrorString(getRfidController().getContext(), result.error), null);
                }


            }
        } catch (Exception e) {
            // Only the exception's message is passed as text, and the exception itself goes along
            // as the third argument.
            getRfidController().notifyError(RFIDMessages.NOT_HANDLED_EXCEPTION, e.getMessage(), e);
        }
    }

    @Override
    public void beforeTask() {
        // The write task reuses the identification start code; only the text names the write.
        getRfidController().notifyAction( RFIDMessages.IDENTIFICATION_PROCESS_HAS_STARTED, "Starting the write rfid task process", null);
    }

    @Override
    public void afterTask() {
        // iamDoneHere is inherited from RFIDTask.
        this.iamDoneHere();
    }
}
