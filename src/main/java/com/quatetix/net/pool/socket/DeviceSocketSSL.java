/*
 * Returns an unconnected TLS socket from the JVM's default SSL factory; the tests install their
 * own default SSLContext so that it trusts their device.
 */
package com.quatetix.net.pool.socket;

import com.quatetix.net.bean.DeviceInfo;

import javax.net.ssl.SSLSocketFactory;
import java.io.IOException;
import java.net.Socket;

/**
 * SSL Socket，信任库取 JVM 默认配置（javax.net.ssl.* 系统属性）
 */
public class DeviceSocketSSL {

    /**
     * @return 未连接的SSL Socket，由调用方连接
     */
    public static Socket createSocket(DeviceInfo deviceInfo) throws IOException {
        return SSLSocketFactory.getDefault().createSocket();
    }
}
