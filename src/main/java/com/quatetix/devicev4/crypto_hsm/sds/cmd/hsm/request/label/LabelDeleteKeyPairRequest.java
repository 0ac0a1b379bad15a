/*
 * Builds the request that deletes a key pair by label and index, adding one key-type int after the
 * base fields. The constructor's calcAddInt matches the writeInt in encode, and recordLog prints
 * keyType in hex.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import java.util.logging.Logger;

/**
 * 删除非对称密钥
 * SDS_DeleteKeyPair
 *
 */
public class LabelDeleteKeyPairRequest extends LabelRequest {
    private int keyType;

    public LabelDeleteKeyPairRequest(byte[] keyLabel, int keyIndex, int keyType) {
        super(10485763, keyLabel, keyIndex);
        this.keyType = keyType;
        calcAddInt();
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(this.keyType);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> keyType=" + Integer.toHexString(this.keyType));
    }
}
