/*
 * Sends one int, keyType, after the base part, with one calcAddInt and one matching writeInt.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;

import java.util.logging.Logger;

public class GetKeyStatusRequest extends Request {
	private int keyType;

	public GetKeyStatusRequest(int keyType) {
		super(131077);
		this.keyType = keyType;
		calcAddInt();
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(keyType);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		// Logged in hex, so keyType 255 shows as ff and -1 as ffffffff.
		log.fine("=> keyType=" + Integer.toHexString(keyType));
	}
}
