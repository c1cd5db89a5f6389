/*
 * Shows a form for the stored account credentials and saves them. The constructor reads the
 * current pair from the store to prefill both fields. The save command writes a new Account built
 * from the field text. Save and back both return to the main menu's active screen, except when
 * saving fails.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ConfigForm extends Form implements CommandListener
{

	private RecordStoreManager store;

	private Command saveCommand = new Command("", Command.SCREEN, 1);
	private Command backCommand = new Command("", Command.BACK, 1);

	private TextField userText;
	private TextField passwordText;

	public ConfigForm(RecordStoreManager store) throws AppException
	{
		super("");

		this.store = store;
		Account credentials = store.getCredentials();

		// Each field takes at most 16 characters, and the password field masks its input.
		userText = new TextField("", credentials.getUser(), 16, TextField.ANY);
		passwordText = new TextField("", credentials.getPassword(), 16, TextField.PASSWORD);

		append(userText);
		append(passwordText);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == saveCommand){
			try{
				store.saveCredentials(new Account(userText.getString(), passwordText.getString()));
			}catch (AppException e){
				// After a failed save the alert returns to this form, and the return keeps the
				// typed text here.
				MainApp.showAlert("", e.toString(), this, AlertType.ERROR);
				return;
			}
		}

		MainApp.getInstance().getDisplay().setCurrent(MainMenu.getActiveScreen());
	}
}
