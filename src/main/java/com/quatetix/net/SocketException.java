/*
 * Checked NetException subtype for socket failures, separate from java.net.SocketException despite
 * the shared simple name.
 */
package com.quatetix.net;

/**
 * Socket通讯异常
 */
public class SocketException extends NetException {

    public SocketException(String message) {
        super(message);
    }

    public SocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
