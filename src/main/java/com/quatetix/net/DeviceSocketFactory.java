/*
 * Callback that DevicePoolBalance.init hands to each device session it creates, for building that
 * device's sockets.
 */
package com.quatetix.net;

import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.DeviceSocket;

/**
 * 设备Socket工厂，由调用方实现（提供设备的登录及心跳请求）
 */
public interface DeviceSocketFactory {

    DeviceSocket createDeviceSocket(DeviceInfo deviceInfo);
}
