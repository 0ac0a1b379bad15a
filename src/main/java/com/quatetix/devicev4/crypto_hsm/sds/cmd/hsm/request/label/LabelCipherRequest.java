/*
 * Builds the request for label-addressed symmetric encryption and decryption, optionally with
 * additional data. Each constructor makes one calc call for each value that encode writes, in the
 * same order, after the label and index handled by LabelRequest. For the
 * decrypt-with-additional-data command, the last 16 bytes of the input are split off as a MAC and
 * written last.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * 加解密请求 以及附加
 * SDS_EncryptData
 * SDS_DecryptData
 * SDS_EncryptAdditionalData
 * SDS_DecryptAdditionalData
 *
 */
public class LabelCipherRequest extends LabelRequest {

    private int algType;
    private byte[] iv;
    private byte[] data;
    private boolean additional = false;
    private boolean isDec = false;
    private byte[] additionalData;
    private byte[] mac;

    public LabelCipherRequest(int command, byte[] keyLabel, int keyIndex, int algType,
                              byte[] iv, byte[] data) {
        super(command, keyLabel, keyIndex);
        this.algType = algType;
        this.iv = iv;
        this.data = data;
        calcAddInt();
        calcAddBytes(iv);
        calcAddBytes(data);
    }

    public LabelCipherRequest(int command, byte[] keyLabel, int keyIndex, int algType,
                              byte[] iv, byte[] data, byte[] additionalData) {
        this(command, keyLabel, keyIndex, algType, iv, data);
        this.additional = true;
        // Only command 0xA0000B sets isDec. That is 10485771, the value
        // LabelDecryptAdditionalRequest passes; the encrypt variant's 10485770 leaves it false.
        this.isDec = command == 0xA0000B;
        this.additionalData = additionalData;
        // The extra calcAddInt sits beside the full-data count already made, and together they
        // cover the data and MAC that encode writes as two arrays. Data must hold at least 16
        // bytes; for example, 48 input bytes become 32 bytes of data and a 16-byte mac.
        if (isDec) {
            calcAddInt();

            // 解密时数据末尾 16 字节为 MAC
            int dataLength = data.length - 16;
            this.data = Arrays.copyOfRange(data, 0, dataLength);
            this.mac = Arrays.copyOfRange(data, dataLength, data.length);

        }
        calcAddBytes(additionalData);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(this.algType);
        writeBytes(this.iv);
        writeBytes(this.data);
        // The six-argument constructor leaves additional false, so plain encrypt and decrypt
        // requests end after data.
        if (this.additional) {
            writeBytes(this.additionalData);
            if (this.isDec) {
                writeBytes(this.mac);
            }
        }
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> algType=" + Integer.toHexString(this.algType));
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> data=" + BytesUtil.bytes2hex(this.data));
        if (this.additional) {
            logger.fine("=> additionalData=" + BytesUtil.bytes2hex(additionalData));
            if (this.isDec) {
                logger.fine("=> mac=" + BytesUtil.bytes2hex(this.mac));
            }
        }
    }
}
