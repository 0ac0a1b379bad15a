/*
 * Builds the request that imports a key pair under a label and index, adding key type, public key
 * and private key in that order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

/**
 * 导入非对称密钥
 * SDS_ImportKeyPair
 *
 */
public class LabelImportKeyPairRequest extends LabelRequest {
    private int keyType;
    private byte[] publicKey;
    private byte[] privateKey;

    public LabelImportKeyPairRequest(byte[] keyLabel, int keyIndex, int keyType, byte[] publicKey, byte[] privateKey) {
        super(10485762, keyLabel, keyIndex);
        this.keyType = keyType;
        this.publicKey = publicKey;
        this.privateKey = privateKey;

        // These counts mirror encode: one int, then the public key array and the private key
        // array.
        calcAddInt();
        calcAddBytes(publicKey);
        calcAddBytes(privateKey);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(this.keyType);
        writeBytes(this.publicKey);
        writeBytes(this.privateKey);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> keyType=" + Integer.toHexString(this.keyType));
        logger.fine("=> publicKey=" + BytesUtil.bytes2hex(this.publicKey));
        // Only the private key is masked; the public key is logged in full as hex.
        logger.fine("=> privateKey=******");
    }
}
