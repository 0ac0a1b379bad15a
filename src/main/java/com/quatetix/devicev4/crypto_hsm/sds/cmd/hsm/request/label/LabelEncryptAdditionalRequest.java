/*
 * Builds the encrypt-with-additional-data request; command 10485770 (0xA0000A) is not the decrypt
 * value, so the whole data array is sent and no MAC follows.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

/**
 * 附加加密
 * SDS_EncryptAdditionalData
 *
 */
public class LabelEncryptAdditionalRequest extends LabelCipherRequest {
    public LabelEncryptAdditionalRequest(byte[] keyLabel, int keyIndex, int algType,
                                         byte[] iv, byte[] data, byte[] additionalData) {
        super(10485770, keyLabel, keyIndex, algType, iv, data, additionalData);
    }
}
