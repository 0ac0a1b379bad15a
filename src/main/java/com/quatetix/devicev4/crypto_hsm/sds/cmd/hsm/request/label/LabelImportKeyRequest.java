/*
 * Builds the request that imports a key under a label and index, with the key bytes as the only
 * extra field; recordLog masks the key rather than printing it.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import java.util.logging.Logger;

/**
 * 导入密钥
 * SDS_ImportKey
 *
 */
public class LabelImportKeyRequest extends LabelRequest {
    private byte[] key;

    public LabelImportKeyRequest(byte[] keyLabel, int keyIndex, byte[] key) {
        super(10485766, keyLabel, keyIndex);
        this.key = key;
        calcAddBytes(this.key);
    }

    @Override
    public void encode() {
        super.encode();
        writeBytes(this.key);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> key=******");

    }
}
