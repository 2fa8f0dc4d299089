/*
 * Makes one pass that activates the card, derives the card number from its UID, authenticates the
 * sector with key B and the default key, reads the whole sector and takes the user id from its
 * first four bytes. Results go straight to the controller as notifySuccess with code
 * CARD_READ_SUCCESS, or as notifyError with a failure code and the translated reader message. No
 * progress dialog actions are sent.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.process;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil;

import java.nio.ByteBuffer;

public class SectorReadRfidTask extends RFIDTask {
	
	
	/**
	 * task reads the reader from this field, set once from the constructor's argument.
	 */
	private ICCardReader mReader;
	private RFIDController rfidController;
	
	
	/* ***************************************************************************** */
	/* ***************************** [Métodos de Generación] *********************** */
	/* ***************************************************************************** */
	
	public SectorReadRfidTask(ICCardReader reader, RFIDController rfidController) {
		super(reader, rfidController);
		this.mReader = reader;
	}
	
	/* ***************************************************************************** */
	/* ****************************** [TO Implement] ***************************** */
	/* ***************************************************************************** */
	
	@Override
	public void task(RFIDProcessRequest request) {
		try {
			Result r;
	        // keep activating while the reader answers -3000
	        do{
	           // No delay between retries; if the task is cancelled during the spin, the pass ends
	           // with no report at all.
	           r = mReader.activate();
	        }while(r.error==-3000 && !this.isCancelled());
	        
	        if(!this.isCancelled()){
	            if (r.error == 0) {
		            byte[] v = (byte[]) r.data;
		            StringBuffer sb = new StringBuffer();
		            for (int i = 0; i < v.length; i++) {
		                sb.append(String.format("%02x", v[i]));
		            }
		            
		            // UID bytes 12 34 give hex "1234" and card number 4660; a UID too wide for a
		            // long throws into the outer catch.
		            long cardNumber = Long.parseLong(sb.toString(),16);
		            
		            int ret = mReader.authenticateSectorWithKeyB(RFIDUtil.SECTOR_KEY, ICCardReader.KEY_DEFAULT);
		            // Success is tested before -1010, and every other nonzero code, -3003
		            // included, is reported as CARD_VALIDATE_FAILED.
		            if (ret == 0) {		                
		            	// Authenticate OK, and then read sector 1
		            	Result sector = mReader.readSector(RFIDUtil.SECTOR_KEY);
		            	
			        	if (sector.error == 0) {
			        		// Only the first four of the sector's bytes are used, read big-endian,
			        		// so 00 00 00 07 gives user id 7.
			        		Integer idUser = ByteBuffer.wrap((byte[])sector.data).getInt();
	                		
	                		RFIDProcessResponse processResponse = new RFIDProcessResponse();
	                		processResponse.setCode("CARD_READ_SUCCESS");
	                		processResponse.setCardNumber(cardNumber);
	                		processResponse.setUserdId(idUser);
	                		
	                		getRfidController().notifySuccess(processResponse);
		                } else {
		                	String msg = RFIDUtil.getICCardErrorString(getRfidController().getContext(), sector.error);
		                	// Failure reports here pass a null exception; only the outer catch
		                	// supplies one.
		                	getRfidController().notifyError("CARD_READ_FAILED", msg, null);
		                }
			        	
		            }  else if (ret == -1010) {
		            	String msg = RFIDUtil.getICCardErrorString(getRfidController().getContext(), ret);
		            	getRfidController().notifyError("SECTOR_NO_SUPPORT", msg, null);
		            } else {
		            	if(ret == -3003){
		            		// One more activation on -3003, with its result unchecked.
		            		mReader.activate();
		            	}
		            	String msg = RFIDUtil.getICCardErrorString(getRfidController().getContext(), ret);
		            	getRfidController().notifyError("CARD_VALIDATE_FAILED", msg, null);
		            }
		        } else {
		        	String msg = RFIDUtil.getICCardErrorString(getRfidController().getContext(), r.error);
		        	getRfidController().notifyError("CARD_READ_FAILED", msg, null);
		        }
	        }
		} catch (Exception e) {
			// Uses the exception's own message as the detail, which may be null.
			getRfidController().notifyError("NOT_HANDLED_EXCEPTION", e.getMessage(), e);
		}

	}
	
	@Override
	public void beforeTask() {
		getRfidController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "Starting the read rfid task process", null);		
	}

	@Override
	public void afterTask() {
		// Sets the base flag once the single pass is over.
		this.iamDoneHere();		
	}


}
