/*
 * Edits the stored Config: six numeric fields, a label and an enabled checkbox. The constructor
 * reads the profile from the store to prefill them. Save parses every number into a new Config and
 * stores it, and save or back then return to the main menu's active screen.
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

public final class SettingsForm extends Form implements CommandListener
{

	private RecordStoreManager store;

	private Command saveCommand = new Command("", Command.SCREEN, 1);
	private Command backCommand = new Command("", Command.BACK, 1);

	// sendTimeout, maxRetries, bufferSize, pollInterval, maxConnections, flags
	private TextField[] numberTexts = new TextField[6];
	private TextField labelText;
	private ChoiceGroup enabledChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[] {""}, null);

	public SettingsForm(RecordStoreManager store) throws AppException
	{
		super("");

		this.store = store;
		Config profile = store.getProfile();

		int[] numbers = {profile.sendTimeout, profile.maxRetries, profile.bufferSize,
			profile.pollInterval, profile.maxConnections, profile.flags};
		for (int i = 0; i < numberTexts.length; ++i){
			// Eleven characters fit any int, e.g. -2147483648; NUMERIC fields allow a minus sign.
			numberTexts[i] = new TextField("", "" + numbers[i], 11, TextField.NUMERIC);
			append(numberTexts[i]);
		}
		labelText = new TextField("", profile.label, 32, TextField.ANY);
		enabledChoice.setSelectedIndex(0, profile.enabled);

		append(labelText);
		append(enabledChoice);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == saveCommand){
			// A fresh Config is filled, and saveProfile runs only after all six parses succeed, so
			// one bad field leaves the stored profile as it was.
			Config profile = new Config();
			try{
				// A cleared field gives "", which makes parseInt throw NumberFormatException; the
				// alert then keeps the form open.
				profile.sendTimeout = Integer.parseInt(numberTexts[0].getString());
				profile.maxRetries = Integer.parseInt(numberTexts[1].getString());
				profile.bufferSize = Integer.parseInt(numberTexts[2].getString());
				profile.pollInterval = Integer.parseInt(numberTexts[3].getString());
				profile.maxConnections = Integer.parseInt(numberTexts[4].getString());
				profile.flags = Integer.parseInt(numberTexts[5].getString());
				profile.label = labelText.getString();
				profile.enabled = enabledChoice.isSelected(0);
				store.saveProfile(profile);
			}catch (NumberFormatException e){
				MainApp.showAlert("", e.toString(), this, AlertType.ERROR);
				return;
			}catch (AppException e){
				MainApp.showAlert("", e.toString(), this, AlertType.ERROR);
				return;
			}
		}

		MainApp.getInstance().getDisplay().setCurrent(MainMenu.getActiveScreen());
	}
}
