/*
 * Runs one device connection on its own thread and shows the text it receives. run opens a socket
 * when the saved settings yield a host and port, or else a serial port. It then reads chunks of up
 * to 256 bytes until end of stream, showing each chunk and adding to the shared statistics
 * counters. stop, called from another thread, sets the volatile flag and closes the connection so
 * that a blocked read ends. However run ends, it closes the connection and calls MainApp's
 * resetStatus.
 */
package app.forms;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConnectionWorker implements Runnable, CommandListener {
    private SerialConfig settings = null;
    private ClearableBuffer scores = null;
    private StreamConnection connection = null;
    private volatile boolean stopped = false;

    private Form screen = new Form("");
    private StringItem received = new StringItem("", "");
    private Command backCommand = new Command("", Command.BACK, 1);

    public ConnectionWorker(RecordStoreManager store) throws AppException {
        settings = store.getSettings();
        scores = store.getScores();
        screen.append(received);
        screen.addCommand(backCommand);
        screen.setCommandListener(this);
    }

    public Displayable getActiveScreen() {
        return screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        MainApp.getInstance().showMenu();
    }

    // statistics: value 0 connections, 1 bytes received, 2 failures
    public void run() {
        try {
            ConfigParser parser = settings.getParser();
            if(parser != null) {
                connection = (StreamConnection)Connector.open("socket://" + parser.host + ":" + parser.port);
            } else {
                connection = (StreamConnection)Connector.open("comm:" + settings.portName + ";baudrate=" + settings.baudRate);
            }
            scores.values[0]++;
            InputStream in = connection.openInputStream();
            byte[] buffer = new byte[256];
            int length;
            // stopped is checked before each read, so a stop between chunks ends the loop; each
            // chunk replaces the shown text rather than adding to it.
            while(!stopped && (length = in.read(buffer)) != -1) {
                scores.values[1] += length;
                received.setText(new String(buffer, 0, length));
            }
        } catch(Exception ex) {
            // An exception raised because stop closed the stream is not counted as a failure and
            // shows no alert.
            if(!stopped) {
                scores.values[2]++;
                MainApp.showAlert("", ex.toString(), MainApp.getInstance().getMenu(), AlertType.ERROR);
            }
        }
        close();
        MainApp.getInstance().resetStatus();
    }

    public void stop() {
        stopped = true;
        close();
    }

    private void close() {
        // Close errors are ignored; close can run twice, once from stop and once at the end of
        // run.
        try {
            if(connection != null) {
                connection.close();
            }
        } catch(IOException ex) { }
    }
}
