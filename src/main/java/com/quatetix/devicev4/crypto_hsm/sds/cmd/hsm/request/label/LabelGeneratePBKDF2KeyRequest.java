/*
 * Builds the request that derives a key with PBKDF2 under a label and index, adding hash
 * algorithm, salt, password, iteration count and key length after the base fields.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

/**
 * SDS_GeneratePBKDF2Key 请求
 *
 */
public class LabelGeneratePBKDF2KeyRequest extends LabelRequest {

    private int hashAlg;
    private byte[] salt;
    private byte[] password;
    private int iterationCount;
    private int keyLength;

    public LabelGeneratePBKDF2KeyRequest(byte[] keyLabel, int keyIndex, int hashAlg, byte[] salt,
                                         byte[] password, int iterationCount, int keyLength) {
        super(10485772, keyLabel, keyIndex);
        this.hashAlg = hashAlg;
        this.salt = salt;
        this.password = password;
        this.iterationCount = iterationCount;
        this.keyLength = keyLength;

        // There is one calc call for each field encode writes, in the same order: an int, salt,
        // password, then two ints for iterationCount and keyLength. Adding or reordering a field
        // means changing both places.
        calcAddInt();
        calcAddBytes(this.salt);
        calcAddBytes(this.password);
        calcAddInt();
        calcAddInt();
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(this.hashAlg);
        writeBytes(this.salt);
        writeBytes(this.password);
        writeInt(this.iterationCount);
        writeInt(this.keyLength);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> hashAlg=" + this.hashAlg);
        logger.fine("=> salt=" + BytesUtil.bytes2hex(this.salt));
        // The log replaces the password bytes with a fixed mask, while hashAlg and the two counts
        // are logged in decimal rather than hex.
        logger.fine("=> password=******");
        logger.fine("=> iterationCount=" + this.iterationCount);
        logger.fine("=> keyLength=" + this.keyLength );
    }
}
