/*
 * Manages one TCP connection to a device, plain or SSL, for a device pool. login connects,
 * retrying once, then exchanges a subclass-built login request and marks the socket available only
 * on a successful answer. sendAndReceive runs one request/response exchange at a time; first it
 * rebuilds the connection by closing and logging in again if unread bytes are waiting or the
 * socket is closed. heartbeat skips sockets that are unused, recently used, borrowed, closed or
 * disabled, and it repairs unavailable ones. It then sends a subclass-built heartbeat and marks
 * the socket unavailable if that exchange fails. The status field uses 0 available, 1 unavailable,
 * 2 closed and 3 disabled.
 */
package com.quatetix.net.pool.socket;

import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.ConsoleLogger;
import com.quatetix.net.pool.DeviceSocket;
import com.quatetix.net.request.IRequest;
import com.quatetix.net.response.IResponse;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 网络通讯底层实现<br>
 *
 */
public abstract class DeviceSocketBasic implements DeviceSocket {

    private Logger logger = ConsoleLogger.getLogger();

    /**
     * 16 KiB (16384 bytes), used for both the send and the receive buffer in connectSocket.
     */
    protected final static int BUFFER_SIZE = 1024 * 16;

    /**
     * The socket and its two streams are set together by connectSocket and nulled by closeSocket;
     * sendAndReceive uses them as they are unless it finds them unusable.
     */
    private Socket socket;
    private OutputStream out;
    private InputStream in;

    /**
     * 设备信息
     */
    protected DeviceInfo deviceInfo;

    // 0:可用 1:不可用 2:已关闭 3:已停用
    protected int status = 1;

    /**
     * 是否正在使用
     */
    private boolean inusing = false;

    /**
     * Milliseconds of the last exchange, or of a login whose second connect failed; zero means
     * never, and heartbeat does nothing while it stays zero.
     */
    private long lastUseTime = 0;

    public DeviceSocketBasic(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only 0 to 3 pass here; login and heartbeat assign the field directly without this check.
     */
    public void setStatus(int status) {
        if (status < 0 || status > 3) {
            throw new IllegalArgumentException("Unsupported status : " + status);
        }
        this.status = status;
    }

    public boolean isInusing() {
        return inusing;
    }

    /**
     * ShortDeviceSession sets this while a caller holds the socket; heartbeat reads it so it does
     * not probe a borrowed connection.
     */
    public void setInusing(boolean inusing) {
        this.inusing = inusing;
    }


    /**
     * 登陆
     *
     * @throws SocketException
     */
    public void login() throws SocketException {
        logger.info("-> login()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("=> " + deviceInfo);
        }

        // One retry: after a failed connect the partly built socket is closed and a second connect
        // is tried. Only the second failure is reported, after stamping lastUseTime so a later
        // heartbeat is not skipped for a zero time.
        try {
            connectSocket();
        } catch (IOException e) {
            closeSocket();
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "The first connection to hsm failed, try again...", e);
            }
            try {
                connectSocket();
            } catch (IOException e1) {
                closeSocket();
                lastUseTime = System.currentTimeMillis();
                throw new SocketException("Try to connect to hsm failed again", e1);
            }
        }

        // The login pair comes from the subclass and goes through sendAndReceive, which also
        // stamps lastUseTime; every failure path below closes the socket before throwing, and
        // status becomes 0 only on a successful answer.
        IRequest loginRequest = createLoginRequest(deviceInfo);
        IResponse response = createLoginResponse(deviceInfo);
        try {
            sendAndReceive(loginRequest, response);
        } catch (SocketException e) {
            closeSocket();
            throw new SocketException("Send login request failed", e);
        }
        if (!response.isSuccess()) {
            closeSocket();
            throw new SocketException("Socket[" + this + "] return [" + response.getErrorInfo() + "]");
        }
        status = 0;
        logger.info("<- login() end");
    }


    /**
     * Subclasses build the device-specific login and heartbeat messages; a new request/response
     * pair is requested for every login and every heartbeat.
     */
    public abstract IRequest createLoginRequest(DeviceInfo deviceInfo);

    public abstract IResponse createLoginResponse(DeviceInfo deviceInfo);

    public abstract IRequest createHeartBeatRequest(DeviceInfo deviceInfo);

    public abstract IResponse createHeartBeatResponse(DeviceInfo deviceInfo);

    /**
     * 连接socket
     *
     * @throws SocketException
     * @throws IOException
     */
    private void connectSocket() throws SocketException, IOException {
        // 创建基于ssl的Socket
        if (deviceInfo.isSsl()) {
            // The SSL and plain helpers only create the socket; connecting happens below for both
            // kinds.
            socket = DeviceSocketSSL.createSocket(deviceInfo);
        } else {
            socket = DeviceSocketPlain.createSocket(deviceInfo);
        }
        //设置socket参数
        socket.setReceiveBufferSize(BUFFER_SIZE);
        // Buffer sizes are set before connect so they apply from the start of the connection.
        socket.setSendBufferSize(BUFFER_SIZE);
        // Nagle is off so small requests go out at once. DeviceInfo timeouts are in seconds: a
        // connectTimeout of 5 gives a 5000 ms connect limit, and serviceTimeout becomes
        // SO_TIMEOUT, so a read that waits longer throws instead of blocking.
        socket.setTcpNoDelay(true);
        //建立socket通信
        socket.connect(new InetSocketAddress(deviceInfo.getIp(), deviceInfo.getPort()),
                deviceInfo.getConnectTimeout() * 1000);
        //设置超时时间
        socket.setSoTimeout(deviceInfo.getServiceTimeout() * 1000);//避免读阻塞
        socket.setKeepAlive(true);
        //获取通信流
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /**
     * 关闭socket
     */
    public void closeSocket() {
        // Each resource is closed in its own try so one failing close does not stop the others. A
        // field is nulled only after its close returns, and null fields are skipped, so repeated
        // calls do nothing more.
        logger.info("-> closeSocket()...");
        try {
            if (in != null) {
                in.close();
                in = null;
            }
        } catch (Exception e) {
        }
        try {
            if (out != null) {
                out.close();
                out = null;
            }
        } catch (Exception e) {
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
        }
        logger.info("<- closeSocket() end");
    }

    /**
     * Closing first drops any half-read stream; login then reconnects and logs in, leaving status
     * 0 on success or throwing with the socket closed.
     */
    public void repairSocket() throws SocketException {
        logger.info("-> repairSocket()...");
        closeSocket();
        login();
        logger.info("<- repairSocket() end");
    }


    /**
     * 发送请求并接收应答
     * <li>1、将请求编码为字节数组
     * <li>2、若读缓存区有残留数据或socket已断开，先修复socket
     * <li>3、发送请求数据，并从输入流解码应答
     *
     * @param request
     * @param response
     * @throws SocketException
     */
    public void sendAndReceive(IRequest request, IResponse response) throws SocketException {
        // Locking on this socket keeps exchanges one at a time, so heartbeat and a caller cannot
        // interleave bytes on the same streams.
        synchronized (this) {
            lastUseTime = System.currentTimeMillis();

            // The request is encoded before the connection check, so the bytes logged and sent
            // stay the same even if the socket is rebuilt below.
            request.encode();
            byte[] requestMsg = request.getRequestMsg();
            if (logger.isLoggable(Level.INFO)) {
                logger.info("-> sendAndReceive()...");
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("=> lastUseTime=" + lastUseTime);
                request.recordLog(logger);
                logger.fine("=> request=" + BytesUtil.bytes2hex(requestMsg));
            }

            //检查读缓存区是否有脏数据没有被读出
            boolean doRepair = false;
            // Unread bytes before a send mean an earlier response was not fully consumed. The next
            // decode would read stale data, so the connection is rebuilt first. So it is when the
            // stream can't be asked, as after a failed login or repair has left it null.
            try {
                int available = in.available();
                if (available > 0) {
                    doRepair = true;
                }
            } catch (Exception e) {
                doRepair = true;
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("=> doRepair=" + doRepair);
                if (socket != null) {
                    logger.fine("=> socket.isClosed()=" + socket.isClosed());
                    logger.fine("=> socket.isConnected()=" + socket.isConnected());
                }
            }
            // A repair runs login, which sends through this same method; Java monitors are
            // reentrant, so the nested call re-enters the lock held by this thread.
            if (doRepair || socket.isClosed() || !socket.isConnected()) {
                //当通信replay存在异常，或者socket处于关闭状态，则必须先为socket通信进行修复
                repairSocket();
            }

            // A write failure is logged at SEVERE and rethrown as SocketException; the socket is
            // not closed here.
            try {
                //发送数据
                out.write(requestMsg);
                out.flush();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Write command to out error", e);
                throw new SocketException("Send command failed[ " + e.getMessage() + " ]", e);
            }

            // decode reads straight from the stream, bounded by SO_TIMEOUT; any bytes it leaves
            // unread are seen by available() on the next call, which then rebuilds the connection.
            try {
                response.decode(in);
            } catch (Exception e) {
                throw new SocketException("Read return response failed[ " + e.getMessage() + " ]", e);
            }
            if (logger.isLoggable(Level.FINE)) {
                response.recordLog(logger);
            }
            if (logger.isLoggable(Level.INFO)) {
                logger.info("<- sendAndReceive() end");
            }
        }
    }


    /**
     * 心跳
     */
    @Override
    public void heartbeat(long period) {
        logger.info("--> heartbeat()...");
        // Skips, in order, a socket never used, one used within the last period (period 30000,
        // last use at 100000, now 120000: 20000 < 30000, skip), one held by a caller, and one
        // closed or disabled.
        long current = System.currentTimeMillis();
        if (lastUseTime == 0) {
            return;
        }
        if (current - lastUseTime < period) {
            return;
        }
        if (inusing) {
            return;
        }
        // 已关闭或已停用时不做心跳
        if (status == 2 || status == 3) {
            return;
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.info(this.toString());
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("=> current = " + current);
            logger.fine("=> lastUseTime = " + lastUseTime);
            logger.fine("=> period = " + period);
        }
        // An unavailable socket is repaired first: success sets status 0 through login, while
        // failure is only logged, so the status check below returns.
        if (status == 1) {
            //修复通信
            try {
                this.repairSocket();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Fail to repair socket " + this + " " + e.getMessage() + " cause by "
                        + (null == e.getCause() ? "" : e.getCause().getMessage()));
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.WARNING, "Fail to repair socket" + this, e);
                }
            }
        }
        if (status != 0) {
            logger.warning("Fail to run heartbeat request, status = " + status);
            return;
        }
        // Checked again because a caller may have taken the socket while the repair ran.
        if (inusing) {
            return;
        }
        IRequest request = createHeartBeatRequest(deviceInfo);
        IResponse response = createHeartBeatResponse(deviceInfo);
        //发送请求
        try {
            // A failed heartbeat exchange sets status 1, so the next heartbeat repairs the socket
            // before probing.
            sendAndReceive(request, response);
        } catch (SocketException e) {
            logger.log(Level.WARNING, "Fail to run heartbeat request " + this, e);
            status = 1;
        }
    }

    public String toString() {
        return deviceInfo.toString();
    }

}
