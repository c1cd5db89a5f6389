/*
 * Shows five score values from the store as labelled rows and lets the user zero them and save the
 * result. The ClearableBuffer is fetched once in the constructor. Reset clears that object, asks
 * the store to save its current scores and redraws the rows. Back hands control to MainApp's menu.
 */
package app.forms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SettingsList extends List implements CommandListener
{

	RecordStoreManager store;
	ClearableBuffer scores;

        /**
         * Instance initializers run after the static strings array is filled, so these labels are
         * ready.
         */
        private Command backCommand = new Command(strings[4], Command.SCREEN, 1);
        private Command resetCommand = new Command(strings[2], Command.SCREEN, 2);

	private static String[] strings = { 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars(""))
		
	};
	

	public SettingsList(RecordStoreManager store) throws AppException
	{
		super(strings[3], IMPLICIT);

		this.store = store;
		scores = this.store.getScores();

		// List.set only works on indices that already exist, so five placeholder rows are appended
		// before refreshItems fills them.
		append("", null);
		append("", null);
		append("", null);
		append("", null);
		append("", null);

		refreshItems();
		addCommand(resetCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Rows 0 to 4 show values at indices 0, 1, 2, 4 and 5 in that order, each after a label from
	 * strings[5] to strings[9]. values needs at least six entries or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void refreshItems()
	{
		set(0, strings[6] + scores.values[0], null);
		set(1, strings[7] + scores.values[1], null);
		set(2, strings[9] + scores.values[2], null);
		set(3, strings[5] + scores.values[4], null);
		set(4, strings[8] + scores.values[5], null);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand){
			MainApp.getInstance().showMenu();
		}

		// Clearing happens before the save. If saving throws, refreshItems is skipped, so the rows
		// keep the old numbers while the buffer is already cleared, and an error alert over this
		// list reports the failure.
		if (command == resetCommand){
			scores.clear();
			try{
                                store.saveCurrentScores();
                                refreshItems();
			}catch (AppException e){
				MainApp.showAlert(strings[0], strings[1] + e, this, AlertType.ERROR);
			}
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
			// The keys here are 35, 40, 115, 54 and 87 by position mod 5.
			charArray[0] ^= 87;
		}
		
		return charArray;
	}
	
	private static String xorDecrypt(char[] charArray) {
		for(int i = 0, len=charArray.length; i < len; ++i){
			switch(i % 5){
				case 0:
					charArray[i] ^= 35;
				break;
				case 1:
					charArray[i] ^= 40;
				break;
				case 2:
					charArray[i] ^= 115;
				break;
				case 3:
					charArray[i] ^= 54; 
				break;
				default:
					charArray[i] ^= 87;
			}
		}
		return new String(charArray);
	}


}
