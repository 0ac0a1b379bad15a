package com.quatetix.net;

/**
 * 设备状态监听，由调用方实现
 */
public interface DeviceStateListener {

    /**
     * @param ip        设备IP
     * @param status    0:可用 1:不可用 2:已关闭 3:已停用
     * @param statusMsg 状态说明
     */
    void changeState(String ip, int status, String statusMsg);
}
