package app.forms;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * This class contains the GUI for the settings menu
 */

public final class SettingsForm2 extends Form implements CommandListener, ItemCommandListener, ItemStateListener 
{
	private RecordStoreManager	store;
    
    private Command			cancelCommand   = new Command(SettingsForm2.Str[11], Command.SCREEN, 1);
    private Command			applyCommand    = new Command(SettingsForm2.Str[19], Command.SCREEN, 1);
    private Command			detailsCommand  = new Command(SettingsForm2.Str[16], Command.ITEM, 1);
    
    private SerialConfig	settings        = null;
	
	// a choice group for port names to select from
	private ChoiceGroup 	portChoice;
	
	// a choice group to select a port preset
	private ChoiceGroup 	presetChoice;
	
    private TextField		baudText;
    
    private TextField		paraText;
    
    private TextField		stopText;
    
    private ProfileEditor	portSettingsForm;
    
    private StringItem		detailsLink;
    

    private static Displayable	parent;

    // parsed port names
    private String[]		portNames;

    // item presets
    private String[]		portTypes;
    
	// Encoded static string table, decoded when the class is loaded
	private static 			String[]	Str = 
	{
		decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")), decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")),
		decode(prepare("")), decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};
	
    public SettingsForm2(RecordStoreManager store) throws AppException 
    {
    	// initialise the form
       	super(Str[18]);
    	
       	// get a list of available ports
        loadPortList();
       	
       	// set the pointer to the store manager
       	this.store = store;
       	
       	// store a pointer to our current settings
       	settings = store.getSettings();
        
       	if (settings == null)
       	{
       		this.settings = new SerialConfig();
       	}
       	
		// Get list of preset device types from the port table
		portTypes = new String[SerialConfig.PORT_TABLE.length];

		for(int i = 0; i < SerialConfig.PORT_TABLE.length; i++) 
		{
			portTypes[i] = SerialConfig.PORT_TABLE[i][0];
		}
		
		// -- construct the GUI
        portChoice 	= new ChoiceGroup(Str[9], Choice.POPUP, portNames, null);
        presetChoice 	= new ChoiceGroup(Str[17], Choice.POPUP, portTypes, null);
               
        baudText = new TextField(Str[12], Str[14], 6, TextField.NUMERIC);
        paraText	= new TextField(Str[8], "", 4, TextField.NUMERIC);
        stopText = new TextField(Str[15], Str[13], 4, TextField.NUMERIC);
                       
        detailsLink = new StringItem(null, Str[10], Item.HYPERLINK);
        detailsLink.setDefaultCommand(detailsCommand);
        detailsLink.setItemCommandListener(this);
        
        // attempt to locate the port and device definitions
        int portIndex = 0;
        for(int i = 0; i < portNames.length; i++) 
        {
        	if(settings.portName.compareTo(portNames[i]) == 0) 
            {
        		portIndex = i;
     			break;
            }
        }
        
        portChoice.setSelectedIndex(portIndex, true);
        
        int presetIndex = 0;
        for(int i = 0; i < portTypes.length; i++)
        {
        	if(settings.device.compareTo(portTypes[i]) == 0) 
           	{
        		presetIndex = i;
        		break;
           	}
        }
        
        presetChoice.setSelectedIndex(presetIndex, true);

        baudText.setString(settings.baudRate + "");
        paraText.setString(settings.parity + "");
        stopText.setString(settings.stopBits + "");
       
        // add items to the form
        append(portChoice);
        append(presetChoice);
        append(baudText);
        append(paraText);
        append(stopText);
        append(detailsLink);
        addCommand(cancelCommand);
        addCommand(applyCommand);
        setCommandListener(this);
       	setItemStateListener(this);
        
       	parent = this;
       	
    }

    /**
     * Returns the most recently created settings form
     */
    
    static Displayable getParent()
    {
    	return( parent );
    }

    /**
     * Parse the host port name(s) from system properties.
     * Abort if no ports are found.
     */
    
    public void loadPortList() throws AppException 
    {
        int start;
        int length;

        // try the first port property
        String portProperty = System.getProperty(Str[6]);
        
        // if not found fall back to the second port property
        if(portProperty == null) 
        {
            portProperty = System.getProperty(Str[5]);

            if(portProperty == null) 
            {
                throw new AppException(Str[7], null);
            }
        }

        portProperty += ",";
        
        // parse comma separated list, keeping only ports with the expected prefix
        if(portProperty.indexOf(',') == -1 ||
            portProperty.length() == 0) 
        {
            throw new AppException(Str[7], null);
        }

        Vector ports = new Vector();
        length = 0;
        start = 0;
        int comma = portProperty.indexOf(',');

        while(comma > 0) 
        {
            String port = portProperty.substring(start, comma);
            
            port = port.toLowerCase();

            if(port.startsWith(Str[4])) 
            {
                ports.addElement(portProperty.substring(start, comma));
                ++length;
            }

            start = comma + 1;
            comma = portProperty.indexOf(',', start);
        }
        
        if(length == 0) 
        {
            throw new AppException(Str[7], null);
        }
        
        // transfer to array
        int index = 0;
        portNames = new String[length];
        
        Enumeration enumeration = ports.elements();
        
        while(enumeration.hasMoreElements()) 
        {
            portNames[index++] = (String)enumeration.nextElement(); 
        }
    }
 
    /**
     * Apply the Changes from this form
     */

    private boolean applyChanges()
    {
        String deviceName = portTypes[presetChoice.getSelectedIndex()];
    	String address = settings.address;
    	
    	// this device type needs an address
    	if ((deviceName.compareTo(Str[2]) == 0) && (address.compareTo("")) == 0)
    	{
    		MainApp.showAlert(Str[20], Str[22], SettingsForm2.getParent(), AlertType.ERROR);
    		
    		return false;
    	}
    	
    	try
    	{
	    	settings.portName = portNames[portChoice.getSelectedIndex()];
	    	settings.device = deviceName;
	    	settings.baudRate = Integer.parseInt(baudText.getString());
	    	settings.parity	= Integer.parseInt(paraText.getString());
	    	settings.stopBits = Integer.parseInt(stopText.getString());
	    	settings.enabled = true;
	    	
	    	store.saveSettings(settings);
    	}
		// show a warning if attempt to save attempt fails
    	catch(AppException e) 
    	{
    		settings.enabled = false;
    		
    		MainApp.showAlert(Str[20], Str[21] + e, SettingsForm2.getParent(), AlertType.ERROR);

    		return false;
    	}
    	// or if a number field is empty or holds only a sign
    	catch(NumberFormatException e) 
    	{
    		settings.enabled = false;
    		
    		MainApp.showAlert(Str[20], Str[21] + e, SettingsForm2.getParent(), AlertType.ERROR);

    		return false;
    	}

    	return true;
    }

    
	public void commandAction(Command cmd, Displayable dspl) 
    {
		// save the changes only for applyCommand; cancel leaves without saving
        if (cmd == applyCommand)
        {
        	if (applyChanges() == false)
        	{
        		return;
        	}
        }
        
        // Return to the host display
        MainApp.getInstance().getDisplay().setCurrent(MainMenu.getActiveScreen());
        
    }

	public void itemStateChanged(Item item)
	{
		// if has been a choice selected update the text boxes
		if (item instanceof ChoiceGroup)
		{
			ChoiceGroup c = (ChoiceGroup)item;
			
			if (c.getLabel().compareTo(presetChoice.getLabel()) == 0)
			{
				int n = c.getSelectedIndex();
				
				// ensure value still in range
				if ((n < 0) || (n > portTypes.length))
				{
					return;
				}
			
				// set the text boxes based on latest selection
				stopText.setString(SerialConfig.PORT_TABLE[n][1]);
				baudText.setString(SerialConfig.PORT_TABLE[n][2]);
			}
		}
	}

	public void commandAction(Command cmd, Item item)
	{
		if (cmd == detailsCommand)
		{
			int n = presetChoice.getSelectedIndex();
			
			// ensure value still in range
			if ((n < 0) || (n > portTypes.length))
			{
				return;
			}
			
			// details can only be edited for two of the device types
			if (	(SerialConfig.PORT_TABLE[n][0].compareTo(Str[2]) != 0) &&
					(SerialConfig.PORT_TABLE[n][0].compareTo(Str[1]) != 0) )
			{
				// warn user that the fields are not open for editing
				MainApp.showAlert(Str[0], Str[3], SettingsForm2.getParent(), AlertType.INFO);
				
				return;
			}
			
			if ( this.portSettingsForm == null)
			{
				portSettingsForm = new ProfileEditor(SettingsForm2.getParent(), settings);
			}
			
			// give the user a form to enter the address for the device
			MainApp.getInstance().getDisplay().setCurrent(portSettingsForm);
		}
		
	}

	// a single character string gets its character masked before decoding
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x3a;
		}
		return chars;
	}

	// XOR the characters with a repeating five value key
	private static String decode(char[] chars)
	{
		int length = chars.length;
		for (int i = 0; length > i; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 118;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
 
}
