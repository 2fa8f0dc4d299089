/*
 * Repeats the card identification pass until mIsDone is set. Each round sleeps one second,
 * activates the card, builds the card number from its UID, authenticates with key A and the NFC
 * Forum key, and reads one block for the user id, with progress actions sent around each result.
 * After most reported results it pauses two more seconds. Failures inside the block read are
 * caught within the round, so unlike other exceptions they do not end the loop.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.process;

import android.util.Log;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil;

import java.nio.ByteBuffer;

public class ReadRfidWhileThereActivityNFCTask extends RFIDTask {
	
	
	/**
	 * Set once in the constructor from the reader given to the base; task reads this copy.
	 */
	private ICCardReader mReader;
	
	/* ***************************************************************************** */
	/* ***************************** [Métodos de Generación] *********************** */
	/* ***************************************************************************** */
	
	public ReadRfidWhileThereActivityNFCTask(ICCardReader reader, RFIDController rfidController) {
		super(reader, rfidController);
		this.mReader = reader;
	}
	
	/* ***************************************************************************** */
	/* ****************************** [TO Implement] ***************************** */
	/* ***************************************************************************** */
	
	@Override
	public void task(RFIDProcessRequest request) {
		
		try {
			do {
				// The stop flag is checked only after a full round, so after it is set one more
				// round can run, up to about three seconds plus reader time. Cancelling with
				// interruption makes this sleep throw, which ends the loop through the outer
				// catch.
				Thread.sleep(1000);
				
				Result r;
				// keep activating while the reader answers -3000
				do {
	
					// Retries with no pause until a code other than -3000 comes back or the task
					// is cancelled.
					r = mReader.activate();
				} while(r.error==-3000 && !this.isCancelled());
				
					        
		    	// When cancelled, this round reports nothing, but the outer loop still goes on
		    	// until mIsDone is set.
		    	if(!this.isCancelled()){
		            
		        	getRfidController().notifyAction("SHOW_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
			        
			        if (r.error == 0) {
			            byte[] v = (byte[]) r.data;
			            StringBuffer sb = new StringBuffer();
		                for (int i = 0; i < v.length; i++) {
		                    sb.append(String.format("%02x", v[i]));
		                }
			            
		                // Bytes 04 a1 b2 c3 give card number 77705923; a UID too wide for a long
		                // throws out of the round into the outer catch, which ends the loop.
		                long cardNumber = Long.parseLong(sb.toString(),16);
		                
			            // Uses key A with the reader's NFC Forum key constant, where the other
			            // identification tasks use the default key.
			            int ret = mReader.authenticateSectorWithKeyA(RFIDUtil.SECTOR_KEY, ICCardReader.KEY_NFC_FORUM);
			            
			            if(ret == -1010) {
			            	
			            	getRfidController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
			            	
			            	Exception e = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), ret));
							getRfidController().notifyError("ERROR_READ_RFID_PROCESS", "ERROR_NOT_SOPORT", e);
							
							// A reported result is followed by a two second pause on top of the
							// one second sleep, so three seconds pass before the next activation.
							giveMeABreak(2000);
				            
			            } else if (ret == 0) {
			            	// Authenticate OK, and then read block 4 of sector 1
		                	try {		
		                		// Has its own try, so a failed or too short block read is reported
		                		// as CARD_READ_FAILED and the loop goes on; that path skips the
		                		// two second pause.
		                		Result block = mReader.readBlock(RFIDUtil.BLOCK);
			                	if (block.error == 0) {
			                		Integer idUser = ByteBuffer.wrap((byte[])block.data).getInt();
			                		
			                		RFIDProcessResponse processResponse = new RFIDProcessResponse();
			                		processResponse.setCode("SUCCESSFUL_RFID_IDENTIFICATION_PROCESS");
			                		processResponse.setCardNumber(cardNumber);
			                		processResponse.setUserdId(idUser);
			                		
			                		getRfidController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
			                		getRfidController().notifySuccess(processResponse);
			                		
			                		giveMeABreak(2000);
			                	} else {
			                		
			                		getRfidController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
			                		
				                	Exception e = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), block.error));
									getRfidController().notifyError("ERROR_READ_RFID_PROCESS", "CARD_READ_FAILED", e);
		                        
									giveMeABreak(2000);
				                }	
		                	} catch (Exception e) {
		                	   Log.e(GGGlobalValues.TRACE_ID, "Error reading rfid ", e );
		                	   getRfidController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
		                	   getRfidController().notifyError("ERROR_READ_RFID_PROCESS", "CARD_READ_FAILED", e);
		                	}
			                
			            } else {
			            	if(ret == -3003){
			            		// On -3003 one more activation is tried, with its result ignored,
			            		// before CARD_VALIDATE_FAILED is reported.
			            		mReader.activate();
			            	}
			            	
			            	getRfidController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
			            	
			            	Exception e = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), ret));
			            	getRfidController().notifyError("ERROR_READ_RFID_PROCESS", "CARD_VALIDATE_FAILED", e);
			            	
			            	giveMeABreak(2000);
			            }
			            
			        }else{
			        	getRfidController().notifyAction("CLOSE_PROGRESS_DIALOG", "IDENTIFICATION_TASK", "");
			        	
			        	Exception e = new Exception(RFIDUtil.getICCardErrorString(getRfidController().getContext(), r.error));
						// Activation failures get their own code pair, apart from the
						// authentication and read failures.
						getRfidController().notifyError("ERROR_READ_RFID_INACTIVE_PROCESS", "CARD_INACTIVE_READ_FAILED", e);
						
						giveMeABreak(2000);
				    }
		    	}
			    
			} while (!this.mIsDone);
		} catch (Exception e) {
			// Only exceptions from outside the block read reach here, and they end the loop for
			// good.
			getRfidController().notifyError("ERROR_READ_RFID_PROCESS", "NOT_HANDLED_EXCEPTION", e);
		}
		
	}

	/* (non-Javadoc)
	 * @see braverix.reaxium_access_control.modules.aratekscanners.rfid.process.RFIDTask#beforeTask()
	 */
	
	@Override
	public void beforeTask() {
		getRfidController().notifyAction("IDENTIFICATION_PROCESS_HAS_STARTED", "Starting the read rfid task process", null);
	}

	/* (non-Javadoc)
	 * @see braverix.reaxium_access_control.modules.aratekscanners.rfid.process.RFIDTask#afterTask()
	 */
	
	@Override
	public void afterTask() {
		// Runs only after the loop has ended, so this call cannot stop the loop; stopping needs
		// mIsDone set while the loop runs.
		this.iamDoneHere();		
	}


}
