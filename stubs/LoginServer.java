// Stand-in login server, not part of the app: plays the server that the login test of a
// connection item (HandshakeTask) talks to. Start: java stubs/LoginServer.java PORT USER PASSWORD
// It listens on 127.0.0.1:PORT and answers each 21-byte request ([0,19,0], the big-endian
// CRC-16/XMODEM of the user's 16 bytes, the password's 16 bytes; text zero padded to 16)
// with [0, 2, 1, status]: 0 accepted, 1 unknown user, 2 wrong password.
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class LoginServer {
    public static void main(String[] args) throws IOException {
        int userChecksum = crc16(Arrays.copyOf(args[1].getBytes(), 16));
        byte[] password = Arrays.copyOf(args[2].getBytes(), 16);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    byte[] request = new byte[21];
                    new DataInputStream(client.getInputStream()).readFully(request);
                    int checksum = (request[3] & 0xFF) << 8 | (request[4] & 0xFF);
                    int status = checksum != userChecksum ? 1
                            : Arrays.equals(Arrays.copyOfRange(request, 5, 21), password) ? 0 : 2;
                    client.getOutputStream().write(new byte[] {0, 2, 1, (byte) status});
                    System.out.println("login status " + status);
                } catch (IOException ex) {
                    System.out.println(ex);
                }
            }
        }
    }

    // CRC-16/XMODEM: polynomial 0x1021, initial value 0
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
