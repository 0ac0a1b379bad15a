/*
 * Contract for managing one device's sockets as DevicePoolBalance uses it: opened once in init,
 * asked for status and spare count before each borrow, given back each borrowed socket, and closed
 * together with the pool.
 */
package com.quatetix.net.pool;

import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.bean.DeviceInfo;

/**
 * 设备会话：管理一台设备的Socket
 */
public interface DeviceSession {

    DeviceInfo getDeviceInfo();

    /**
     * 打开设备
     */
    void openDevice() throws NetException;

    void addStateListener(DeviceStateListener stateListener);

    /**
     * @return Socket对象，不可用时返回null
     */
    DeviceSocket getSocket();

    void releaseSocket(DeviceSocket socket);

    /**
     * @return 0:可用 1:不可用 2:已关闭 3:已停用
     */
    int getDeviceStatus();

    /**
     * @return 还可借出的Socket数量
     */
    int getSocketSize();

    void closeSession();
}
