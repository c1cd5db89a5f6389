/*
 * Drives the settings screens through the Emulator helper and checks what is saved, what is
 * rejected with an error alert, and what is discarded. Each test starts its own emulator in the
 * phone field and the After method closes it. A saved value is checked by reopening its entry and
 * waiting for a Form other than the old one, so the assertions read a screen rebuilt from the
 * store.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import static app.forms.Emulator.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest {
    private Emulator phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    /** Sets the device address through the serial settings' details link, then applies. */
    static List applyDeviceAddress(Emulator phone, String address) throws Exception {
        Form form = (Form)phone.settings(1);
        phone.click(form.get(5));
        TextBox editor = (TextBox)phone.await(TextBox.class, null);
        editor.setString(address);
        phone.press(editor, 0);
        phone.await(Form.class, null);
        phone.press(form, 1);
        return (List)phone.await(List.class, phone.mainMenu);
    }

    @Test
    public void serialSettingsNeedAnAddressThenApplySavesAndCancelDoesNot() throws Exception {
        phone = new Emulator();
        Form form = (Form)phone.settings(1);
        // Two choices, because the default emulator reports the ports "COM0,COM1".
        assertEquals(2, ((ChoiceGroup)form.get(0)).size());
        // Applying before any address is set raises an error alert and returns to the same form.
        phone.press(form, 1);
        phone.alert(AlertType.ERROR, null);
        assertTrue(phone.await(Form.class, null) == form);

        phone.click(form.get(5));
        TextBox editor = (TextBox)phone.await(TextBox.class, null);
        editor.setString("127.0.0.1");
        phone.press(editor, 0);
        phone.alert(AlertType.ERROR, null);
        assertTrue(phone.await(TextBox.class, null) == editor);
        editor.setString("127.0.0.1:9000");
        phone.press(editor, 0);
        assertTrue(phone.await(Form.class, null) == form);

        ((ChoiceGroup)form.get(0)).setSelectedIndex(1, true);
        text(form, 2).setString("9600");
        text(form, 3).setString("1");
        text(form, 4).setString("2");
        phone.press(form, 1);
        List settings = (List)phone.await(List.class, phone.mainMenu);

        phone.select(settings, 1);
        form = (Form)phone.await(Form.class, form);
        assertEquals(1, ((ChoiceGroup)form.get(0)).getSelectedIndex());
        assertEquals("9600", text(form, 2).getString());
        assertEquals("1", text(form, 3).getString());
        assertEquals("2", text(form, 4).getString());
        // An empty value in field 2 is refused on apply, leaving the earlier saved "9600" in
        // place.
        text(form, 2).setString("");
        phone.press(form, 1);
        phone.alert(AlertType.ERROR, null);
        assertTrue(phone.await(Form.class, null) == form);
        text(form, 2).setString("4800");
        // Command 0 leaves without saving, so reopening still shows "9600" rather than "4800".
        phone.press(form, 0);

        phone.select((List)phone.await(List.class, phone.mainMenu), 1);
        assertEquals("9600", text(phone.await(Form.class, form), 2).getString());
    }

    @Test
    public void aSingleCommPortIsListed() throws Exception {
        // A single port in the list gives a one-choice group.
        phone = new Emulator("COM0", null);
        assertEquals(1, ((ChoiceGroup)((Form)phone.settings(1)).get(0)).size());
    }

    @Test
    public void profileSavedShowsAgainAndAnEmptyNumberSavesNothing() throws Exception {
        phone = new Emulator();
        Form form = (Form)phone.settings(3);
        for(int i = 0; i < 6; i++) {
            text(form, i).setString("" + (10 + i));
        }
        text(form, 6).setString("line 2");
        ((ChoiceGroup)form.get(7)).setSelectedIndex(0, true);
        // On this form command 0 saves; fields 0 to 5 hold "10" to "15".
        phone.press(form, 0);

        phone.select((List)phone.await(List.class, phone.mainMenu), 3);
        form = (Form)phone.await(Form.class, form);
        for(int i = 0; i < 6; i++) {
            assertEquals("" + (10 + i), text(form, i).getString());
        }
        assertEquals("line 2", text(form, 6).getString());
        assertTrue(((ChoiceGroup)form.get(7)).isSelected(0));

        // Emptying field 5 makes the save fail, so the "99" typed into field 0 is dropped too.
        text(form, 5).setString("");
        text(form, 0).setString("99");
        phone.press(form, 0);
        phone.alert(AlertType.ERROR, null);
        assertTrue(phone.await(Form.class, null) == form);
        // Command 1 leaves without saving, which is why "10" and "15" show again.
        phone.press(form, 1);

        phone.select((List)phone.await(List.class, phone.mainMenu), 3);
        form = (Form)phone.await(Form.class, form);
        assertEquals("10", text(form, 0).getString());
        assertEquals("15", text(form, 5).getString());
    }
}
