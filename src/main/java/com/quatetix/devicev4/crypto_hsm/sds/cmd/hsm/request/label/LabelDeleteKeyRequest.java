/*
 * Builds a delete-key request that carries only the label and index from LabelRequest, with
 * command 10485767.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

/**
 * 删除密钥
 * SDS_DeleteKey
 *
 */
public class LabelDeleteKeyRequest extends LabelRequest {
    public LabelDeleteKeyRequest(byte[] keyLabel, int keyIndex) {
        super(10485767, keyLabel, keyIndex);
    }
}
