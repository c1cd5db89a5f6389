package app.forms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.AlertType;

public final class HandshakeTask implements Runnable {
    private String host = null;
    private String user = null;
    private String password = null;

    public HandshakeTask(String device, String username, String secret) throws AppException {
        if(username.equals("")) {
            throw new AppException(strings[12], null);
        }
        if(secret.equals("")) {
            throw new AppException(strings[11], null);
        }
        this.host = device;
        this.user = username;
        this.password = secret;
    }

    private void performHandshake(SocketConnection socket, InputStream in, OutputStream out) {
        final byte[] packet = new byte[21];

        // 21-byte login request: header, user name checksum at 3, password bytes at 5
        packet[0] = 0;
        packet[1] = 19;
        packet[2] = 0;

        ByteUtils.writeBigEndian(2, Checksum.computeChecksum(Codec.toBytes(user), 0, 16), packet, 3);

        System.arraycopy(Codec.toBytes(password), 0, packet, 5, 16);

        try {
            out.write(packet, 0, packet.length);
            out.flush();
        }catch(IOException ex) {
            MainApp.showAlert(strings[2], new StringBuffer(strings[5]).append(ex.toString()).toString(), ProfileForm.getInstance(), AlertType.ERROR);
            return;
        }

        // Poll for a reply of at least 4 bytes, up to 10 times
        int echoLength = 0;
        int attempts = 0;
        do {
            try {
                Thread.sleep(200);
                echoLength = in.available();
                ++attempts;
            }catch(InterruptedException ex) {
                MainApp.showAlert(strings[2], ex.toString(), ProfileForm.getInstance(), AlertType.ERROR);
                return;
            }catch(IOException ex) {
                MainApp.showAlert(strings[2], ex.toString(), ProfileForm.getInstance(), AlertType.ERROR);
                return;
            }
        } while(echoLength < 4 && attempts < 10);

        if(echoLength < 4) {
            MainApp.showAlert(strings[2], strings[6], ProfileForm.getInstance(), AlertType.ERROR);
            return;
        }

        final byte[] response = new byte[echoLength];
        try {
            in.read(response, 0, echoLength);
        }catch(IOException ex) {
            MainApp.showAlert(strings[2], ex.toString(), ProfileForm.getInstance(), AlertType.ERROR);
            return;
        }

        if(response[2] != 1) {
            MainApp.showAlert(strings[2], strings[4], ProfileForm.getInstance(), AlertType.ERROR);
        }else if(response[3] == 1) {
            MainApp.showAlert(strings[2], new StringBuffer(strings[8]).append(user).append("").toString(), ProfileForm.getInstance(), AlertType.ERROR);
        }else if(response[3] == 2) {
            MainApp.showAlert(strings[2], new StringBuffer(strings[9]).append(password).append("").toString(), ProfileForm.getInstance(), AlertType.ERROR);
        }else  {
            MainApp.showAlert(strings[7], strings[10], ProfileForm.getInstance(), AlertType.INFO);
        }
    }

    public void run() {
        SocketConnection socket = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            socket = (SocketConnection)Connector.open((new StringBuffer(strings[1]).append(host).append(strings[0])).toString(), Connector.READ_WRITE, true);
            in = socket.openInputStream();
            out = socket.openOutputStream();
        } catch(Exception ex) {
            MainApp.showAlert(strings[2], (new StringBuffer(strings[3]).append(ex.toString())).toString(), ProfileForm.getInstance(), AlertType.ERROR);
            return;
        }
        this.performHandshake(socket, in, out);
        try {
            in.close();
        } catch (IOException ex1) { }
        try {
            out.close();
        } catch (IOException ex1) { }
        try {
            socket.close();
        } catch (IOException ex1) { }
    }

    // Strings are stored XOR-encoded; these two helpers restore them
    private static char[] encodeChars(String s) { char[] c = s.toCharArray(); if (c.length == 1) {c[0] = (char) (c[0] ^ '~');} return c; }

    private static String decodeString(char[] c) { for (int i = 0, l = c.length; i < l; i++) {c[i] = (char) (c[i] ^ (char) ((i % 5 == 0) ? 34 : ((i % 5 == 1) ? 60 : ((i % 5 == 2) ? 96 : ((i % 5 == 3) ? 67 : 126)))));} return new String(c); }

    private static String[] strings = new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
};
}
