/*
 * Builds a plain label-addressed encrypt request with command 10485768 (0xA00008), sending the
 * algorithm, IV and data after the label and index.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

/**
 * 加密
 * SDS_EncryptData
 *
 */
public class LabelEncryptRequest extends LabelCipherRequest {
    public LabelEncryptRequest(byte[] keyLabel, int keyIndex, int algType,
                               byte[] iv, byte[] data) {
        super(10485768, keyLabel, keyIndex, algType, iv, data);
    }
}
