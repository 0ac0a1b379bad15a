/*
 * Sends a hash algorithm code followed by an id and a public key. Both arrays are kept by
 * reference, and the constructor registers them in the order encode writes them.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HashInitRequest extends Request {
	private int hashAlg;
	private byte[] pubKey;
	private byte[] id;
	
	public HashInitRequest(int hashAlg ,byte[] pubKey ,byte[] id ) {
		super(2097153);
		
		this.hashAlg=hashAlg;
		this.pubKey=pubKey;
		this.id=id;
		
		calcAddInt();
		// id is registered and written before pubKey, even though the field declarations and the
		// log list pubKey first. The calcAdd and write sequences must keep this order together.
		calcAddBytes(id);
		calcAddBytes(pubKey);
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(hashAlg);
		writeBytes(id);
		writeBytes(pubKey);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> hashAlg=" + Integer.toHexString(hashAlg));
		log.fine("=> pubKey=" + BytesUtil.bytes2hex(pubKey));
		log.fine("=> id=" + BytesUtil.bytes2hex(id));
		
	}
}
