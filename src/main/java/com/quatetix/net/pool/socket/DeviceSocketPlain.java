/*
 * Returns a new, unconnected TCP socket; connecting and timeouts are left to the caller.
 */
package com.quatetix.net.pool.socket;

import com.quatetix.net.bean.DeviceInfo;

import java.net.Socket;

/**
 * 普通Socket
 */
public class DeviceSocketPlain {

    /**
     * @return 未连接的Socket，由调用方连接
     */
    public static Socket createSocket(DeviceInfo deviceInfo) {
        return new Socket();
    }
}
