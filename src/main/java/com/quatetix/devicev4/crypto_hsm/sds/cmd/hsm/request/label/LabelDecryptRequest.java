/*
 * Builds a plain label-addressed decrypt request with command 10485769 (0xA00009), through the
 * constructor that does no MAC splitting.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

/**
 * 解密
 * SDS_DecryptData
 *
 */
public class LabelDecryptRequest extends LabelCipherRequest {
    public LabelDecryptRequest(byte[] keyLabel, int keyIndex, int algType,
                               byte[] iv, byte[] data) {
        super(10485769, keyLabel, keyIndex, algType, iv, data);
    }
}
