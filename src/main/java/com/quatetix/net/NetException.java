/*
 * Checked exception for communication failures; DevicePoolBalance throws it when no device can
 * lend a socket.
 */
package com.quatetix.net;

/**
 * 网络通讯异常
 */
public class NetException extends Exception {

    public NetException(String message) {
        super(message);
    }

    public NetException(String message, Throwable cause) {
        super(message, cause);
    }
}
