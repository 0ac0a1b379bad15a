/*
 * Sends a hash algorithm code, a public key, an id and the input data in one request. The
 * constructor registers them and encode writes them in the same order, and all three arrays are
 * kept by reference.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HashRequest extends Request {

	private int hashAlg;
	private byte[] pubKey; 
	private byte[] id;
	private byte[] dataInput;
	
	public HashRequest(int hashAlg,byte[] pubKey,byte[] id,byte[] dataInput) {
		super(2097152);

		this.hashAlg=hashAlg;
		this.pubKey=pubKey;
		this.id=id;
		this.dataInput=dataInput;
		// Here pubKey goes before id, the reverse of the order HashInitRequest uses for the same
		// two arrays.
		calcAddInt();
		calcAddBytes(pubKey);
		calcAddBytes(id);	
		calcAddBytes(dataInput);
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(hashAlg);
		writeBytes(pubKey);
		writeBytes(id);
		writeBytes(dataInput);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> hashAlg=" + Integer.toHexString(hashAlg));
		log.fine("=> pubKey=" + BytesUtil.bytes2hex(pubKey));
		log.fine("=> id=" + BytesUtil.bytes2hex(id));
		log.fine("=> dataInput=" + BytesUtil.bytes2hex(dataInput));
	}
}
