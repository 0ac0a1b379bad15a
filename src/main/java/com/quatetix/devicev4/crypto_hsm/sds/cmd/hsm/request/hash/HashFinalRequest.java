/*
 * Sends a hash algorithm code and a hashHandle byte array after the base part. They are registered
 * and written in the same order: the int first, then the bytes.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HashFinalRequest extends Request {
	private int hashAlg;
	private byte[] hashHandle;
	
	public HashFinalRequest(int hashAlg,byte[] hashHandle) {
		super(2097155);
		this.hashAlg=hashAlg;
		this.hashHandle=hashHandle;

		calcAddInt();
		calcAddBytes(hashHandle);	
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(hashAlg);
		writeBytes(hashHandle);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		// hashAlg is logged in hex, so 32 shows as 20 and 255 as ff.
		log.fine("=> hashAlg=" + Integer.toHexString(hashAlg));
		log.fine("=> hashHandle=" + BytesUtil.bytes2hex(hashHandle));
	}
}
