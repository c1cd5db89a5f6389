// Stand-in launcher, not part of the app. A phone reports its comm ports in a system
// property whose name is one of the app's hidden (here empty) strings; Java's system
// properties refuse an empty name, so this keeps MicroEmulator's MIDlet properties to
// its own table, puts a port list there under that name, and hands on to the emulator
// window (org.microemu.app.Main) with the given arguments.
import org.microemu.app.Main;
import org.microemu.app.util.MIDletSystemProperties;

public class Launcher {
    public static void main(String[] args) {
        MIDletSystemProperties.applyToJavaSystemProperties = false;
        MIDletSystemProperties.setProperty("", "COM0,COM1");
        Main.main(args);
    }
}
