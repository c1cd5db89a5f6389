/*
 * Asks for a user name and password and compares them with the stored credentials before letting
 * the user into the main menu. Back returns to the menu at once. Any other command reads the
 * credentials from the store again and compares both strings exactly. A match opens a new
 * MainMenu, and anything else shows an error alert.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class VerifyForm extends Form implements CommandListener
{

	private RecordStoreManager store;

	private Command okCommand = new Command("", Command.OK, 1);
	private Command backCommand = new Command("", Command.BACK, 1);

	private TextField userText = new TextField("", "", 16, TextField.ANY);
	private TextField passwordText = new TextField("", "", 16, TextField.PASSWORD);

	// whether the entered credentials matched the stored ones; once they do, MainApp skips this form
	private boolean valid = false;

	public VerifyForm(RecordStoreManager store)
	{
		super("");

		this.store = store;

		append(userText);
		append(passwordText);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public boolean isValid()
	{
		return valid;
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand){
			MainApp.getInstance().showMenu();
			return;
		}

		try{
			Account credentials = store.getCredentials();
			// Both strings must match exactly, case included; a failed attempt sets valid back to
			// false.
			valid = credentials.getUser().equals(userText.getString())
				&& credentials.getPassword().equals(passwordText.getString());
		}catch (AppException e){
			MainApp.showAlert("", e.toString(), this, AlertType.ERROR);
			return;
		}

		if (valid){
			MainApp.getInstance().getDisplay().setCurrent(new MainMenu(store));
		}else{
			MainApp.showAlert("", "", this, AlertType.ERROR);
		}
	}
}
