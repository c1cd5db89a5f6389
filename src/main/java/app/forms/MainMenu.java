/*
 * Top-level IMPLICIT menu with five rows. Selecting a row calls a display method on the
 * RecordStoreManager, or for the fifth row resets the store and reports the outcome in an alert.
 * Title, labels and command text come from static arrays filled at class load by the same
 * position-keyed XOR pass used in these forms. Each constructed menu records itself in a static
 * field, which other screens use to return here or to anchor alerts.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{

	/**
	 * Instance field initializers run only after the static arrays are filled, so strings[0] is
	 * ready here.
	 */
	private Command backCommand = new Command(strings[0], Command.SCREEN, 1);

	private RecordStoreManager store;

	/**
	 * Holds the most recently constructed menu and stays null until one exists.
	 */
	private static Displayable activeScreen;

	private static String[] strings = { 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars(""))
	};
	
	private static String[] menuLabels = {
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars(""))
	};

	

	public MainMenu(RecordStoreManager store)
	{
		// The order of menuLabels fixes what each index handled in commandAction means.
		super(strings[1], Choice.IMPLICIT, menuLabels, null);

		this.store = store;

		addCommand(backCommand);
		setCommandListener(this);
		activeScreen = this;
	}

	static Displayable getActiveScreen()
	{
		return activeScreen;
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand){
			MainApp.getInstance().showMenu();
		}

		// An IMPLICIT list reports a selection as List.SELECT_COMMAND. Indices 0 to 4 follow label
		// order, and any other index does nothing.
		if (command == List.SELECT_COMMAND){
			switch(getSelectedIndex()){
				case 0:
					store.showCredentials();
				break;
				case 1:
					store.showSettings();
				break;
				case 2:
					store.showItem();
				break;
				case 3:
					store.showProfile();
				break;
				case 4:
					showResult();
				break;
				default:
			}
		}
	}

	public void showResult()
	{
		
		// If reset throws, the info alert is skipped and the error alert shows the exception's
		// text instead. A null store skips reset but still shows the info alert.
		try{
			if (store != null){
				store.reset();
			}
			MainApp.showAlert(strings[4], strings[2], MainMenu.getActiveScreen(), AlertType.INFO);
		}catch (AppException e){
			MainApp.showAlert(strings[3], e.toString(), MainMenu.getActiveScreen(), AlertType.ERROR);
		}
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
			// The keys here are 118, 109, 110, 119 and 88 by position mod 5. A single char is
			// XORed with 88 and then 118.
			charArray[0] ^= 88;
		}
		
		return charArray;
	}
	
	private static String xorDecrypt(char[] charArray) {
		for(int i = 0, len=charArray.length; i < len; ++i){
			switch(i % 5){
				case 0:
					charArray[i] ^= 118;
				break;
				case 1:
					charArray[i] ^= 109;
				break;
				case 2:
					charArray[i] ^= 110;
				break;
				case 3:
					charArray[i] ^= 119;
				break;
				default:
					charArray[i] ^= 88;
			}
		}
		return new String(charArray);
	}

}
