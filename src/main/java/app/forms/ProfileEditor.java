/*
 * Text screen for editing a profile's address. It pre-fills from the given SerialConfig, checks
 * the entered text by constructing a ConfigParser on save, and writes the text back only when
 * parsing succeeds. A valid save and Cancel both return to the screen passed in as previous.
 * Failed validation shows an error alert and keeps the editor open, anchored on the newest
 * instance kept in a static field.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ProfileEditor extends TextBox implements CommandListener
{

	private Displayable previous;
	private ConnectionSettings item;
	private SerialConfig profile;
	private Command cancelCommand = new Command(strings[2], Command.SCREEN, 2);
	private Command saveCommand = new Command(strings[4], Command.SCREEN, 1);

	private static Displayable activeScreen;

	private boolean editingItem = false;
	
	private static String[] strings = { 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars(""))
	};

	public ProfileEditor(Displayable previous, SerialConfig profile)
	{
		// Input is capped at 256 characters with no input constraint, and the box starts empty.
		super(strings[3], "", 256, TextField.ANY);

		this.previous = previous;
		this.profile = profile;

		// With a null profile the box stays empty, and a valid save stores the text nowhere.
		if (this.profile != null){
			setString(this.profile.address);
		}

		addCommand(saveCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		activeScreen = this;
		editingItem = false;
	}

	public static Displayable getActiveScreen()
	{
		return activeScreen;
	}

	/**
	 * Returns false only when ConfigParser throws, and the caller then stays on this screen.
	 */
	private boolean validateAndSave()
	{
		String address = getString();

		try{
			// parsing only validates the entered text
			new ConfigParser(address);
		}catch (AppException e){
			// The alert text is strings[1] followed by the exception's toString, so it carries
			// both message and detail.
			MainApp.showAlert(strings[0], strings[1] + e, ProfileEditor.getActiveScreen(), AlertType.ERROR);
			return false;
		}

		if (editingItem){
			item.address = address;
		}else if (profile != null){
			profile.address = address;
		}

		return true;
	}

	public void commandAction(Command c, Displayable screen)
	{
		// Any other command, here only cancel, goes straight back without touching the profile.
		if (c == saveCommand){
			if (!validateAndSave()) return;
		}

		MainApp.getInstance().getDisplay().setCurrent(previous);
	}

        /*****************************************************************************
	 *
	 * Local string decryption tools go here
	 *
	 * This block of methods is responsible
	 * for deciphering the strings hard coded
	 * in the source code.
	 *
         ******************************************************************************
	 */
	
	
	private static char[] xorChars(String clearText) {
		
		char[] charArray = clearText.toCharArray();
		
		if (charArray.length == 1){
			// The keys here are 17, 49, 8, 44 and 103 by position mod 5.
			charArray[0] ^= 103;
		}
		
		return charArray;
	}
	
	private static String xorDecrypt(char[] charArray) {
		for(int i = 0, len=charArray.length; i < len; ++i){
			switch(i % 5){
				case 0:
					charArray[i] ^= 17;
				break;
				case 1:
					charArray[i] ^= 49;
				break;
				case 2:
					charArray[i] ^= 8;
				break;
				case 3:
					charArray[i] ^= 44;
				break;
				default:
					charArray[i] ^= 103;
			}
		}
		return new String(charArray);
	}

}
