// A stand-in for the HSM, so that the library and its example can run on this machine. It is not
// the device and does none of its work: it reads each frame as the library's Request writes it
// (total length, command, task SN, body), prints it, and answers every frame with total length,
// the same task SN and response code 0.
//
//   java stubs/HsmStandIn.java PORT           plain TCP on loopback
//   java -Djavax.net.ssl.keyStore=hsm.p12 -Djavax.net.ssl.keyStorePassword=changeit \
//        stubs/HsmStandIn.java PORT ssl       TLS on loopback

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HexFormat;

public class HsmStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        boolean ssl = args.length > 1 && args[1].equals("ssl");
        ServerSocketFactory factory = ssl ? SSLServerSocketFactory.getDefault() : ServerSocketFactory.getDefault();
        try (ServerSocket server = factory.createServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("HSM stand-in listening on " + server.getLocalSocketAddress() + (ssl ? " (TLS)" : ""));
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            while (true) {
                int totalLength = in.readInt();
                int command = in.readInt();
                int taskSN = in.readInt();
                byte[] body = new byte[totalLength - 12];
                in.readFully(body);
                System.out.printf("command 0x%X, task SN %d, body %s%n", command, taskSN,
                        HexFormat.of().withUpperCase().formatHex(body));
                connection.getOutputStream().write(ByteBuffer.allocate(12).putInt(12).putInt(taskSN).putInt(0).array());
            }
        } catch (EOFException closed) {
            // the client closed the connection
        } catch (IOException e) {
            System.out.println("connection failed: " + e.getMessage());
        }
    }
}
