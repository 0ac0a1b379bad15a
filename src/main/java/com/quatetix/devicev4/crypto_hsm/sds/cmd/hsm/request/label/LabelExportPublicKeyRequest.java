/*
 * Builds the request that exports a public key by label and index, adding a key-type int after the
 * base fields.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import java.util.logging.Logger;

/**
 * 导出非对称公钥
 * LabelExportPublicKeyRequest
 *
 */
public class LabelExportPublicKeyRequest extends LabelRequest {
    private int keyType;


    public LabelExportPublicKeyRequest(byte[] keyLabel, int keyIndex, int keyType) {
        super(10485761, keyLabel, keyIndex);
        this.keyType = keyType;
        // Counts the keyType int that encode writes after LabelRequest's fields; the two must stay
        // in step.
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
