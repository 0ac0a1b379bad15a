/*
 * Sends a hash algorithm code, a block of input data and a hashHandle. The constructor's calcAdd
 * calls and encode's writes follow the same order: int, dataInput, then hashHandle.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HashUpdateRequest extends Request {
	private int hashAlg; 
	private byte[] dataInput;       
	private byte[] hashHandle;
	
	public HashUpdateRequest(int hashAlg,byte[] dataInput,byte[] hashHandle) {
		super(2097154);

		this.hashAlg=hashAlg;
		this.dataInput=dataInput;
		this.hashHandle=hashHandle;
		// dataInput comes before hashHandle here, whereas HashFinalRequest sends hashHandle
		// straight after the int.
		calcAddInt();
		calcAddBytes(dataInput);
		calcAddBytes(hashHandle);
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(hashAlg);
		writeBytes(dataInput);
		writeBytes(hashHandle);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> hashAlg=" + Integer.toHexString(hashAlg));
		log.fine("=> dataInput=" + BytesUtil.bytes2hex(dataInput));
		log.fine("=> hashHandle=" + BytesUtil.bytes2hex(hashHandle));
		
	}
}
