/*
 * Lists connection entries loaded from the store, showing only those flagged verbose, and opens a
 * ProfileForm for the entry behind the chosen row. The full array, hidden entries included, stays
 * in items, so a row number must be mapped back to an array index on selection. updateItem swaps
 * in an edited entry and rebuilds every row from that array. Back returns to the screen MainMenu
 * last registered.
 */
package app.forms;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class OptionsList extends List implements CommandListener
{

	private RecordStoreManager store;
	/**
	 * Indexed like the store's array. Row positions differ from these indices whenever an earlier
	 * entry is not verbose.
	 */
	private ConnectionSettings[] items;

	private Command backCommand = new Command(strings[3], Command.SCREEN, 1);
	
	 
	private static Displayable activeScreen;
	
	private static String[] strings = { 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars("")), 
		xorDecrypt(xorChars(""))
		
	};
	
	public OptionsList(RecordStoreManager store) throws AppException
	{
		super(strings[4], Choice.IMPLICIT);

		this.store = store;

		populateItems();

		addCommand(backCommand);
		setCommandListener(this);
		activeScreen = this;
	}

	static Displayable getActiveScreen()
	{
		return activeScreen;
	}

	/**
	 * Appends in array order and skips non-verbose entries. Each row is a space, the name and
	 * strings[2], with strings[1] added for secure entries.
	 */
	private void populateItems() throws AppException
	{
		items = store.getAllItems();

		for (int i = 0; i < items.length; ++i){
			if (items[i].verbose){
				String postfix = items[i].secure ? strings[1] : "";
				append(" " + items[i].name + strings[2] + postfix, null);
			}
		}
	}

	/**
	 * Replaces the entry only in this in-memory array. An index outside 0 to length-1 raises
	 * AppException whose message ends with that index, leaving the rows as they were.
	 */
	public void updateItem(ConnectionSettings item) throws AppException
	{
		int idx = item.getIndex();
		if (idx >= 0 && idx <= items.length - 1){
			items[idx] = item;
			// Clearing first keeps the rebuild from appending a second copy of every row.
			deleteAll();
			populateItems();
		}else{
			throw new AppException(strings[0] + idx, null);
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand){
			MainApp.getInstance().getDisplay().setCurrent(MainMenu.getActiveScreen());
		}

		if (command == List.SELECT_COMMAND){
			int idx = getSelectedIndex();
			// rows skip the items that are not verbose
			for (int i = 0; i <= idx; ++i){
				if (!items[i].verbose) ++idx;
			}
			ProfileForm profileForm = new ProfileForm(store, this, items[idx]);
			Display display = MainApp.getInstance().getDisplay();
			display.setCurrent(profileForm);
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
			// The keys here are 65, 125, 121, 47 and 68 by position mod 5.
			charArray[0] ^= 68;
		}
		
		return charArray;
	}
	
	private static String xorDecrypt(char[] charArray) {
		for(int i = 0, len=charArray.length; i < len; ++i){
			switch(i % 5){
				case 0:
					charArray[i] ^= 65;
				break;
				case 1:
					charArray[i] ^= 125;
				break;
				case 2:
					charArray[i] ^= 121;
				break;
				case 3:
					charArray[i] ^= 47;
				break;
				default:
					charArray[i] ^= 68;
			}
		}
		return new String(charArray);
	}


}
