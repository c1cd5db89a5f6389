/*
 * Edits one connection profile that belongs to a list screen. The fields start from the profile's
 * current values. Save copies them back into the same profile object, stores it and refreshes its
 * row in the list. Test starts a login check on a new thread with the text as typed, saved or not.
 * Back returns to the list and leaves the profile unchanged. The most recently built form is kept
 * in a static field for getInstance.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ProfileForm extends Form implements CommandListener
{

	private RecordStoreManager store;
	private OptionsList list;
	private ConnectionSettings item;

	private Command saveCommand = new Command("", Command.SCREEN, 1);
	private Command testCommand = new Command("", Command.SCREEN, 2);
	private Command backCommand = new Command("", Command.BACK, 1);

	private TextField nameText;
	private TextField addressText;
	private TextField userText;
	private TextField passwordText;
	private ChoiceGroup secureChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[] {""}, null);

	private static ProfileForm instance;

	public ProfileForm(RecordStoreManager store, OptionsList list, ConnectionSettings item)
	{
		super("");

		this.store = store;
		this.list = list;
		this.item = item;

		// The name takes up to 32 characters, the address 256, and the user and password 16 each.
		nameText = new TextField("", item.name, 32, TextField.ANY);
		addressText = new TextField("", item.address, 256, TextField.ANY);
		userText = new TextField("", item.user, 16, TextField.ANY);
		passwordText = new TextField("", item.password, 16, TextField.PASSWORD);
		secureChoice.setSelectedIndex(0, item.secure);

		append(nameText);
		append(addressText);
		append(userText);
		append(passwordText);
		append(secureChoice);
		addCommand(saveCommand);
		addCommand(testCommand);
		addCommand(backCommand);
		setCommandListener(this);
		instance = this;
	}

	public static ProfileForm getInstance()
	{
		return instance;
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == testCommand){
			try{
				// The task gets the unsaved field text, so a profile can be checked before it is
				// saved; if the task's constructor throws, no thread starts and the error is shown
				// on this form.
				new Thread(new HandshakeTask(addressText.getString(), userText.getString(), passwordText.getString())).start();
			}catch (AppException e){
				MainApp.showAlert("", e.toString(), this, AlertType.ERROR);
			}
			// Testing never leaves the form.
			return;
		}

		if (command == saveCommand){
			item.name = nameText.getString();
			item.address = addressText.getString();
			item.user = userText.getString();
			item.password = passwordText.getString();
			item.secure = secureChoice.isSelected(0);
			try{
				// The profile is stored before its list row is updated; if either step fails, the
				// form stays open.
				store.saveItem(item);
				list.updateItem(item);
			}catch (AppException e){
				MainApp.showAlert("", e.toString(), this, AlertType.ERROR);
				return;
			}
		}

		MainApp.getInstance().getDisplay().setCurrent(list);
	}
}
