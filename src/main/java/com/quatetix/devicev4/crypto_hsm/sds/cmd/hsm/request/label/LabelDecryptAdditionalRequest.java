/*
 * Builds the decrypt-with-additional-data request; command 10485771 equals 0xA0000B, which makes
 * LabelCipherRequest treat the last 16 bytes of data as the MAC.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

/**
 * 附加解密
 * SDS_DecryptAdditionalData
 *
 */
public class LabelDecryptAdditionalRequest extends LabelCipherRequest {
    public LabelDecryptAdditionalRequest(byte[] keyLabel, int keyIndex, int algType,
                                         byte[] iv, byte[] data, byte[] additionalData) {
        super(10485771, keyLabel, keyIndex, algType, iv, data, additionalData);
    }
}
