/*
 * Checks each request's wire layout by encoding it and reading the frame back field by field, and
 * checks what recordLog prints at FINE, including that key bytes are masked. assertFrame needs the
 * expected fields in wire order, which can differ from constructor order, as the hash init and
 * decrypt-with-additional-data cases show.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.cfca.SwcAmlEncryptGCMRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.*;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash.*;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label.*;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

class RequestTest {

    private static final byte[] LABEL = "key-1".getBytes();
    private static final byte[] SECRET = {(byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    /**
     * Encodes twice, then reads the frame back: total length, command, task SN, then each field
     * (an Integer as 4 bytes, a byte[] as a 4-byte length and the bytes) and nothing more.
     */
    private static void assertFrame(Request request, int command, Object... fields) {
        // Encoding twice shows that encode restarts from an empty buffer instead of appending or
        // overflowing.
        request.encode();
        byte[] msg = request.getRequestMsg();
        request.encode();
        assertArrayEquals(msg, request.getRequestMsg(), "a second encode gives the same frame");
        // The length counted in the constructor must equal the number of bytes encode writes.
        assertEquals(request.getTotalLength(), msg.length);
        ByteBuffer frame = ByteBuffer.wrap(msg);
        assertEquals(msg.length, frame.getInt());
        assertEquals(command, frame.getInt());
        assertEquals(request.getTaskSN(), frame.getInt());
        for (Object field : fields) {
            // Expectations are told apart by type: an int literal autoboxes to Integer, while
            // anything else falls to the byte[] cast, so a Long would fail there.
            if (field instanceof Integer) {
                assertEquals(field, frame.getInt());
            } else {
                byte[] value = new byte[frame.getInt()];
                frame.get(value);
                assertArrayEquals((byte[]) field, value);
            }
        }
        // No trailing bytes, so the counted length and the writes agree exactly.
        assertFalse(frame.hasRemaining());
    }

    /**
     * What recordLog writes at FINE.
     */
    private static String fineLog(Request request) {
        StringBuilder text = new StringBuilder();
        Logger logger = Logger.getAnonymousLogger();
        // Without parent handlers only the capturing handler sees the records, and the FINE level
        // lets recordLog's fine calls through.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.FINE);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                text.append(record.getMessage()).append('\n');
            }

            public void flush() {
            }

            public void close() {
            }
        });
        request.recordLog(logger);
        return text.toString();
    }

    @Test
    void labelKeyManagement() {
        LabelImportKeyRequest importKey = new LabelImportKeyRequest(LABEL, 3, SECRET);
        assertFrame(importKey, 0xA00006, LABEL, 3, SECRET);
        LabelImportKeyPairRequest importPair = new LabelImportKeyPairRequest(LABEL, 3, 2, new byte[]{1, 2}, SECRET);
        assertFrame(importPair, 0xA00002, LABEL, 3, 2, new byte[]{1, 2}, SECRET);
        assertFrame(new LabelExportPublicKeyRequest(LABEL, 3, 2), 0xA00001, LABEL, 3, 2);
        assertFrame(new LabelDeleteKeyRequest(LABEL, 3), 0xA00007, LABEL, 3);
        assertFrame(new LabelDeleteKeyPairRequest(LABEL, 3, 2), 0xA00003, LABEL, 3, 2);
        LabelGeneratePBKDF2KeyRequest pbkdf2 = new LabelGeneratePBKDF2KeyRequest(LABEL, 3, 1, new byte[]{9}, SECRET, 1000, 16);
        assertFrame(pbkdf2, 0xA0000C, LABEL, 3, 1, new byte[]{9}, SECRET, 1000, 16);

        for (Request request : new Request[]{importKey, importPair, pbkdf2}) {
            String log = fineLog(request);
            // Integer.toHexString prints lower case, so command 0xA00006 logs as a00006.
            assertTrue(log.contains("=> command=a0000"), log);
            // Each of these three carries SECRET as key material, whose hex ABCDEF must be
            // replaced by the mask.
            assertTrue(log.contains("=******"), log);
            assertFalse(log.contains("ABCDEF"), "key material is masked: " + log);
        }
        // A public key is logged in the clear; 0102 is what bytes2hex gives for {1, 2}.
        assertTrue(fineLog(importPair).contains("=> publicKey=0102"));
    }

    @Test
    void labelSymmetricCipher() {
        byte[] iv = new byte[16];
        byte[] data = new byte[40];
        data[39] = 7;
        // An IV of 16 zero bytes and 40 data bytes whose last byte is 7, which the additional-data
        // decrypt case splits below.
        assertFrame(new LabelEncryptRequest(LABEL, 1, 0x402, iv, data), 0xA00008, LABEL, 1, 0x402, iv, data);
        assertFrame(new LabelDecryptRequest(LABEL, 1, 0x402, iv, data), 0xA00009, LABEL, 1, 0x402, iv, data);
        assertFrame(new LabelEncryptAdditionalRequest(LABEL, 1, 0x402, iv, data, SECRET), 0xA0000A,
                LABEL, 1, 0x402, iv, data, SECRET);

        // The last 16 bytes of the data go out as the MAC, after the additional data.
        byte[] mac = new byte[16];
        mac[15] = 7;
        LabelDecryptAdditionalRequest decrypt = new LabelDecryptAdditionalRequest(LABEL, 1, 0x402, iv, data, SECRET);
        // Of the 40 data bytes, the first 24 (all zero) go out as the data field, and the last 16,
        // ending in 7, follow SECRET as the MAC.
        assertFrame(decrypt, 0xA0000B, LABEL, 1, 0x402, iv, new byte[24], SECRET, mac);
        assertTrue(fineLog(decrypt).contains("=> mac=00000000000000000000000000000007"));

        // Data of 15 bytes cannot hold a 16-byte MAC, so the constructor rejects it.
        assertThrows(IllegalArgumentException.class,
                () -> new LabelDecryptAdditionalRequest(LABEL, 1, 0x402, iv, new byte[15], SECRET));
    }

    @Test
    void labelAsymmetricOperation() {
        assertFrame(new LabelPrivateKeyOperationRequest(LABEL, 4, 1, SECRET), 0xA00005, LABEL, 4, 1, SECRET);
        assertFrame(new LabelPublicKeyOperationRequest(LABEL, 4, 1, SECRET), 0xA00004, LABEL, 4, 1, SECRET);
    }

    @Test
    void hash() {
        byte[] pubKey = {1, 2};
        byte[] id = {3};
        byte[] handle = {5, 6};
        assertFrame(new HashRequest(1, pubKey, id, SECRET), 0x200000, 1, pubKey, id, SECRET);
        // The init request writes id before pubKey, the reverse of its constructor arguments.
        assertFrame(new HashInitRequest(1, pubKey, id), 0x200001, 1, id, pubKey);
        assertFrame(new HashUpdateRequest(1, SECRET, handle), 0x200002, 1, SECRET, handle);
        assertFrame(new HashFinalRequest(1, handle), 0x200003, 1, handle);
        // a missing field goes out as an empty one
        assertFrame(new HashInitRequest(1, null, null), 0x200001, 1, new byte[0], new byte[0]);
    }

    @Test
    void fileStore() {
        byte[] name = "data".getBytes();
        // File names go out with a trailing zero byte, so the 4-byte name becomes a 5-byte field.
        byte[] sent = "data\0".getBytes();
        assertFrame(new HSMCreateFileRequest(256, 1, name), 0x400001, 256, 1, sent);
        assertFrame(new HSMWriteFileRequest(8, name, SECRET), 0x400003, 8, sent, SECRET);
        assertFrame(new HSMReadFileRequest(8, 3, name), 0x400002, 8, 3, sent);
        assertFrame(new HSMDeleteFileRequest(name), 0x400004, sent);
    }

    @Test
    void keyStatusQuery() {
        GetKeyStatusRequest first = new GetKeyStatusRequest(2);
        assertFrame(first, 0x20005, 2);
        // The counter in Request gives the second instance a different SN even with equal
        // arguments.
        assertNotEquals(first.getTaskSN(), new GetKeyStatusRequest(2).getTaskSN(), "each request takes its own task SN");
    }

    @Test
    void cfcaGcmEncrypt() {
        byte[] pin = {1};
        byte[] client = {2};
        byte[] server = {3};
        byte[] user = "user".getBytes();
        byte[] iv = new byte[12];
        byte[] aad = {4};
        byte[] symmetricKey = {(byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0};
        SwcAmlEncryptGCMRequest request = new SwcAmlEncryptGCMRequest(1, 2, SECRET, 3, pin, client, server, user,
                4, 5, symmetricKey, iv, aad);
        assertFrame(request, 0x70030, 1, 2, SECRET, 3, pin, client, server, user, 4, 5, symmetricKey, iv, aad);
        String log = fineLog(request);
        // This request logs only the lengths of its two keys, 3 and 4, not their bytes.
        assertTrue(log.contains("=> asymmetricPrivateKey.length=3") && log.contains("=> symmetricKey.length=4"), log);
        assertFalse(log.contains("ABCDEF"), "key material is masked: " + log);
    }
}
