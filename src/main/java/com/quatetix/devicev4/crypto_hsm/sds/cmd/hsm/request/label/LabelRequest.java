/*
 * Base class for requests that address a key by label plus index. The constructor counts the label
 * bytes and the index int, and encode writes them in that order right after what Request.encode
 * writes. Subclasses call super.encode first and add their own calc calls in their constructors,
 * so their fields follow these two.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Logger;

/**
 * 区别索引请求基类
 */
public class LabelRequest extends Request {

    private byte[] keyLabel;
    private int keyIndex;

    public LabelRequest(int nCommand, byte[] keyLabel, int keyIndex) {
        super(nCommand);
        this.keyLabel = keyLabel;
        this.keyIndex = keyIndex;
        calcAddBytes(keyLabel);
        calcAddInt();
    }

    @Override
    public void encode() {
        super.encode();
        writeBytes(keyLabel);
        writeInt(keyIndex);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> keyLabel=" + BytesUtil.bytes2hex(this.keyLabel));
        logger.fine("=> keyIndex=" + this.keyIndex);
    }
}
