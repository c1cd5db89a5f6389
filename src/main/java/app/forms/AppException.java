/*
 * Checked exception holding a message and an optional detail. toString joins the two with a
 * separator taken from a static string table. That table is filled at class load by running
 * xorChars and then xorDecrypt over each entry.
 */
package app.forms;

public final class AppException extends Exception
{
	public static boolean verbose = false;

	private String message = null;
	private String detail = null;
	
	
	/**
	 * Built once during class initialization. Index 0 is placed between message and detail. Index
	 * 1 is returned when there is no message.
	 */
	private static String[] strings = {
		xorDecrypt(xorChars("")),
		xorDecrypt(xorChars(""))
	};
	private AppException(){}

	public AppException(String message, String detail)
	{
		this.message = message;
		this.detail  = detail;
	}

	/**
	 * A null message decides the result even when detail is set. A null detail yields the bare
	 * message.
	 */
	public String toString()
	{
		String error;
		
		if (message == null){
			error = strings[1];
		}else{
			if (detail == null){
				error = message;
			}else{
				error = message + strings[0] +  detail;
			}
		}
		return error;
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
		
		// For a one-character input, the single char is XORed with 36 here and then with 17 in
		// xorDecrypt. A char value of 65 therefore ends as 65^36^17 = 116.
		char[] charArray = clearText.toCharArray();
		
		if (charArray.length == 1){
			charArray[0] ^= 36;
		}
		
		return charArray;
	}
	
	private static String xorDecrypt(char[] charArray) {
		// The key depends on position mod 5, using 17, 36, 124, 7 and 36 for positions 0 to 4,
		// then repeating. XOR undoes itself, so a second pass restores the input.
		for(int i = 0, len=charArray.length; i < len; ++i){
			switch(i % 5){
				case 0:
					charArray[i] ^= 17;
				break;
				case 1:
					charArray[i] ^= 36;
				break;
				case 2:
					charArray[i] ^= 124;
				break;
				case 3:
					charArray[i] ^= 7; 
				break;
				default:
					charArray[i] ^= 36;
			}
		}
		return new String(charArray);
	}


}
