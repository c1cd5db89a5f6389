/*
 * Drives the app through an Emulator to check connection profiles end to end. The tests cover
 * saving and reopening a profile, how the list treats stored records after their bytes are edited,
 * and the login check against a separate server process or a socket that never answers. Each test
 * builds its own Emulator. close shuts it down, along with any server process the test started.
 */
package app.forms;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import static app.forms.Emulator.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConnectionItemsTest {
    private Emulator phone;
    private Process server;

    @After
    public void close() throws Exception {
        phone.close();
        if(server != null) {
            server.destroy();
        }
    }

    /**
     * Form fields 0 to 3 are name, address, user and password, in the order ProfileForm appends
     * them.
     */
    private static void fill(Displayable form, String name, String address, String user, String password) {
        text(form, 0).setString(name);
        text(form, 1).setString(address);
        text(form, 2).setString(user);
        text(form, 3).setString(password);
    }

    @Test
    public void itemSavedShowsInTheListAndBackKeepsItsValues() throws Exception {
        phone = new Emulator();
        List items = (List)phone.settings(2);
        // The profile list starts with eight rows; row 2 is edited here.
        assertEquals(8, items.size());
        phone.select(items, 2);
        Form form = (Form)phone.await(Form.class, null);
        // Non-ASCII characters in the user and password check that the text survives storing and
        // reading back.
        fill(form, "plant", "socket://127.0.0.1:7000", "zoë", "sécret");
        ((ChoiceGroup)form.get(4)).setSelectedIndex(0, true);
        phone.press(form, 0);

        assertTrue(phone.await(List.class, null) == items);
        // The saved name appears in the list with a leading space.
        assertEquals(" plant", items.getString(2));
        // the list reads its items back from the store, through the cipher
        phone.select(items, 2);
        form = (Form)phone.await(Form.class, form);
        assertEquals("plant", text(form, 0).getString());
        assertEquals("socket://127.0.0.1:7000", text(form, 1).getString());
        assertEquals("zoë", text(form, 2).getString());
        assertEquals("sécret", text(form, 3).getString());
        assertTrue(((ChoiceGroup)form.get(4)).isSelected(0));

        // Back discards the edited name, because ProfileForm copies field text into the profile
        // only on save.
        text(form, 0).setString("other");
        phone.press(form, 1);
        phone.select((List)phone.await(List.class, null), 2);
        assertEquals("plant", text(phone.await(Form.class, form), 0).getString());
    }

    @Test
    public void storedItemsThatAreNotVerboseHaveNoRowAndTheRowsAfterThemOpenTheirOwn() throws Exception {
        phone = new Emulator();
        List items = (List)phone.settings(2);
        // Saves rows 1 and 2 under the names "item 1" and "item 2".
        for(int i = 1; i < 3; i++) {
            phone.select(items, i);
            Form form = (Form)phone.await(Form.class, null);
            text(form, 0).setString("item " + i);
            phone.press(form, 0);
            phone.await(List.class, form);
        }
        phone.close();
        // item 1's record: clear its verbose flag, its last byte but one; then fill the store up
        // to the twelve records that the app expects, so that it keeps them at its next start
        RecordStore store = RecordStore.openRecordStore("", false);
        for(RecordEnumeration records = store.enumerateRecords(null, null, false); records.hasNextElement(); ) {
            int id = records.nextRecordId();
            byte[] data = store.getRecord(id);
            if(new DataInputStream(new ByteArrayInputStream(data)).readUTF().equals("1")) {
                data[data.length - 2] = 0;
                store.setRecord(id, data, 0, data.length);
            }
        }
        while(store.getNumRecords() < 12) {
            // Each filler record {0, 1, 'x'} is the DataOutput UTF encoding of "x": a two-byte
            // length of 1, then the byte.
            store.addRecord(new byte[] {0, 1, 'x'}, 0, 3);
        }

        phone = new Emulator(null, phone);
        items = (List)phone.settings(2);
        // The restarted app shows seven rows, one fewer than before, and row 1 now opens item 2.
        assertEquals(7, items.size());
        phone.select(items, 1);
        assertEquals("item 2", text(phone.await(Form.class, null), 0).getString());
    }

    @Test
    public void loginTestAgainstTheStandInServer() throws Exception {
        int port;
        // Opening and closing a server socket on port 0 borrows a free port number for the login
        // server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the server's source file directly with the java launcher, passing the port and the
        // one user and password it accepts.
        server = new ProcessBuilder(java, "stubs/LoginServer.java", "" + port, "alice", "secret").start();
        // Waits for the server's first output line, which must start with "listening", so the
        // server is bound before the app connects.
        assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("listening"));

        phone = new Emulator();
        phone.select((List)phone.settings(2), 0);
        Form form = (Form)phone.await(Form.class, null);
        String address = "socket://127.0.0.1:" + port;

        fill(form, "", address, "alice", "secret");
        // Command 2 runs the login check with the current fields: the right pair gives an info
        // alert, while a wrong password or a wrong user gives an error alert.
        phone.press(form, 2);
        phone.alert(AlertType.INFO, null);
        fill(form, "", address, "alice", "wrong");
        phone.press(form, 2);
        phone.alert(AlertType.ERROR, "wrong");
        fill(form, "", address, "bob", "secret");
        phone.press(form, 2);
        phone.alert(AlertType.ERROR, "bob");
    }

    @Test
    public void emptyPasswordFailsWithoutConnecting() throws Exception {
        phone = new Emulator();
        phone.select((List)phone.settings(2), 0);
        Form form = (Form)phone.await(Form.class, null);
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            fill(form, "", "socket://127.0.0.1:" + device.getLocalPort(), "alice", "");
            phone.press(form, 2);
            phone.alert(AlertType.ERROR, null);
            // If the login check had connected, accept would return within 500 ms; the timeout
            // shows that it never did.
            device.setSoTimeout(500);
            try {
                device.accept();
                fail("the login test connected with an empty password");
            } catch(SocketTimeoutException expected) {
            }
        }
    }
}
