/*
 * Builds the request that runs a private-key operation on data under a label and index, adding the
 * key type and the input bytes.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

/**
 * 使用非对称私钥进行运算
 * SDS_PrivateKeyOperation
 *
 */
public class LabelPrivateKeyOperationRequest extends LabelRequest {
    private int keyType;
    private byte[] data;

    public LabelPrivateKeyOperationRequest(byte[] keyLabel, int keyIndex, int keyType, byte[] data) {
        super(10485765, keyLabel, keyIndex);
        this.keyType = keyType;
        this.data = data;

        // Counts the keyType int and the data array in the same order encode writes them.
        calcAddInt();
        calcAddBytes(this.data);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(this.keyType);
        writeBytes(this.data);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> keyType=" + Integer.toHexString(this.keyType));
        // The input data is logged in full as hex, and keyType above it in hex.
        logger.fine("=> data=" + BytesUtil.bytes2hex(this.data));
    }
}
