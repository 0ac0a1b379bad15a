/*
 * Contract for one connection to a device: it logs in, exchanges a request and its response, beats
 * while idle and closes. The heartbeat period is taken in milliseconds, while DeviceInfo keeps its
 * heartbeat in seconds.
 */
package com.quatetix.net.pool;

import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.request.IRequest;
import com.quatetix.net.response.IResponse;

/**
 * 设备Socket
 */
public interface DeviceSocket {

    DeviceInfo getDeviceInfo();

    /**
     * @param status 0:可用 1:不可用 2:已关闭 3:已停用
     */
    void setStatus(int status);

    void setInusing(boolean inusing);

    /**
     * 连接并登录设备
     */
    void login() throws SocketException;

    void closeSocket();

    /**
     * 发送请求并接收应答
     */
    void sendAndReceive(IRequest request, IResponse response) throws SocketException;

    /**
     * 心跳
     *
     * @param period 心跳周期（毫秒）
     */
    void heartbeat(long period);
}
