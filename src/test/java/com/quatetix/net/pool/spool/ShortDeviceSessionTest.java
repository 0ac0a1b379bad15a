/*
 * Follows a ShortDeviceSession through its life. openDevice logs in once as a probe and leaves
 * status 0. Each getSocket opens a fresh logged-in connection, and released sockets are kept, so
 * the idle count grows. After the device closes, getSocket returns null, and the heartbeat tells
 * listeners of status 1 once. A session set to status 3 tells nothing, and closeSession ends at
 * status 2.
 */
package com.quatetix.net.pool.spool;

import com.quatetix.net.TestDevice;
import com.quatetix.net.TestDevice.CallerSocket;
import com.quatetix.net.pool.DeviceSocket;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.quatetix.net.TestDevice.LOGIN;
import static org.junit.jupiter.api.Assertions.*;

class ShortDeviceSessionTest {

    @Test
    void opensLendsFreshSocketsAndProbesOnATimer() throws Exception {
        BlockingQueue<String> changes = new LinkedBlockingQueue<>();
        TestDevice other = TestDevice.plain();
        // This session shares the changes queue, so any message from it would show up in the later
        // polls.
        ShortDeviceSession disabled = new ShortDeviceSession(other.info(), CallerSocket::new);
        disabled.addStateListener((ip, status, msg) -> changes.add("disabled device " + status));
        disabled.openDevice();
        disabled.setDeviceStatus(3);

        TestDevice device = TestDevice.plain();
        ShortDeviceSession session = new ShortDeviceSession(device.info(), CallerSocket::new);
        session.addStateListener((ip, status, msg) -> changes.add(ip + " " + status + " " + msg));
        session.openDevice();
        assertEquals(0, session.getDeviceStatus());
        // One connection after open means the probe logged in and opened no spare socket.
        assertEquals(1, device.connections.get(), "the probe logs in once");

        DeviceSocket first = session.getSocket();
        DeviceSocket second = session.getSocket();
        assertEquals(0, session.getSocketSize());
        // Three connections are the probe plus one per socket, each sending its own LOGIN.
        assertEquals(3, device.connections.get(), "each socket is a fresh connection");
        assertEquals(Arrays.asList(LOGIN, LOGIN, LOGIN), device.commands);
        session.releaseSocket(first);
        session.releaseSocket(second);
        // Both released sockets are kept idle, so the size goes from 0 to 2.
        assertEquals(2, session.getSocketSize());

        device.close();
        other.close();
        assertNull(session.getSocket(), "a device that is down gives no socket");
        // the heartbeat starts 5 seconds after openDevice, and tells of the failure that getSocket met first
        assertEquals("127.0.0.1 1 unavailable", changes.poll(10, TimeUnit.SECONDS));
        // Within 1.5 s no second message arrives, neither a repeat of status 1 nor anything from
        // the disabled session.
        assertNull(changes.poll(1500, TimeUnit.MILLISECONDS), "only changes are told, and not of a disabled device");
        assertEquals(3, disabled.getDeviceStatus());

        session.closeSession();
        disabled.closeSession();
        assertEquals(2, session.getDeviceStatus());
    }
}
