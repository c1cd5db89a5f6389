package app.forms;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class MainApp extends MIDlet implements CommandListener {
    private static MainApp instance;
    private Display display;
    public static int branchFlag;

    private RecordStoreManager store = null;
    private ConnectionWorker worker = null;
    private Thread workerThread = null;
    private VerifyForm verifyForm = null;

    private Command exitCommand = new Command(strings[6], Command.SCREEN, 1);

    private boolean connected = false;

    private static String[] strings = new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
};

    private List menu = new List(strings[7], Choice.IMPLICIT, menuItems, null);
    private static String[] menuItems = {strings[4], decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

    public MainApp() {
        this.display = Display.getDisplay(this);
        this.store = new RecordStoreManager();
        instance = this;
    }

    public static MainApp getInstance() {
        return instance;
    }

    public Display getDisplay() {
        return display;
    }

    public Displayable getMenu() {
        return menu;
    }

    public void showMenu() {
        display.setCurrent(menu);
    }

    protected void destroyApp(boolean unconditional) {
        if(worker != null) {
            worker.stop();
            try {
                if(workerThread != null) {
                    workerThread.join();
                }
            } catch (InterruptedException ex) {
            }
        }
        try {
            store.saveCurrentScores();
        } catch (AppException ex) {
        }
        store.close();
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        menu.addCommand(exitCommand);
        menu.setCommandListener(this);
        store.loadAppProperties(this);
        try {
            store.open();
        } catch (AppException ex) {
            Alert alert = new Alert(strings[1], ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
            return;
        }
        display.setCurrent(menu);
        menu.setTitle(new StringBuffer(strings[8]).append(store.appDescription).toString());
        if(store.appName.equals("")) {
            this.toggleConnection();
        }
    }

    public void commandAction(Command aCommand,Displayable aDisplayable) {
        if (aCommand == exitCommand) {
            this.destroyApp(false);
            this.notifyDestroyed();
        }
        if(aCommand == List.SELECT_COMMAND) {
            switch(menu.getSelectedIndex()) {
            case 0:
                this.toggleConnection();
                break;
            case 1:
                if(worker != null && worker.getActiveScreen() != null) {
                    display.setCurrent(worker.getActiveScreen());
                    break;
                }
                showAlert(strings[0], strings[2], menu, AlertType.INFO);
                break;
            case 2:
                try {
                    store.showScores();
                } catch (AppException ex) {
                    showAlert(strings[1], ex.toString(), menu, AlertType.ERROR);
                }
                break;
            case 3:
                if(connected) {
                    showAlert(strings[0], strings[3], menu, AlertType.INFO);
                    break;
                }
                if(this.verifyForm == null) {
                    this.verifyForm = new VerifyForm(store);
                }
                if(this.verifyForm.isValid()) {
                    this.display.setCurrent(new MainMenu(store));
                    break;
                }
                this.display.setCurrent(this.verifyForm);
                break;
            }
        }
    }

    public static void showAlert(String title, String message, Displayable next, AlertType icon) {
        Alert alert = new Alert(title, message, null, icon);
        alert.setTimeout(Alert.FOREVER);
        MainApp.getInstance().getDisplay().setCurrent(alert, next);
    }

    public void toggleConnection() {
        if(connected) {
            worker.stop();
            this.menu.set(0, strings[4], null);
            connected = false;
            return;
        }
        try {
            worker = new ConnectionWorker(store);
            workerThread = new Thread(worker);
            menu.set(0, strings[5], null);
            connected = true;
            workerThread.start();
        } catch (AppException ex) {
            showAlert(strings[1], ex.toString(), menu, AlertType.ERROR);
        }
    }

    public void resetStatus() {
        menu.set(0, strings[4], null);
        connected = false;
    }

    // Strings are stored XOR-encoded; these two helpers restore them
    private static char[] encodeChars(String s) { char[] c = s.toCharArray(); if (c.length == 1) {c[0] = (char) (c[0] ^ 'b');} return c; }

    private static String decodeString(char[] c) { for (int i = 0, l = c.length; i < l; i++) {c[i] = (char) (c[i] ^ (char) ((i % 5 == 0) ? 98 : ((i % 5 == 1) ? 125 : ((i % 5 == 2) ? 55 : ((i % 5 == 3) ? 28 : 98)))));} return new String(c); }

}
