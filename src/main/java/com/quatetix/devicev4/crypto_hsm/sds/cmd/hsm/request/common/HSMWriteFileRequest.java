/*
 * Sends a start position, a file name and a data block. The name is copied with a trailing zero
 * byte while data is kept by reference, and the constructor's calcAdd calls follow encode's int,
 * bytes, bytes order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HSMWriteFileRequest extends Request {
	private int startPosition;
	private byte[] fileName;
	private byte[] data;
	
	public HSMWriteFileRequest(int startPosition, byte[] fileName,byte[] data) {
		super(4194307);
		
		this.startPosition=startPosition;
		this.fileName=new byte[fileName.length+1];
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);
		// data is not copied, so any change the caller makes to it before encode shows up in what
		// is written.
		this.data=data;
		calcAddInt();
		calcAddBytes(this.fileName);
		calcAddBytes(data);	
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(startPosition);
		writeBytes(fileName);
		writeBytes(data);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> startPosition=" + startPosition);
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
		log.fine("=> data=" + BytesUtil.bytes2hex(data));
	}
}
