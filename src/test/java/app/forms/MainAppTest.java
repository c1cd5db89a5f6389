/*
 * Starts MainApp through the Emulator helper and checks its lifecycle: the main menu has four
 * entries and its first command ends the MIDlet, and a second start on the same record store keeps
 * the store's record count.
 */
package app.forms;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MainAppTest {

    @Test
    public void startShowsTheMainMenuAndExitDestroysTheMidlet() throws Exception {
        Emulator phone = new Emulator();
        assertEquals(4, phone.mainMenu.size());
        phone.press(phone.mainMenu, 0);
        long end = System.currentTimeMillis() + 5000;
        // Ending the MIDlet is asynchronous, so this polls for up to five seconds before asserting
        // that none is current.
        while(MIDletBridge.getCurrentMIDlet() != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startAgainWritesTheDefaultsOverTheStoredRecords() throws Exception {
        Emulator phone = new Emulator();
        // The count is read after the first start has written its records, so it is the baseline
        // the restart must match.
        int records = RecordStore.openRecordStore("", false).getNumRecords();
        // With an earlier run given, the port list is ignored; the helper closes that run and
        // restarts inside the same emulator, so the store survives.
        phone = new Emulator(null, phone);
        assertEquals(records, RecordStore.openRecordStore("", false).getNumRecords());
        phone.close();
    }
}
