/*
 * Checks the two short-lived pool strategies against loopback test devices. The balance pool hands
 * out sockets in turn across the devices that are up and skips one that was closed before init.
 * Once two sockets are out per live device, the next request throws. The standby pool keeps
 * lending from the first device while it answers, moves to the second when the first closes, and
 * throws a NetException once both are down.
 */
package com.quatetix.net.pool.spool;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.GetKeyStatusRequest;
import com.quatetix.net.NetException;
import com.quatetix.net.TestDevice;
import com.quatetix.net.TestDevice.CallerResponse;
import com.quatetix.net.TestDevice.CallerSocket;
import com.quatetix.net.pool.DeviceSocket;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ShortDevicePoolTest {

    /**
     * Sends GetKeyStatusRequest(2) over the socket and requires success, so a socket counts only
     * if it really talks to a live device; the returned port shows which device that was.
     */
    private static int port(DeviceSocket socket) throws Exception {
        CallerResponse response = new CallerResponse();
        socket.sendAndReceive(new GetKeyStatusRequest(2), response);
        assertTrue(response.isSuccess());
        return socket.getDeviceInfo().getPort();
    }

    @Test
    void balanceTakesTheAvailableDevicesInTurn() throws Exception {
        TestDevice a = TestDevice.plain();
        TestDevice b = TestDevice.plain();
        TestDevice down = TestDevice.plain();
        down.close();
        ShortDevicePoolBalance pool = new ShortDevicePoolBalance();
        // The closed device sits between the two live ones, so the test shows that the pool skips
        // it rather than lending from it.
        pool.init(Arrays.asList(a.info(), down.info(), b.info()), CallerSocket::new);

        List<DeviceSocket> borrowed = new ArrayList<>();
        List<Integer> ports = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            borrowed.add(pool.getSocket());
            ports.add(port(borrowed.get(i)));
        }
        int portA = a.info().getPort();
        int portB = b.info().getPort();
        // Four borrows alternate A, B, A, B, so the dead device never takes a turn.
        assertEquals(Arrays.asList(portA, portB, portA, portB), ports);
        // A fifth borrow with all four sockets still out must fail.
        assertThrows(NetException.class, pool::getSocket, "each device lends at most its pool size");

        borrowed.forEach(pool::releaseSocket);
        // With all four released, the rotation continues and the next borrow lands on A again.
        DeviceSocket again = pool.getSocket();
        assertEquals(portA, port(again));
        pool.releaseSocket(again);
        pool.close();
        a.close();
        b.close();
    }

    @Test
    void standbyTakesTheFirstDeviceWhileItIsUp() throws Exception {
        TestDevice first = TestDevice.plain();
        TestDevice second = TestDevice.plain();
        ShortDevicePoolStandby pool = new ShortDevicePoolStandby();
        pool.init(Arrays.asList(first.info(), second.info()), CallerSocket::new);

        for (int i = 0; i < 2; i++) {
            DeviceSocket socket = pool.getSocket();
            assertEquals(first.info().getPort(), port(socket));
            pool.releaseSocket(socket);
        }
        // Closing the first device is what moves standby over to the second.
        first.close();
        DeviceSocket socket = pool.getSocket();
        assertEquals(second.info().getPort(), port(socket));
        pool.releaseSocket(socket);

        second.close();
        // With both devices closed there is nothing left to fall back on, and the exact message is
        // checked.
        NetException none = assertThrows(NetException.class, pool::getSocket);
        assertEquals("No device is available", none.getMessage());
        pool.close();
    }
}
