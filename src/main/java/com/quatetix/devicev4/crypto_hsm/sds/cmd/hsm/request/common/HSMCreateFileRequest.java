/*
 * Sends a maximum length, a permission flag and a file name with one zero byte appended. The
 * constructor registers the two ints and the padded name, and encode writes them in that order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class HSMCreateFileRequest extends Request {
	private int maxLength;
	/**
	 * The initial 0 is always overwritten by the constructor.
	 */
	private int permissionFlag=0;
	private byte[] fileName;
	
	
	public HSMCreateFileRequest(int maxLength,int permissionFlag,byte[] fileName) {
		super(4194305);

		this.maxLength=maxLength;
		this.permissionFlag=permissionFlag;
		// The new array is one byte longer and its last byte keeps Java's default 0, so a 4-byte
		// name becomes 5 bytes ending in 0. A null fileName throws NullPointerException here.
		this.fileName=new byte[fileName.length+1];
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);
		
		calcAddInt();
		calcAddInt();
		calcAddBytes(this.fileName);
		
	}

	@Override
	public void encode() {
		super.encode();
		
		writeInt(maxLength);
		writeInt(permissionFlag);
		writeBytes(fileName);		
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> maxLength=" + maxLength);
		log.fine("=> permissionFlag=" + Integer.toHexString(permissionFlag));
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
	}
}
