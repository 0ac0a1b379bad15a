/*
 * Asks to read readLength bytes from startPosition of the named file. The constructor registers
 * two ints and the zero-padded name copy, and encode writes them in that same order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HSMReadFileRequest extends Request {
	private int startPosition;
	private int readLength;
	private byte[] fileName;
	
	public HSMReadFileRequest(int startPosition,int readLength,byte[] fileName) {
		super(4194306);

		this.startPosition=startPosition;
		this.readLength=readLength;
		// The name gains one trailing zero byte, so 7 bytes become 8. Registering this.fileName
		// rather than the parameter gives calcAddBytes the same array that encode writes.
		this.fileName=new byte[fileName.length+1];
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);
		
		calcAddInt();
		calcAddInt();
		calcAddBytes(this.fileName);
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(startPosition);
		writeInt(readLength);
		writeBytes(fileName);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> startPosition=" + startPosition);
		log.fine("=> readLength=" + readLength);
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
	}
}
