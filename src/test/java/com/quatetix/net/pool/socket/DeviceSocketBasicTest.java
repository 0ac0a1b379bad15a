/*
 * Drives DeviceSocketBasic, through the CallerSocket subclass, against the loopback TestDevice,
 * asserting on the commands and connections the device records. Covers login and one send over TCP
 * and TLS, heartbeat skipping and repair, connection and login failures, unread bytes left by the
 * device, and the accepted status codes.
 */
package com.quatetix.net.pool.socket;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label.LabelEncryptRequest;
import com.quatetix.net.SocketException;
import com.quatetix.net.TestDevice;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.TestDevice.CallerResponse;
import com.quatetix.net.TestDevice.CallerSocket;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static com.quatetix.net.TestDevice.HEARTBEAT;
import static com.quatetix.net.TestDevice.LOGIN;
import static org.junit.jupiter.api.Assertions.*;

class DeviceSocketBasicTest {

    private static final int ENCRYPT = 0xA00008;

    /**
     * Used by both transport tests; the device echoes the task SN, so matching it ties the
     * response to this request.
     */
    private static void logInAndSend(TestDevice device) throws Exception {
        CallerSocket socket = new CallerSocket(device.info());
        socket.login();
        assertEquals(0, socket.getStatus());
        LabelEncryptRequest request = new LabelEncryptRequest("key".getBytes(), 1, 0x402, new byte[16], new byte[32]);
        CallerResponse response = new CallerResponse();
        socket.sendAndReceive(request, response);
        assertTrue(response.isSuccess());
        assertEquals(request.getTaskSN(), response.getTaskSN());
        // The device records a command before answering, so both commands are in the list once
        // sendAndReceive returns.
        assertEquals(Arrays.asList(LOGIN, ENCRYPT), device.commands);
        socket.closeSocket();
    }

    @Test
    void logsInAndSendsOverPlainTcp() throws Exception {
        try (TestDevice device = TestDevice.plain()) {
            logInAndSend(device);
        }
    }

    @Test
    void logsInAndSendsOverSsl() throws Exception {
        try (TestDevice device = TestDevice.ssl()) {
            logInAndSend(device);
        }
    }

    @Test
    void heartbeatRepairsAnUnavailableSocketThenBeats() throws Exception {
        try (TestDevice device = TestDevice.plain()) {
            CallerSocket socket = new CallerSocket(device.info());
            // Period 0 makes an idle logged-in socket beat, yet this one has no connection and
            // opens none.
            socket.heartbeat(0);
            assertEquals(0, device.connections.get(), "a socket never used does not beat");

            socket.login();
            // The login has just happened, well within 60 000 ms, so no beat is sent.
            socket.heartbeat(60_000);
            socket.setInusing(true);
            // A borrowed socket skips the beat even with period 0.
            socket.heartbeat(0);
            socket.setInusing(false);
            assertEquals(Arrays.asList(LOGIN), device.commands, "no beat while recently used or borrowed");

            // The device reads the next frame, the heartbeat, and drops the connection without
            // answering.
            device.hangUp = true;
            socket.heartbeat(0);
            assertEquals(1, socket.getStatus(), "a failed heartbeat marks the socket unavailable");

            // The following beat reconnects, logs in again and then beats, which gives the second
            // connection and the second LOGIN, HEARTBEAT pair.
            socket.heartbeat(0);
            assertEquals(0, socket.getStatus());
            assertEquals(2, device.connections.get());
            assertEquals(Arrays.asList(LOGIN, HEARTBEAT, LOGIN, HEARTBEAT), device.commands);
            socket.closeSocket();
        }
    }

    @Test
    void connectionAndLoginFailures() throws Exception {
        // Once the device is closed nothing listens on its port, so the login's connection is
        // refused.
        TestDevice down = TestDevice.plain();
        down.close();
        SocketException refused = assertThrows(SocketException.class, () -> new CallerSocket(down.info()).login());
        assertEquals("Try to connect to hsm failed again", refused.getMessage());

        try (TestDevice device = TestDevice.plain()) {
            // Every answer now carries code 5, so the login fails and the socket is marked
            // unavailable.
            device.code = 5;
            CallerSocket socket = new CallerSocket(device.info());
            SocketException failed = assertThrows(SocketException.class, socket::login);
            assertTrue(failed.getMessage().endsWith("return [response code 5]"), failed.getMessage());
            assertEquals(1, socket.getStatus());

            device.code = 0;
            CallerResponse response = new CallerResponse();
            // Status 1 makes the send log in first; a null IV is accepted here.
            socket.sendAndReceive(new LabelEncryptRequest("key".getBytes(), 1, 0x402, null, new byte[16]), response);
            assertTrue(response.isSuccess(), "a send after a failed login logs in again first");
            assertEquals(0, socket.getStatus());
            socket.closeSocket();
        }
    }

    @Test
    void unreadBytesRebuildTheConnectionBeforeASend() throws Exception {
        try (TestDevice device = TestDevice.plain()) {
            CallerSocket socket = new CallerSocket(device.info());
            // The login's answer gets four extra bytes; the sleep lets them arrive, so the socket
            // finds them unread before the next send.
            device.strayBytes = true;
            socket.login();
            Thread.sleep(100);
            CallerResponse response = new CallerResponse();
            socket.sendAndReceive(new LabelEncryptRequest("key".getBytes(), 1, 0x402, null, new byte[16]), response);
            assertTrue(response.isSuccess());
            assertEquals(2, device.connections.get());
            // Those bytes make the socket reconnect and log in again before sending, hence two
            // connections and two LOGINs.
            assertEquals(Arrays.asList(LOGIN, LOGIN, ENCRYPT), device.commands);
            socket.closeSocket();
        }
    }

    @Test
    void statusOutsideTheFourCodesIsRefused() {
        CallerSocket socket = new CallerSocket(new DeviceInfo());
        // Codes 0 to 3 are accepted; a rejected value leaves the previous status in place.
        socket.setStatus(3);
        assertThrows(IllegalArgumentException.class, () -> socket.setStatus(4));
        assertThrows(IllegalArgumentException.class, () -> socket.setStatus(-1));
        assertEquals(3, socket.getStatus());
    }
}
