/*
 * Hands out one freshly connected socket per request instead of keeping connections open:
 * getSocket builds and logs in a new socket through the factory, and releaseSocket closes it.
 * openDevice makes one test login and then starts a daemon timer. After a 5 s delay, its
 * HeartBeatTask logs in and closes a socket every heartbeat seconds. Status (0 available, 1
 * unavailable, 2 closed, 3 disabled) is written by these logins, setDeviceStatus and closeSession,
 * and each write is copied into DeviceInfo. Listeners hear only of changes the heartbeat finds,
 * and closeSession cancels the timer that openDevice started.
 */
package com.quatetix.net.pool.spool;

import com.quatetix.net.DeviceSocketFactory;
import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.DeviceSession;
import com.quatetix.net.pool.DeviceSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 单连接会话
 */
public class ShortDeviceSession implements DeviceSession {


    /**
     * Counts sockets given out and not yet released; getSocketSize reports poolSize minus this, so
     * a poolSize of 8 with 3 out gives 5.
     */
    private AtomicInteger consumeCount = new AtomicInteger(0);

    /**
     * Listeners are called from the timer thread, inside HeartBeatTask.
     */
    private List<DeviceStateListener> stateListenerList = new ArrayList<>();

    private Timer timer;

    private long period;

    private DeviceInfo deviceInfo;

    // 0:可用 1:不可用 2:已关闭 3:已停用
    private int status;

    /**
     * The status the state listeners last heard of, or that openDevice or the caller set.
     */
    private int notifiedStatus;

    private DeviceSocketFactory deviceSocketFactory;

    /**
     * 构造会话
     *
     * @param deviceInfo 设备信息
     */
    public ShortDeviceSession(DeviceInfo deviceInfo, DeviceSocketFactory deviceSocketFactory) {
        this.deviceInfo = deviceInfo;
        this.deviceSocketFactory = deviceSocketFactory;
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 打开设备：创建socket并登录检查连通性，然后启动心跳定时任务
     */
    public void openDevice() throws NetException {
        // The finally starts the heartbeat even when this first login throws, so the NetException
        // reaches the caller while the timer keeps probing and can report a recovery.
        try {
            //初始化socket(创建socket，并进行socket的登录)
            createHSMSocket().closeSocket();
        } finally {
            //启动心跳线程
            timer = new Timer(true);
            // Heartbeat is in seconds, so 30 gives 30000 ms; Timer.schedule rejects a period of
            // zero or less, so heartbeat must be at least 1.
            period = deviceInfo.getHeartbeat() * 1000;
            // Seeds notifiedStatus with the status the first login left, so the first heartbeat
            // notifies only if that changes.
            notifiedStatus = status;
            //延迟5秒后按心跳周期执行
            timer.schedule(new HeartBeatTask(), 5000, period);
        }

    }


    /**
     * Every login outcome is written to status and DeviceInfo; on failure the socket is also
     * marked 1, and the NetException does not carry the SocketException as its cause.
     */
    private DeviceSocket createHSMSocket() throws NetException {
        //创建socket
        DeviceSocket socket = deviceSocketFactory.createDeviceSocket(deviceInfo);
        //登录操作，创建socket并建立socket连接
        try {
            socket.login();
            status = 0;
            deviceInfo.setStatus(status);
            return socket;
        } catch (SocketException e) {
            status = 1;
            deviceInfo.setStatus(status);
            socket.setStatus(status);
            throw new NetException(deviceInfo + " can not connect");
        }
    }

    public void addStateListener(DeviceStateListener stateListener) {
        stateListenerList.add(stateListener);
    }


    /**
     * 创建并登录一个新的Socket对象
     *
     * @return Socket对象，连接失败时返回null
     */
    @Override
    public DeviceSocket getSocket() {
        // Failure yields null rather than an exception, and consumeCount grows only for a socket
        // that actually logged in.
        DeviceSocket socket;
        try {
            socket = createHSMSocket();
        } catch (NetException e) {
            return null;
        }
        consumeCount.incrementAndGet();
        socket.setInusing(true);
        return socket;
    }

    @Override
    public int getDeviceStatus() {
        return status;
    }

    public void setDeviceStatus(int status) {
        // A new value also moves notifiedStatus so the heartbeat treats it as already known;
        // setting 3 this way stops probing until another status is set.
        if (this.status == status) {
            return;
        }
        this.status = status;
        notifiedStatus = status;
        deviceInfo.setStatus(status);
    }

    /**
     * 释放 Socket
     *
     * @param socket 设备Socket
     */
    @Override
    public void releaseSocket(DeviceSocket socket) {
        if (null == socket) {
            return;
        }
        // The count and inusing are undone and the connection is closed, since each socket from
        // this session serves a single use.
        consumeCount.decrementAndGet();
        socket.setInusing(false);
        socket.closeSocket();
    }

    /**
     * 获取 socket size
     *
     * @return Socket数量
     */
    @Override
    public int getSocketSize() {
        return deviceInfo.getPoolSize() - consumeCount.get();
    }

    /**
     * 关闭会话
     */
    @Override
    public void closeSession() {
        // Cancelling the timer stops further heartbeats; sockets already handed out stay open
        // until released.
        status = 2;
        deviceInfo.setStatus(status);
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * 执行心跳
     */
    private class HeartBeatTask extends TimerTask {

        @Override
        public void run() {
            // Compared with what the listeners last heard, because createHSMSocket overwrites status
            // itself, here and in getSocket. A disabled session (3) is not probed and keeps its
            // status. Listeners hear only of actual changes.
            int oldStatus = notifiedStatus;
            // Starts as the success result; only a NetException from the probe login turns it into
            // 1.
            int newStatus = 0;
            String statusMsg = "available";
            try {
                if (status != 3) {
                    createHSMSocket().closeSocket();
                } else {
                    newStatus = status;
                }
            } catch (NetException e) {
                newStatus = 1;
                statusMsg = "unavailable";
            }
            // For example, notifiedStatus 0 and a failed probe give 1, so status, DeviceInfo and
            // every listener get (ip, 1, "unavailable"); a second failure then returns here.
            if (oldStatus == newStatus){
                return;
            }
            status = newStatus;
            notifiedStatus = newStatus;
            deviceInfo.setStatus(status);
            // The lambda below needs effectively final copies of these values.
            int finalNewStatus = newStatus;
            String finalStatusMsg = statusMsg;
            stateListenerList.forEach(stateListener -> {
                stateListener.changeState(deviceInfo.getIp(), finalNewStatus, finalStatusMsg);
            });
        }
    }

}
