// How a caller uses the library: one DeviceInfo per device, its own DeviceSocketBasic subclass
// with the device's login and heartbeat requests, an IResponse, a DeviceSocketFactory, then a pool.
// After the build (mvn -B compile):
//   java -cp target/classes example/HsmExample.java [--ssl] [--standby] HOST:PORT [HOST:PORT ...]

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.GetKeyStatusRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.HSMWriteFileRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.hash.HashRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.label.LabelEncryptRequest;
import com.quatetix.net.NetException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.ConsoleLogger;
import com.quatetix.net.pool.DeviceSocket;
import com.quatetix.net.pool.basic.DevicePoolBalance;
import com.quatetix.net.pool.socket.DeviceSocketBasic;
import com.quatetix.net.pool.spool.ShortDevicePoolBalance;
import com.quatetix.net.pool.spool.ShortDevicePoolStandby;
import com.quatetix.net.request.IRequest;
import com.quatetix.net.response.IResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs three sample commands against the devices named on the command line, borrowing one pooled
 * socket per command and handing it back afterwards.
 */
public class HsmExample {

    /**
     * The device's login command is not part of this code, so this socket logs in and beats with
     * a key status query.
     */
    static class ExampleSocket extends DeviceSocketBasic {

        ExampleSocket(DeviceInfo deviceInfo) {
            super(deviceInfo);
        }

        public IRequest createLoginRequest(DeviceInfo deviceInfo) {
            // Each call builds a new request, so every login takes a fresh task SN from the shared
            // counter in Request.
            return new GetKeyStatusRequest(0);
        }

        public IResponse createLoginResponse(DeviceInfo deviceInfo) {
            return new ExampleResponse();
        }

        public IRequest createHeartBeatRequest(DeviceInfo deviceInfo) {
            return new GetKeyStatusRequest(0);
        }

        public IResponse createHeartBeatResponse(DeviceInfo deviceInfo) {
            return new ExampleResponse();
        }
    }

    /**
     * The stand-in's answer: total length, task SN, response code.
     */
    static class ExampleResponse implements IResponse {
        private int totalLength;
        private int taskSN;
        /**
         * Starts at -1 so a response that was never decoded reads as a failure in isSuccess.
         */
        private int responseCode = -1;

        /**
         * Reads exactly three big-endian ints; any further bytes stay in the stream, and a shorter
         * answer ends in an EOFException from readInt.
         */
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

    public static void main(String[] args) {
        // The logger is shared by the whole library, so this hides info and fine records from all
        // code that logs through ConsoleLogger.
        ConsoleLogger.getLogger().setLevel(Level.WARNING);
        boolean ssl = false;
        boolean standby = false;
        List<DeviceInfo> devices = new ArrayList<>();
        for (String arg : args) {
            if (arg.equals("--ssl")) {
                ssl = true;
            } else if (arg.equals("--standby")) {
                standby = true;
            } else {
                // The last colon splits host from port, so ::1:1500 gives host ::1 and port 1500;
                // an argument with no colon makes substring(0, -1) throw, and a non-numeric port
                // throws NumberFormatException.
                int colon = arg.lastIndexOf(':');
                DeviceInfo device = new DeviceInfo();
                device.setIp(arg.substring(0, colon));
                device.setPort(Integer.parseInt(arg.substring(colon + 1)));
                // Timeouts and heartbeat are in seconds; each device lends at most four sockets at
                // once.
                device.setConnectTimeout(3);
                device.setServiceTimeout(10);
                device.setHeartbeat(30);
                device.setPoolSize(4);
                devices.add(device);
            }
        }
        if (devices.isEmpty()) {
            System.err.println("usage: HsmExample [--ssl] [--standby] HOST:PORT [HOST:PORT ...]");
            System.exit(2);
        }
        // Applied after parsing so that --ssl takes effect for every device, whether it comes
        // before or after the addresses.
        for (DeviceInfo device : devices) {
            device.setSsl(ssl);
        }

        // The standby pool always begins its search at the first device; the balance pool starts
        // after the device that served last.
        DevicePoolBalance pool = standby ? new ShortDevicePoolStandby() : new ShortDevicePoolBalance();
        // ExampleSocket::new fits DeviceSocketFactory because its constructor takes the
        // DeviceInfo; init only logs devices it fails to open, so a device that is down shows up
        // later as a getSocket failure only if no other device can serve.
        pool.init(devices, ExampleSocket::new);
        // Registered after init because addStateListener only reaches sessions already in the
        // pool.
        pool.addStateListener((ip, status, statusMsg) -> System.out.println("device " + ip + " is now " + statusMsg));

        IRequest[] requests = {
                new LabelEncryptRequest("sample-key".getBytes(), 1, 0x402, new byte[16], "sixteen byte msg".getBytes()),
                new HashRequest(1, null, null, "sample data".getBytes()),
                new HSMWriteFileRequest(0, "sample.txt".getBytes(), "hello".getBytes()),
        };
        int exitCode = 0;
        try {
            for (IRequest request : requests) {
                // Throws NetException when no device has a spare socket, which ends the loop and
                // skips the remaining requests.
                DeviceSocket socket = pool.getSocket();
                try {
                    ExampleResponse response = new ExampleResponse();
                    // A SocketException from the exchange is a NetException too, so it also lands
                    // in the catch below with exit code 1.
                    socket.sendAndReceive(request, response);
                    System.out.printf("command 0x%X, task SN %d, device %s: %s%n", request.getCommand(),
                            request.getTaskSN(), socket.getDeviceInfo(),
                            response.isSuccess() ? "success" : response.getErrorInfo());
                } finally {
                    // Released in finally so that a failed exchange does not leave the socket
                    // borrowed.
                    pool.releaseSocket(socket);
                }
            }
        } catch (NetException e) {
            System.err.println(e.getMessage());
            exitCode = 1;
        } finally {
            // Closes every session before System.exit, on success and failure alike.
            pool.close();
        }
        System.exit(exitCode);
    }
}
