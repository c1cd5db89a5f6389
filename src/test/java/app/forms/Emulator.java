package app.forms;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: starts MainApp in MicroEmulator's headless mode (in-memory RMS) with the
 * comm-port list that the stand-in launcher gives it, and drives its screens through the
 * lcdui types, since the emulator loads the app's classes in its own class loader.
 */
final class Emulator {
    final MIDlet midlet;
    final Display display;
    final List mainMenu;

    Emulator() throws Exception {
        this("COM0,COM1", null);
    }

    /**
     * Starts the app with the given comm ports, or, given an earlier run, exits that and starts
     * the app again in its emulator, on its store. Then waits for the end of the connection that
     * the app tries at start, which fails with an error alert. The emulator shows an alert at once
     * but queues other screens, so that alert can also be covered by the main menu: dismiss it
     * where it shows.
     */
    Emulator(String ports, Emulator before) throws Exception {
        if(before == null) {
            // Keeps MIDlet properties in the emulator's own table, so the property set next never
            // goes to Java's system properties.
            MIDletSystemProperties.applyToJavaSystemProperties = false;
            MIDletSystemProperties.setProperty("", ports);
            Headless.main(new String[] {"app.forms.MainApp"});
        } else {
            before.close();
            ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        long end = System.currentTimeMillis() + 10000;
        // The name is compared as a string because the emulator loads MainApp in its own class
        // loader, and the earlier run's instance can stay current for a while after a restart.
        while(MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == (before == null ? null : before.midlet)
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("app.forms.MainApp")) {
            if(System.currentTimeMillis() > end) {
                fail("MainApp did not start");
            }
            Thread.sleep(20);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        Field field = midlet.getClass().getDeclaredField("workerThread");
        field.setAccessible(true);
        // The first pass always sleeps; after that the loop goes on while the field is still null,
        // before the worker is made, or while the worker runs.
        for(Thread worker = null; worker == null || worker.isAlive(); worker = (Thread)field.get(midlet)) {
            Thread.sleep(20);
        }
        // Lets the screen set as the worker ended become current before it is checked.
        Thread.sleep(100);
        if(display.getCurrent() instanceof Alert) {
            alert(AlertType.ERROR, null);
        }
        mainMenu = (List)await(List.class, null);
    }

    /** Destroys the app, as the emulator does when it closes. */
    void close() throws Exception {
        // After the exit command or a restart another MIDlet, or none, is current; only this one
        // is destroyed.
        if(MIDletBridge.getCurrentMIDlet() == midlet) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        long end = System.currentTimeMillis() + 5000;
        // Gives up without failing after 5 seconds.
        while(MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Waits for a screen of the given type, other than the given one, to show. */
    Displayable await(Class type, Displayable other) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Displayable current = display.getCurrent();
        // A given other screen lets a caller wait for a new screen of the same type as the current
        // one; null accepts any.
        while(!type.isInstance(current) || current == other) {
            if(System.currentTimeMillis() > end) {
                // An alert's text is added to show what the app reported.
                fail("expected a " + type.getName() + " on screen, found " + current
                        + (current instanceof Alert ? ": " + ((Alert)current).getString() : ""));
            }
            Thread.sleep(20);
            current = display.getCurrent();
        }
        return current;
    }

    /** Waits for the main menu. */
    void home() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while(display.getCurrent() != mainMenu) {
            if(System.currentTimeMillis() > end) {
                fail("expected the main menu on screen, found " + display.getCurrent());
            }
            Thread.sleep(20);
        }
    }

    /** Waits for an alert of the given type, checks its text (where given) and dismisses it. */
    void alert(AlertType type, String text) throws Exception {
        Alert alert = (Alert)await(Alert.class, null);
        // The alert's text is the failure message, so a wrong type shows what the app reported.
        assertEquals(alert.getString(), type, alert.getType());
        if(text != null) {
            assertEquals(text, alert.getString());
        }
        listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
        // Waits until another screen replaces the alert, so the next step does not find it still
        // showing.
        await(Displayable.class, alert);
    }

    /** Presses the screen's command at the given position, as the emulator orders them: by priority, then as added. */
    void press(Displayable screen, int position) throws Exception {
        // The command list and listeners are not public in lcdui, so these helpers reach the
        // emulator's members by reflection and call the listener on the test thread.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // A position outside the list throws from Vector.elementAt.
        listener(screen).commandAction((Command)((Vector)commands.invoke(screen)).elementAt(position), screen);
    }

    /** Activates an item's default command, as a click on a link does. */
    void click(Item item) throws Exception {
        Field command = Item.class.getDeclaredField("defaultCommand");
        command.setAccessible(true);
        Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
        listener.setAccessible(true);
        ((ItemCommandListener)listener.invoke(item)).commandAction((Command)command.get(item), item);
    }

    /** Selects a List's entry. */
    void select(List list, int index) throws Exception {
        // Selects first, since the listener gets only the command and reads the selection from the
        // list.
        list.setSelectedIndex(index, true);
        listener(list).commandAction(List.SELECT_COMMAND, list);
    }

    private CommandListener listener(Displayable screen) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener)listener.invoke(screen);
    }

    /** Main menu entry 3; while a connection still runs it answers with an info alert: try again. */
    Displayable openSettings() throws Exception {
        // At most 50 tries, each pausing 100 ms after the info alert.
        for(int tries = 0; tries < 50; tries++) {
            home();
            select(mainMenu, 3);
            Displayable screen = await(Displayable.class, mainMenu);
            if(!(screen instanceof Alert)) {
                return screen;
            }
            alert(AlertType.INFO, null);
            Thread.sleep(100);
        }
        fail("the settings entry stayed closed");
        return null;
    }

    /** Passes the gate with the stored credentials of a fresh store (empty) and returns the settings menu. */
    List settingsMenu() throws Exception {
        Displayable screen = openSettings();
        // A Form here is the gate; its first command submits the fields as they stand.
        if(screen instanceof Form) {
            press(screen, 0);
            // The List other than the main menu is the settings menu.
            screen = await(List.class, mainMenu);
        }
        return (List)screen;
    }

    /** Opens a settings menu entry and returns its screen. */
    Displayable settings(int index) throws Exception {
        List menu = settingsMenu();
        select(menu, index);
        return await(Displayable.class, menu);
    }

    /**
     * The index is the item's position in the Form; an item that is not a TextField throws
     * ClassCastException.
     */
    static TextField text(Displayable form, int index) {
        return (TextField)((Form)form).get(index);
    }
}
