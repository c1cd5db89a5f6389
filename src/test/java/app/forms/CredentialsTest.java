/*
 * Checks the credential gate and the credential form through the Emulator. The first test shows a
 * wrong user refused while the gate stays on screen, then empty fields accepted, and after that
 * the settings menu opening without the gate. The second saves a pair, shows back discarding an
 * edit, and checks that a reset empties the stored user.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import static app.forms.Emulator.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CredentialsTest {
    private Emulator phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    @Test
    public void gateRefusesWrongCredentialsThenOpensTheSettingsMenu() throws Exception {
        phone = new Emulator();
        Displayable gate = phone.openSettings();
        assertTrue(gate instanceof Form);
        text(gate, 0).setString("intruder");
        phone.press(gate, 0);
        phone.alert(AlertType.ERROR, null);
        assertTrue(phone.await(Form.class, null) == gate);

        // Empty user and password match the credentials a fresh store holds, so the five-entry
        // settings menu opens.
        text(gate, 0).setString("");
        phone.press(gate, 0);
        List settings = (List)phone.await(List.class, phone.mainMenu);
        assertEquals(5, settings.size());

        // after a match the settings menu opens directly
        phone.press(settings, 0);
        assertTrue(phone.openSettings() instanceof List);
    }

    @Test
    public void credentialsSavedShowAgainBackKeepsThemAndResetClearsThem() throws Exception {
        phone = new Emulator();
        // Settings entry 0 opens the credential form, and command 0 saves it.
        Displayable form = phone.settings(0);
        text(form, 0).setString("alice");
        text(form, 1).setString("secret");
        phone.press(form, 0);

        List settings = (List)phone.await(List.class, phone.mainMenu);
        phone.select(settings, 0);
        form = phone.await(Form.class, null);
        assertEquals("alice", text(form, 0).getString());
        assertEquals("secret", text(form, 1).getString());
        // Command 1 leaves without saving, so the reopened form still shows alice.
        text(form, 0).setString("bob");
        phone.press(form, 1);

        phone.select((List)phone.await(List.class, phone.mainMenu), 0);
        form = phone.await(Form.class, null);
        assertEquals("alice", text(form, 0).getString());
        phone.press(form, 1);

        // settings menu entry 4 resets the store to its defaults
        phone.select((List)phone.await(List.class, phone.mainMenu), 4);
        phone.alert(AlertType.INFO, null);
        phone.select((List)phone.await(List.class, phone.mainMenu), 0);
        // After the reset the user field is empty again.
        assertEquals("", text(phone.await(Form.class, null), 0).getString());
    }
}
