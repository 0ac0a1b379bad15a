/*
 * Subclasses supply createDeviceSession. init builds and opens one session per DeviceInfo in list
 * order, and getSocket walks that list as a ring from startIndex, taking the first session that is
 * available and has sockets to spare. Callers must pass each borrowed socket to releaseSocket and
 * finish with close, which closes every session. addStateListener only reaches sessions that
 * already exist, so it belongs after init.
 */
package com.quatetix.net.pool.basic;

import com.quatetix.net.DeviceSocketFactory;
import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.ConsoleLogger;
import com.quatetix.net.pool.DeviceSession;
import com.quatetix.net.pool.DeviceSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * 负载均衡设备池：依次轮流从可用设备获取Socket
 */
public abstract class DevicePoolBalance {

    private Logger logger = ConsoleLogger.getLogger();

    private List<DeviceSession> sessionList = new ArrayList<>();

    /**
     * 下一次查找的起点：上次取到Socket的设备之后一台
     */
    private volatile int next = 0;

    public abstract DeviceSession createDeviceSession(DeviceInfo deviceInfo, DeviceSocketFactory deviceSocketFactory);

    /**
     * 为每台设备创建并打开会话；打开失败的设备保留，由心跳继续探测
     */
    public void init(List<DeviceInfo> deviceInfoList, DeviceSocketFactory deviceSocketFactory) {
        for (DeviceInfo deviceInfo : deviceInfoList) {
            DeviceSession session = createDeviceSession(deviceInfo, deviceSocketFactory);
            sessionList.add(session);
            try {
                session.openDevice();
            } catch (NetException e) {
                logger.warning(e.getMessage());
            }
        }
    }

    public void addStateListener(DeviceStateListener stateListener) {
        sessionList.forEach(session -> session.addStateListener(stateListener));
    }

    /**
     * 查找起点，轮流取下一台设备
     */
    protected int startIndex() {
        return next;
    }

    /**
     * 从起点开始，取第一台可用且有余量的设备的Socket
     */
    public DeviceSocket getSocket() throws NetException {
        // With an empty list the loop never runs, so there is no modulo by zero and NetException
        // is thrown.
        int size = sessionList.size();
        int start = startIndex();
        for (int i = 0; i < size; i++) {
            // E.g. three devices and next 2 give indexes 2, 0, 1; next may equal size after the
            // last device, and the modulo wraps it to 0.
            int index = (start + i) % size;
            DeviceSession session = sessionList.get(index);
            if (session.getDeviceStatus() == 0 && session.getSocketSize() > 0) {
                // Checked again because getSocket may still return null, in which case the scan
                // moves on to the next device.
                DeviceSocket socket = session.getSocket();
                if (socket != null) {
                    next = index + 1;
                    return socket;
                }
            }
        }
        throw new NetException("No device is available");
    }

    public void releaseSocket(DeviceSocket socket) {
        if (socket == null) {
            return;
        }
        for (DeviceSession session : sessionList) {
            // Matched by reference; a socket whose DeviceInfo belongs to no session is dropped
            // without error.
            if (session.getDeviceInfo() == socket.getDeviceInfo()) {
                session.releaseSocket(socket);
                return;
            }
        }
    }

    public void close() {
        sessionList.forEach(DeviceSession::closeSession);
    }
}
