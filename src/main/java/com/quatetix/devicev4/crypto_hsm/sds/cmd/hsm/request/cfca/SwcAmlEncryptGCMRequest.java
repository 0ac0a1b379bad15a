/*
 * Holds the inputs for one device request: an asymmetric algorithm, key index and raw private key,
 * a mode, four byte-array inputs (pin, client random, server random, user name), then a symmetric
 * algorithm, key index and raw key, an iv and an aad. The constructor stores every array by
 * reference and registers each field with calcAddInt or calcAddBytes. encode writes the base part
 * and then the same fields in the same order. recordLog prints them at FINE level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.cfca;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

public class SwcAmlEncryptGCMRequest extends Request {
	private int asymmetricAlg;
	private int asymmetricKeyIndex;
	private byte[] asymmetricPrivateKey;
	private int mode;
	private byte[] encryptedPin;  
	private byte[] encryptedRandomClient;
	private byte[] randomServer;
	private byte[] userName;
	private int symmetricAlg;
	private int symmetricKeyIndex;
	private byte[] symmetricKey;
	private byte[] iv;
	private byte[] aad;
	
	
	public SwcAmlEncryptGCMRequest(int asymmetricAlg,int asymmetricKeyIndex ,byte[] asymmetricPrivateKey,
			int mode,byte[] encryptedPin,byte[] encryptedRandomClient,byte[] randomServer,byte[] userName,
			int symmetricAlg,int symmetricKeyIndex,byte[] symmetricKey,byte[] iv,byte[] aad) {
		super(458800);
		
		this.asymmetricAlg = asymmetricAlg;
		this.asymmetricKeyIndex = asymmetricKeyIndex;
		this.asymmetricPrivateKey = asymmetricPrivateKey ;
		this.mode = mode;
		this.encryptedPin = encryptedPin;
		this.encryptedRandomClient = encryptedRandomClient;
		this.randomServer = randomServer;
		this.userName = userName;
		this.symmetricAlg = symmetricAlg;
		this.symmetricKeyIndex= symmetricKeyIndex;
		this.symmetricKey = symmetricKey;
		this.iv = iv;
		this.aad = aad;
		
		// These calls match encode's writes one for one: five ints and eight byte arrays in the
		// order int, int, bytes, int, four bytes, int, int, three bytes. Adding, removing or
		// reordering a field means changing both lists together.
		calcAddInt();
		calcAddInt();
		calcAddBytes(asymmetricPrivateKey);
		calcAddInt();
		calcAddBytes(encryptedPin);
		calcAddBytes(encryptedRandomClient);
		calcAddBytes(randomServer);
		calcAddBytes(userName);
		calcAddInt();
		calcAddInt();
		calcAddBytes(symmetricKey);
		calcAddBytes(iv);
		calcAddBytes(aad);

	}

	@Override
	public void encode() {
		// The base part goes out first, so every field below follows whatever super.encode writes.
		super.encode();
		writeInt(asymmetricAlg);
		writeInt(asymmetricKeyIndex);
		writeBytes(asymmetricPrivateKey);
		writeInt(mode);
		writeBytes(encryptedPin);
		writeBytes(encryptedRandomClient);
		writeBytes(randomServer);
		writeBytes(userName);
		writeInt(symmetricAlg);
		writeInt(symmetricKeyIndex);
		writeBytes(symmetricKey);
		writeBytes(iv);	
		writeBytes(aad);		
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> asymmetricAlg=" + asymmetricAlg);
		log.fine("=> asymmetricKeyIndex=" + asymmetricKeyIndex);
		if(asymmetricPrivateKey != null){
			// key material is not written to the log, only its length
			log.fine("=> asymmetricPrivateKey.length=" + asymmetricPrivateKey.length);
		}
		
		log.fine("=> mode=" + mode);
		// Unlike the two keys, the pin, client random, server random, user name, iv and aad are
		// logged in full as hex.
		log.fine("=> encryptedPin=" + BytesUtil.bytes2hex(encryptedPin));
		log.fine("=> encryptedRandomClient=" + BytesUtil.bytes2hex(encryptedRandomClient));
		log.fine("=> randomServer=" + BytesUtil.bytes2hex(randomServer));
		log.fine("=> userName=" + BytesUtil.bytes2hex(userName));
		log.fine("=> symmetricAlg=" + symmetricAlg);
		log.fine("=> symmetricKeyIndex=" + symmetricKeyIndex);
		// If symmetricKey is null, no line is logged at all, rather than a length of zero.
		if(symmetricKey!= null){
			log.fine("=> symmetricKey.length=" + symmetricKey.length);
		}
		log.fine("=> iv=" + BytesUtil.bytes2hex(iv));
		log.fine("=> aad=" + BytesUtil.bytes2hex(aad));
	}

}
