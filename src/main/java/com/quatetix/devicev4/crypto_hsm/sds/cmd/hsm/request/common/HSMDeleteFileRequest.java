/*
 * Sends a single file name, copied with one trailing zero byte, after the base part.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HSMDeleteFileRequest extends Request {
	private byte[] fileName;
	
	public HSMDeleteFileRequest(byte[] fileName ) {
		super(4194308);
		// Because the name is copied into a fresh array, later edits to the caller's array do not
		// reach the request. A 3-byte name is sent as 4 bytes.
		this.fileName=new byte[fileName.length+1];
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);		
		calcAddBytes(this.fileName);
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeBytes(fileName);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
	}
}
