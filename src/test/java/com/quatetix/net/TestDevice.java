package com.quatetix.net;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.GetKeyStatusRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash.HashFinalRequest;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.socket.DeviceSocketBasic;
import com.quatetix.net.request.IRequest;
import com.quatetix.net.response.IResponse;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * The device for the tests, on loopback: reads each frame as Request writes it and answers with
 * total length, the frame's task SN and a response code. Also holds the caller's parts that the
 * library leaves to its user: a DeviceSocketBasic subclass and an IResponse.
 */
public class TestDevice implements Closeable {

    /**
     * Commands of the caller's login and heartbeat requests.
     */
    public static final int LOGIN = 0x20005;
    public static final int HEARTBEAT = 0x200003;

    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    public final AtomicInteger connections = new AtomicInteger();
    /**
     * The response code every answer carries.
     */
    public volatile int code = 0;
    /**
     * The next answer is followed by four bytes that nobody reads.
     */
    public volatile boolean strayBytes;
    /**
     * The next frame is read and the connection closed without an answer.
     */
    public volatile boolean hangUp;

    private final ServerSocket server;
    private final boolean ssl;
    private final Thread acceptor = new Thread(this::accept);

    private TestDevice(ServerSocket server, boolean ssl) {
        this.server = server;
        this.ssl = ssl;
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static TestDevice plain() throws IOException {
        return new TestDevice(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), false);
    }

    /**
     * A TLS device whose certificate keytool makes; the JVM's default SSL context, which the
     * library's SSL sockets use, is set to trust it.
     */
    public static TestDevice ssl() throws Exception {
        Path store = Files.createTempDirectory("device").resolve("device.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "device", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        return new TestDevice(context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress()), true);
    }

    public DeviceInfo info() {
        DeviceInfo info = new DeviceInfo();
        info.setIp(InetAddress.getLoopbackAddress().getHostAddress());
        info.setPort(server.getLocalPort());
        info.setSsl(ssl);
        info.setConnectTimeout(2);
        info.setServiceTimeout(5);
        info.setHeartbeat(1);
        info.setPoolSize(2);
        return info;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                connections.incrementAndGet();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
            // the device is stopped
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt() - 4];
                in.readFully(frame);
                ByteBuffer request = ByteBuffer.wrap(frame);
                commands.add(request.getInt());
                if (hangUp) {
                    hangUp = false;
                    return;
                }
                ByteBuffer answer = ByteBuffer.allocate(strayBytes ? 16 : 12).putInt(12).putInt(request.getInt()).putInt(code);
                strayBytes = false;
                connection.getOutputStream().write(answer.array());
            }
        } catch (IOException gone) {
            // the client closed the connection
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        // the port is free only once the thread blocked in accept has left it
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The caller's socket: logs in with a key status query and beats with a hash final.
     */
    public static class CallerSocket extends DeviceSocketBasic {

        public CallerSocket(DeviceInfo deviceInfo) {
            super(deviceInfo);
        }

        public IRequest createLoginRequest(DeviceInfo deviceInfo) {
            return new GetKeyStatusRequest(1);
        }

        public IResponse createLoginResponse(DeviceInfo deviceInfo) {
            return new CallerResponse();
        }

        public IRequest createHeartBeatRequest(DeviceInfo deviceInfo) {
            return new HashFinalRequest(0, null);
        }

        public IResponse createHeartBeatResponse(DeviceInfo deviceInfo) {
            return new CallerResponse();
        }
    }

    /**
     * The caller's response: total length, task SN, response code.
     */
    public static class CallerResponse implements IResponse {
        private int totalLength;
        private int taskSN;
        private int responseCode = -1;

        public void decode(InputStream bis) throws IOException {
            DataInputStream in = new DataInputStream(bis);
            totalLength = in.readInt();
            taskSN = in.readInt();
            responseCode = in.readInt();
        }

        public int getResponseCode() {
            return responseCode;
        }

        public boolean isSuccess() {
            return responseCode == 0;
        }

        public int getTotalLength() {
            return totalLength;
        }

        public int getTaskSN() {
            return taskSN;
        }

        public String getErrorInfo() {
            return "response code " + responseCode;
        }

        public byte[] getResponseData() {
            return null;
        }

        public byte[] getResponseData2() {
            return null;
        }

        public byte[] getResponseData3() {
            return null;
        }

        public void recordLog(Logger logger) {
        }
    }
}
