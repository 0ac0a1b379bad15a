/*
 * Plain mutable bean that holds one device's address and connection settings, which the pool and
 * its sockets read. Setters do no range checks. DevicePoolBalance.releaseSocket pairs a socket
 * with its session by comparing DeviceInfo references, not field values, so two devices with equal
 * ip and port stay apart.
 */
package com.quatetix.net.bean;

/**
 * 设备信息
 */
public class DeviceInfo {

    private String ip;

    private int port;

    /**
     * 是否使用SSL连接
     */
    private boolean ssl;

    /**
     * 连接超时（秒），0 不限
     */
    private int connectTimeout;

    /**
     * 读超时（秒），0 不限
     */
    private int serviceTimeout;

    /**
     * 心跳周期（秒）
     */
    private int heartbeat;

    /**
     * 可同时借出的Socket数量
     */
    private Integer poolSize;

    // 0:可用 1:不可用 2:已关闭 3:已停用
    private int status;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getServiceTimeout() {
        return serviceTimeout;
    }

    public void setServiceTimeout(int serviceTimeout) {
        this.serviceTimeout = serviceTimeout;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    /**
     * Boxed, so it stays null until set, unlike the int fields, which default to 0.
     */
    public Integer getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(Integer poolSize) {
        this.poolSize = poolSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Shows only ip and port, so SSL and timeout settings do not appear where a device is printed.
     */
    public String toString() {
        return "Device[" + ip + ":" + port + "]";
    }
}
