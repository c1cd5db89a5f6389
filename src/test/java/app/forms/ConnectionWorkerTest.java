/*
 * Checks the connection worker against a loopback server socket, owned by the test, that plays the
 * device. start points the app's device address at that socket and returns to the main menu. Main
 * menu entry 0 connects or disconnects, entry 1 shows the received text and entry 2 the statistics
 * list.
 */
package app.forms;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConnectionWorkerTest {
    private Emulator phone;
    private ServerSocket device;

    @Before
    public void start() throws Exception {
        // Listens on loopback only with a backlog of 1; accept in each test returns the app's
        // connection.
        device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        phone = new Emulator();
        phone.press(SettingsTest.applyDeviceAddress(phone, "127.0.0.1:" + device.getLocalPort()), 0);
        phone.home();
    }

    @After
    public void close() throws Exception {
        phone.close();
        device.close();
    }

    /** The statistics screen's entries: connections, bytes, failures. */
    private List statistics() throws Exception {
        phone.select(phone.mainMenu, 2);
        return (List)phone.await(List.class, phone.mainMenu);
    }

    @Test
    public void connectShowsTheDeviceTextAndCountsItUntilTheDeviceCloses() throws Exception {
        phone.select(phone.mainMenu, 0);
        // The device sends ten bytes and closes, which ends the worker's read loop.
        Socket client = device.accept();
        client.getOutputStream().write("reading 42".getBytes());
        client.close();

        phone.select(phone.mainMenu, 1);
        Form screen = (Form)phone.await(Form.class, null);
        StringItem text = (StringItem)screen.get(0);
        // The worker's thread sets the text asynchronously, so the test polls every 20 ms for up
        // to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while(!"reading 42".equals(text.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("reading 42", text.getText());
        phone.press(screen, 0);

        // the settings entry opens again once the device has closed
        phone.press(phone.openSettings(), 0);
        phone.home();
        List statistics = statistics();
        assertEquals("1", statistics.getString(0));
        // The bytes entry is 10, the length of "reading 42".
        assertEquals("10", statistics.getString(1));
        assertEquals("1", statistics.getString(2));
        // Command 1 on the statistics screen resets all three entries to zero.
        phone.press(statistics, 1);
        assertEquals("0", statistics.getString(0));
        assertEquals("0", statistics.getString(1));
        assertEquals("0", statistics.getString(2));
    }

    @Test
    public void disconnectStopsAConnectionThatStaysOpen() throws Exception {
        phone.select(phone.mainMenu, 0);
        Socket client = device.accept();
        // Selecting entry 0 while connected disconnects; the device then reads end of stream, -1,
        // within its 5 s timeout.
        phone.select(phone.mainMenu, 0);
        client.setSoTimeout(5000);
        assertEquals(-1, client.getInputStream().read());
        phone.press(phone.openSettings(), 0);
        phone.home();
        assertEquals("1", statistics().getString(2));
    }

    @Test
    public void connectWithNothingListeningCountsAFailure() throws Exception {
        // With the server socket closed the connect attempt fails, which raises an error alert.
        device.close();
        phone.select(phone.mainMenu, 0);
        phone.alert(AlertType.ERROR, null);
        phone.home();
        assertEquals("2", statistics().getString(2));
    }
}
