/*
 * Keeps the application's persistent data in one RMS record store and mirrors it in memory: a
 * serial configuration, eight connection entries, a profile, ten score values and a credential
 * pair. open() reads every record and indexes its raw bytes and RMS id by the key string at the
 * start of each record. If the store does not hold twelve records, open() writes defaults. Each
 * getter parses the cached bytes into a cached object once, while each save method serializes with
 * DataOutputStream, adds or overwrites the RMS record, then refreshes both tables. User names,
 * passwords and default names pass through encodeString and decodeString, which use the key
 * schedules built in the constructor.
 */
package app.forms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RecordStoreManager
 * 
 * Serializes all persistent application data into a single RMS store
 * and provides typed access for configuration, credentials, and scores.
 */
public final class RecordStoreManager {
    
    // private flag to track open state
    private boolean opened = false;
    
    // cached data containers
    private Account         credentials = null;
    /**
     * The save methods write through this handle and never call open() themselves, so open() must
     * have succeeded before any save; createDefaultRecords runs inside open() after the store is
     * opened.
     */
    private RecordStore     store       = null;
    /**
     * This field, profile and scores are parsed-object caches: each getter fills its field on the
     * first call and returns it without rereading, and each save method copies the saved values
     * into it.
     */
    private SerialConfig    settings    = null;
    private Config          profile     = null;
    private ClearableBuffer scores      = null;
    
    // in-memory record cache
    private Hashtable records   = null;
    /**
     * records maps each key string to the full serialized record, and this table maps the same key
     * to its RMS record id; the save methods use the id to choose setRecord over addRecord.
     */
    private Hashtable recordIds = null;
    
    // exposed application metadata
    public String appName        = "";
    /**
     * Default version text, which loadAppProperties also falls back to when the descriptor has no
     * version property.
     */
    public String appVersion     = strings[19];
    public String appDescription = "";
    
    // cipher key schedules
    public int[][] encryptKey = null;
    /**
     * Both schedules are built from the same key material: encodeString uses encryptKey, and
     * decodeString uses decryptKey together with row 10 of encryptKey.
     */
    private int[][] decryptKey = null;
    
    /**
     * Holds the record keys, store names and message texts used below. Each entry is built at
     * class load by passing a literal through toXorChars and then fromXorChars. Because the array
     * is static, it is filled before any instance initializer such as appVersion reads it.
     */
    private static String[] strings = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
    }; 
    
    /** Creates a new instance of RecordStoreManager */
    public RecordStoreManager() {
    	opened = false;
    		records       = new Hashtable();
        	recordIds     = new Hashtable();
    		// The boolean picks the direction of each schedule. Both schedules exist before any
    		// encode or decode call can happen.
    		encryptKey = BlockCipher.createKeySchedule(Codec.toBytes(strings[24]), true); 
    		decryptKey = BlockCipher.createKeySchedule(Codec.toBytes(strings[24]), false);

    }
    
    /**
     * Rounds a value up to the next block boundary
     * based on the provided block exponent.
     */
    private int roundUpToBlock(int exp, int n) {
    	// Rounds n up to a multiple of 2^exp. With exp 4: n 17 gives ((16>>4)+1)<<4 = 32, n 16
    	// gives 16, and n 0 gives 0, because -1>>4 stays -1.
    	return (((n-1) >> exp) + 1) << exp;
    }
    
    /**
     * Reads metadata properties from the MIDlet
     * descriptor and caches them locally.
     */
    public void loadAppProperties(MIDlet midlet) {
		appName = midlet.getAppProperty(strings[21]);
		appVersion = midlet.getAppProperty(strings[20]);
		String descriptionProperty = midlet.getAppProperty(strings[22]);
		// getAppProperty returns null for an absent property, so name and version fall back to
		// defaults rather than staying null.
		if (appName == null) {
			appName = "";
		}
		if (appVersion == null) {
			appVersion = strings[19];
		}
		// An absent description leaves appDescription at its previous value, which starts empty.
		if (descriptionProperty != null) {
			appDescription = descriptionProperty;
		}
    }

    /**
     * Writes the default records when the store does
     * not hold the expected set of records.
     */
    private void createDefaultRecords() throws AppException {
		// Writes one default record per key, twelve in all: settings, connection entries 0 to 7,
		// profile, scores and credentials. Keys already loaded by open() are overwritten in place
		// through setRecord, and missing ones are added. Each save also replaces the matching
		// cached object.
		saveSettings(new SerialConfig());
		for (int i = 0; i < 8; ++i) {
			saveItem(new ConnectionSettings(i));
		}
		saveProfile(new Config());
		saveScores((new ClearableBuffer()).values);
		saveCredentials(new Account());  
    }
    
    /**
     * Opens the backing RecordStore and loads
     * all persisted records into memory.
     */
    public void open() throws AppException {
    	// Repeat calls return at once, which lets every getter call open() before reading the
    	// tables.
    	if (opened) {
    		return;
    	}
    	try {
    		// The second argument creates the store when it is absent. opened is set at once so
    		// that close() in the catch blocks really closes the handle and so that
    		// createDefaultRecords writes to an open store.
    		store = RecordStore.openRecordStore(strings[17], true);
    		opened = true;
    		// Every record begins with writeUTF(key), so reading the first UTF field recovers its
    		// key without knowing the record type; the enumeration order does not matter.
    		RecordEnumeration recordEnumeration = store.enumerateRecords(null, null, false);
    		while (recordEnumeration.hasNextElement()) {
    			int recordId = recordEnumeration.nextRecordId();
    			byte[] recordData = store.getRecord(recordId);
    			ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
    			DataInputStream dis = new DataInputStream(bais);
    			String str = dis.readUTF();
    			// If two records carry the same key, the one enumerated later replaces the earlier
    			// one in both tables.
    			records.put(str, recordData);
    			recordIds.put(str, new Integer(recordId));
    		}
    		// Twelve is 1 settings + 8 connection entries + 1 profile + 1 scores + 1 credentials.
    		// Any other count, including zero on a first run, rewrites every record with defaults,
    		// replacing values already loaded.
    		if (store.getNumRecords() != 12) {
    			createDefaultRecords();
    		}
   	} catch (RecordStoreException e) {
   		// Every failure closes the store before rethrowing, so opened is false and the next open()
   		// starts over.
   		close();
   		throw new AppException(strings[18], e.toString());
   	} catch (IOException e) {
   		close();
   		throw new AppException(strings[16], e.toString());
   	} catch (AppException e) {
   		close();
   		throw e;
   	}
    }
    
    /**
     * Closes the RecordStore, ignoring any
     * RecordStore exceptions.
     */
    public void close() {
    	try {
    		// opened is cleared after the try even when closing throws, so a later open() tries
    		// again.
    		if (store != null && opened) {
    			store.closeRecordStore();
    		}
    	} catch (RecordStoreNotOpenException e) {
    	} catch (RecordStoreException e) {
    	}
    	opened = false;
    }
    
    /**
     * Deletes the entire persistent RMS
     * and reinitializes the store.
     */
    public void reset() throws AppException {
    	if (opened) {
    		close();
    	}
    	// The tables are cleared so that open() rebuilds them from the recreated store rather than
    	// keeping stale ids.
    	records.clear();
    	recordIds.clear();
    	try {
    		// A store that does not exist counts as already deleted; any other RMS failure is
    		// reported as an AppException.
    		RecordStore.deleteRecordStore(strings[2]);
    	} catch (RecordStoreNotFoundException e) {
    	} catch (RecordStoreException e) {
    		throw new AppException(strings[3], e.toString());
    	}
    	// open() then reloads the tables and writes defaults if the store does not hold twelve
    	// records.
    	open();
    }

    /**
     * Pads a string with spaces to a multiple
     * of 16 bytes and encrypts it.
     */
    public byte[] encodeString(String s) throws IOException {
		// Returns UTF-8 bytes padded with spaces to a multiple of 16 and encrypted block by block.
		// For example, a 3-byte text gives one 16-byte block with bytes 3 to 15 set to spaces. An
		// empty text gives a zero-length array.
		byte[] bytes = s.getBytes("UTF-8");
		int n = bytes.length;
		byte[] block = new byte[roundUpToBlock(4, n)];
		System.arraycopy(bytes, 0, block, 0, n);
		for (int j = n; j < block.length; ++j) {
			block[j] = 32;
		}
		// Stepping by 16 while j < n visits every block, because the block length is n rounded up
		// to 16. Encryption is in place on the padded copy.
		for (int j = 0; j < n; j += 16) {
			BlockCipher.encryptBlock(this.encryptKey, block, j, block, j);
		}
		return block;   	
    }
    
    /**
     * Decrypts and reconstructs a string from an encoded byte block.
     */
    private String decodeString(byte[] data, int length) throws IOException {
		// Decrypts in place, so the caller's buffer is overwritten. length must be a multiple of
		// 16, as encodeString produces.
		for (int i = 0; i < length; i += 16) {
			// Bytes are assembled little-endian. The top byte needs no mask because shifting left
			// by 24 discards its sign-extension bits.
			int ww0 = (data[i] & 0xFF)
			| (data[i+1] & 0xFF) << 8
			| (data[i+2] & 0xFF) << 16
			| data[i+3] << 24;
			
			int ww1 = (data[i+4] & 0xFF)
			| (data[i+5] & 0xFF) << 8
			| (data[i+6] & 0xFF) << 16
			| data[i+7] << 24;
			
			int ww2 = (data[i+8] & 0xFF)
			| (data[i+9] & 0xFF) << 8
			| (data[i+10] & 0xFF) << 16
			| data[i+11] << 24;
			
			int ww3 = (data[i+12] & 0xFF)
			| (data[i+13] & 0xFF) << 8
			| (data[i+14] & 0xFF) << 16
			| data[i+15] << 24;
			
			// Each word is XORed with row 10 of the encryption schedule and written back
			// little-endian before decryptBlock runs on the same 16 bytes.
			ww0 ^= this.encryptKey[10][0];
			ww1 ^= this.encryptKey[10][1];
			ww2 ^= this.encryptKey[10][2];
			ww3 ^= this.encryptKey[10][3];
			
			data[i]     = (byte)(ww0);
			data[i+1]   = (byte)(ww0 >> 8);
			data[i+2]   = (byte)(ww0 >> 16);
			data[i+3]   = (byte)(ww0 >> 24);
			
			data[i+4]   = (byte)(ww1);
			data[i+5]   = (byte)(ww1 >> 8);
			data[i+6]   = (byte)(ww1 >> 16);
			data[i+7]   = (byte)(ww1 >> 24);
			
			data[i+8]   = (byte)(ww2);
			data[i+9]   = (byte)(ww2 >> 8);
			data[i+10]  = (byte)(ww2 >> 16);
			data[i+11]  = (byte)(ww2 >> 24);
			
			data[i+12]  = (byte)(ww3);
			data[i+13]  = (byte)(ww3 >> 8);
			data[i+14]  = (byte)(ww3 >> 16);
			data[i+15]  = (byte)(ww3 >> 24);
			
			BlockCipher.decryptBlock(this.decryptKey, data, i, data, i);
		}
		// trim strips the space padding added by encodeString, along with any whitespace that was
		// at either end of the original text.
		return new String(data, 0, length, "UTF-8").trim();
    }
    
    /**
     * Loads and populates credential data from persistent storage.
     */
    public Account getCredentials() throws AppException {
		// Only reads when nothing is cached. If no credentials record exists and none was saved,
		// this returns null.
		if (credentials == null) {
		open();
		if (records.containsKey(strings[10])) {
			byte[] data = (byte[]) records.get(strings[10]);
			int n = 0;
			byte[] temp = new byte[128];
			String user;
			String pass;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Skips the leading key string.
				dis.readUTF();
				// Each field is stored as an int byte count followed by that many encrypted bytes,
				// read into a shared 128-byte buffer and decoded before the next read reuses it.
				n = dis.readInt(); dis.read(temp, 0, n); user = decodeString(temp, n);
				n = dis.readInt(); dis.read(temp, 0, n); pass = decodeString(temp, n);
			} catch (IOException e) {
				throw new AppException(strings[9], e.toString());
			}
			// The cached Account is created on first load and its fields are updated in place
			// afterward, so callers holding it see the new values.
			if (credentials == null) {
				credentials = new Account(user, pass);
			}
			credentials.setUser(user);
			credentials.setPassword(pass);
		}
		}
		return credentials;
    }
    
    /**
     * Persists credential data to a dedicated RMS slot.
     */
    public void saveCredentials(Account c) throws AppException {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	int recId = -1;
	String key = strings[10];
	// A known id means the existing RMS record is overwritten; -1 means a new record is added.
	if (recordIds.containsKey(key)) {
		recId = ((Integer)recordIds.get(key)).intValue();
	}
	try {
		// The key goes first so that open() can index the record.
		dos.writeUTF(key);

		// Length-prefixed encrypted fields in the same order getCredentials reads them.
		byte[] temp = encodeString(c.getUser());
		dos.writeInt(temp.length); dos.write(temp);

		temp = encodeString(c.getPassword());
		dos.writeInt(temp.length); dos.write(temp);
	} catch (IOException ioe) {
		throw new AppException(strings[15], ioe.toString());
	}
	try {
		if (recId == -1) {
			// addRecord returns the new id, which is stored below so the next save overwrites
			// rather than adds.
			recId = store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
		} else {
			store.setRecord(recId, baos.toByteArray(), 0, baos.toByteArray().length);
		}
	} catch (RecordStoreFullException rsfe) {
		throw new AppException(strings[14], rsfe.toString());
	} catch (RecordStoreNotOpenException e) {
		throw new AppException(strings[14], e.toString());
	} catch (RecordStoreException e) {
		throw new AppException(strings[13], e.toString());
	}
	// The tables are updated only after the store write succeeds, so a failed save leaves the
	// cache matching the store.
	records.put(key, baos.toByteArray());
	recordIds.put(key, new Integer(recId));
	// Values are copied into the cached Account rather than keeping the caller's object.
	if (credentials == null) {
		credentials = new Account(c.getUser(), c.getPassword());
	}
	credentials.setUser(c.getUser());
	credentials.setPassword(c.getPassword()); 
    }
    
    /**
     * Launches the credentials configuration form.
     */
    public void showCredentials() {
    	ConfigForm uidForm;
        try {
            // The form constructor may throw AppException; in that case an error alert returning
            // to the main menu is shown instead of the form.
            uidForm = new ConfigForm(this);
        } catch (AppException ae) {
        	MainApp.showAlert(strings[11], ae.toString(), MainApp.getInstance().getMenu(), AlertType.ERROR);
        	return;
        }
        MainApp.getInstance().getDisplay().setCurrent(uidForm);
    }
    
    /**
     * Loads serial configuration settings from persistent storage.
     */
    public SerialConfig getSettings() throws AppException {
    	// Field order must match saveSettings exactly, because the record has no field tags. A
    	// record with too few bytes raises an IOException, reported as AppException.
    	if (settings == null) {
    		open();
    		if (records.containsKey(strings[1])) {
    			String portName;
    			String device;
    			int baudRate;
    			int parity;
    			int stopBits;
    			String address;
    			boolean enabled;
    			
    			byte[] data = (byte[])records.get(strings[1]);
    			ByteArrayInputStream bais = new ByteArrayInputStream(data);
    			DataInputStream dis = new DataInputStream(bais);
    			
    			try {
    				dis.readUTF();
    				portName = dis.readUTF();
    				device = dis.readUTF();
    				baudRate = dis.readInt();
    				parity = dis.readInt();
    				stopBits = dis.readInt();
    				address = dis.readUTF();
    				enabled = dis.readBoolean();
    			} catch(IOException e) {
    				throw new AppException(strings[0], e.toString());
    			}
    			
    			if(settings == null) {
    				settings = new SerialConfig();
    			}
    			settings.portName = portName;
    			settings.device = device;
    			settings.baudRate = baudRate;
    			settings.parity = parity;
    			settings.stopBits = stopBits;
    			settings.address = address;
    			settings.enabled = enabled;
    		}
    	}
    	return settings;
    }
    
    /**
     * Persists serial configuration settings to RMS.
     */
    public void saveSettings(SerialConfig config) throws AppException {
    	// Writes the key, then port name, device, baud rate, parity, stop bits, address and
    	// enabled flag. writeUTF rejects null, so every string field must be set.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(baos);
    	int recId = -1;
    	String key = strings[1];
    	if(recordIds.containsKey(key)) {
    		recId = ((Integer)recordIds.get(key)).intValue();
    	}
    	
    	try {
    		dos.writeUTF(key);
    		dos.writeUTF(config.portName);
    		dos.writeUTF(config.device);
    		dos.writeInt(config.baudRate);
    		dos.writeInt(config.parity);
    		dos.writeInt(config.stopBits);
    		dos.writeUTF(config.address);
    		dos.writeBoolean(config.enabled);
    	} catch(IOException ioe) {
    		throw new AppException(strings[15], ioe.toString());
    	}
    	
    	try {
    		if (recId == -1) {
    			recId = store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
    		} else { 
    			store.setRecord(recId, baos.toByteArray(), 0, baos.toByteArray().length);
    		}
    	} catch (RecordStoreFullException rsfe) {
    		throw new AppException(strings[14], rsfe.toString());
    	} catch (RecordStoreNotOpenException e) {
    		throw new AppException(strings[14], e.toString());
    	} catch (RecordStoreException e) {
    		throw new AppException(strings[13], e.toString());
    	}
    	
    	// The cache is refreshed only after the RMS write succeeded.
    	records.put(key, baos.toByteArray());
    	recordIds.put(key, new Integer(recId));
    	
    	if (settings == null) {
    		settings = new SerialConfig();
    	}
    	settings.portName = config.portName;
    	settings.device = config.device;
    	settings.baudRate = config.baudRate;
    	settings.parity = config.parity;
    	settings.stopBits = config.stopBits;
    	settings.address = config.address;
    	settings.enabled = config.enabled;
    	
    }
    
    /**
     * Launches the system settings configuration screen.
     */
    public void showSettings() {
    	SettingsForm2 settingsForm;
    	try {
    		// Same pattern as showCredentials: a construction failure becomes an error alert over
    		// the main menu.
    		settingsForm = new SettingsForm2(this);
    	} catch (AppException e1) {
    		MainApp.showAlert(strings[11], e1.toString(),
                    MainApp.getInstance().getMenu(), AlertType.ERROR);
    		return;
    	}
    	MainApp.getInstance().getDisplay().setCurrent(settingsForm);
    }
    
    /**
     * Retrieves all configured connection settings entries.
     */
    public ConnectionSettings[] getAllItems() throws AppException {
    	// includeAll is true, so every stored entry is returned regardless of its secure flag.
    	return loadItems(true, true);
    }

    /**
     * Retrieves only the entries whose secure flag is set.
     */
    public ConnectionSettings[] getItems() throws AppException {
    	// includeAll is false, so only entries whose stored secure flag is true are returned.
    	return loadItems(false, true);
    }
    
    /**
     * Loads connection settings entries from persistent storage
     * with optional filtering by the secure flag.
     */
    public ConnectionSettings[] loadItems(boolean includeAll, boolean includeSecure) throws AppException {
    	int n = 0;
    	open();
    	// There are eight fixed slots; an entry's key is the strings[6] prefix followed by its
    	// index, so slot 3 uses the prefix plus "3".
    	ConnectionSettings[] items = new ConnectionSettings[8];
    	for (int i = 0; i < 8; ++i) {
    		String name;
    		int timeout;
    		String defaultName;
    		int packetLimit;
    		String usr;
    		String pwd;
    		int mode;
    		int retries;
    		String address;
    		String label;
    		boolean enabled;
    		int count;
    		int intervalSeconds;
    		int delaySeconds;
    		boolean verbose;
    		boolean secure;
    		String key = new StringBuffer(strings[6]).append(i).toString();
    		if (records.containsKey(key)) {
    			byte[] data = (byte[])records.get(key);
    			// One 128-byte buffer is reused for the three encrypted fields. Each is decoded
    			// before the next read overwrites it.
    			byte[] temp = new byte[128];
    			ByteArrayInputStream bais = new ByteArrayInputStream(data);
    			DataInputStream dis = new DataInputStream(bais);
    			try {
    				dis.readUTF();
    				name = dis.readUTF();
    				timeout = dis.readInt();
    				// The three encrypted fields are interleaved with plain ints, so the read
    				// order must mirror saveItem field for field.
    				int nameLength = dis.readInt(); 
    				dis.read(temp, 0, nameLength); 
    				defaultName = decodeString(temp, nameLength);
    				packetLimit = dis.readInt();
    				int usrLength = dis.readInt(); 
    				dis.read(temp, 0, usrLength); 
    				usr = decodeString(temp, usrLength);
    				int pwdLength = dis.readInt(); 
    				dis.read(temp, 0, pwdLength); 
    				pwd = decodeString(temp, pwdLength);
    				mode = dis.readInt();
    				retries = dis.readInt();
    				address = dis.readUTF();
    				label = dis.readUTF();
    				enabled = dis.readBoolean();
    				count = dis.readInt();
    				intervalSeconds = dis.readInt();
    				delaySeconds = dis.readInt();
    				verbose = dis.readBoolean();
    				secure = dis.readBoolean();
    			} catch(IOException e) {
    				throw new AppException(strings[7], e.toString());
    			}
    			// Entries are always parsed even when filtered out, so a malformed record fails
    			// the whole call.
    			if (includeAll || (includeSecure && secure)) {
    				items[i] = new ConnectionSettings(i);
    				items[i].name = name;
    				items[i].timeout = timeout;
    				items[i].defaultName = defaultName;
    				items[i].packetLimit = packetLimit;
    				items[i].user = usr;
    				items[i].password = pwd;
    				items[i].mode = mode;
    				items[i].retries = retries;
    				items[i].address = address;
    				items[i].label = label;
    				items[i].enabled = enabled;
    				items[i].count = count;
    				items[i].intervalSeconds = intervalSeconds;
    				items[i].delaySeconds = delaySeconds;
    				items[i].verbose = verbose;
    				items[i].secure = secure;
    				++n;
    			}
    		}
    	}
    	// Compacts the kept slots in index order. For example, if only slots 2 and 5 pass the
    	// filter, n is 2 and the result is [item 2, item 5].
    	ConnectionSettings[] allItems = new ConnectionSettings[n];
    	for (int j = 0, n2 = 0; j < items.length; ++j) {
    		if (items[j] != null) {
    			allItems[n2++] = items[j];
    		}
    	}
    	return allItems;
    }

    /**
     * Persists a single connection settings entry to RMS.
     */
    public void saveItem(ConnectionSettings item) throws AppException {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(baos);
    	int recId = -1;
    	// The item's own index picks the slot key, so saving an item with an existing index
    	// replaces that slot.
    	String key = new StringBuffer(strings[6]).append(item.getIndex()).toString();
    	if (recordIds.containsKey(key)) {
    		recId = ((Integer)recordIds.get(key)).intValue();
    	}
    	try {
    		// Same layout that loadItems reads. Encrypted fields are written as an int length
    		// followed by the padded cipher bytes.
    		dos.writeUTF(key);
    		dos.writeUTF(item.name);
    		dos.writeInt(item.timeout);
    		byte[] temp = encodeString(item.defaultName);
    		dos.writeInt(temp.length); dos.write(temp);
    		dos.writeInt(item.packetLimit);
    		temp = encodeString(item.user);
    		dos.writeInt(temp.length); dos.write(temp);
    		temp = encodeString(item.password);
    		dos.writeInt(temp.length); dos.write(temp);
    		dos.writeInt(item.mode);
    		dos.writeInt(item.retries);
    		dos.writeUTF(item.address);
    		dos.writeUTF(item.label);
    		dos.writeBoolean(item.enabled);
    		dos.writeInt(item.count);
    		dos.writeInt(item.intervalSeconds);
    		dos.writeInt(item.delaySeconds);
    		dos.writeBoolean(item.verbose);
    		dos.writeBoolean(item.secure);
    	} catch (IOException ioe) {
    		throw new AppException(strings[15], ioe.toString());
    	}
    	try {
    		if (recId == -1) {
    			recId = store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
    		} else {
    			store.setRecord(recId, baos.toByteArray(), 0, baos.toByteArray().length);
    		}
    	} catch (RecordStoreFullException rsfe) {
    		throw new AppException(strings[14], rsfe.toString());
    	} catch (RecordStoreNotOpenException e) {
    		throw new AppException(strings[14], e.toString());
    	} catch (RecordStoreException e) {
    		throw new AppException(strings[13], e.toString());
    	}
    	// No parsed item cache exists; loadItems reparses from these bytes on every call, so the
    	// next load sees this save.
    	records.put(key, baos.toByteArray());
    	recordIds.put(key, new Integer(recId));
    }
    
    /**
     * Launches the item settings options screen.
     */
    public void showItem() {
    	OptionsList ifm;
    	try {
    		// Same error-alert fallback as the other show methods.
    		ifm = new OptionsList(this);
    	} catch (AppException ae) {
    		MainApp.showAlert(strings[11], ae.toString(), MainApp.getInstance().getMenu(), AlertType.ERROR);
    		return;
    	}
    	MainApp.getInstance().getDisplay().setCurrent(ifm);
    }
    
    /**
     * Loads global device profile configuration data.
     */
    public Config getProfile() throws AppException {
    	// Parsed once and cached. It returns null when no profile record exists and none was
    	// saved.
    	if (profile == null) {
    		open();
    		if(records.containsKey(strings[4])) {
    			byte[] data = (byte[])records.get(strings[4]);
    			int sendTimeout;
    			int maxRetries;
    			int bufferSize;
    			int pollInterval;
    			int maxConnections;
    			int flags;
    			String label;
    			boolean enabled;
    			ByteArrayInputStream bais = new ByteArrayInputStream(data);
    			DataInputStream dis = new DataInputStream(bais);
    			// Reads six ints, the label and the enabled flag in the order saveProfile writes
    			// them.
    			try {
    				dis.readUTF();
    				sendTimeout = dis.readInt();
    				maxRetries = dis.readInt();
    				bufferSize = dis.readInt();
    				pollInterval = dis.readInt();
    				maxConnections = dis.readInt();
    				flags = dis.readInt();
    				label = dis.readUTF();
    				enabled = dis.readBoolean();
    			} catch (IOException ioe) {
    				throw new AppException(strings[5], ioe.toString());
    			}
    			if(profile == null) {
    				profile = new Config();
    			}
    			profile.sendTimeout = sendTimeout;
    			profile.maxRetries = maxRetries;
    			profile.bufferSize = bufferSize;
    			profile.pollInterval = pollInterval;
    			profile.maxConnections = maxConnections;
    			profile.flags = flags;
    			profile.label = label;
    			profile.enabled = enabled;
    		}
    	}
    	return profile;
    }
    
    /**
     * Persists global device profile configuration data to RMS.
     */
    public void saveProfile(Config profile) throws AppException {
    	// The parameter shadows the field, which is why the cache below is reached through
    	// this.profile.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(baos);
    	int recId = -1;
    	String key = strings[4];
    	if (recordIds.containsKey(key)) {
    		recId = ((Integer)recordIds.get(key)).intValue();
    	}
    	
    	try {
    		dos.writeUTF(key);
    		dos.writeInt(profile.sendTimeout);
    		dos.writeInt(profile.maxRetries);
    		dos.writeInt(profile.bufferSize);
    		dos.writeInt(profile.pollInterval);
    		dos.writeInt(profile.maxConnections);
    		dos.writeInt(profile.flags);
    		dos.writeUTF(profile.label);
    		dos.writeBoolean(profile.enabled);
    	} catch(IOException ioe) {
    		throw new AppException(strings[15], ioe.toString());
    	}
    	
    	try {
    		if (recId == -1) {
    			recId = store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
    		} else {
    			store.setRecord(recId, baos.toByteArray(), 0, baos.toByteArray().length);
    		}
    	} catch(RecordStoreFullException rsfe) {
    		throw new AppException(strings[14], rsfe.toString());
    	} catch(RecordStoreNotOpenException e) {
    		throw new AppException(strings[14], e.toString());
    	} catch(RecordStoreException e) {
    		throw new AppException(strings[13], e.toString());
    	}
    	records.put(key, baos.toByteArray());
    	recordIds.put(key, new Integer(recId));
    	
    	// The values are copied field by field, so later changes to the caller's Config do not
    	// reach the cache.
    	if (this.profile == null) {
    		this.profile = new Config();
    	}
    	this.profile.sendTimeout = profile.sendTimeout;
    	this.profile.maxRetries = profile.maxRetries;
    	this.profile.bufferSize = profile.bufferSize;
    	this.profile.pollInterval = profile.pollInterval;
    	this.profile.maxConnections = profile.maxConnections;
    	this.profile.flags = profile.flags;
    	this.profile.label = profile.label;
    	this.profile.enabled = profile.enabled;
    }
    
    /**
     * Launches the global settings configuration screen.
     */
    public void showProfile() {
    	SettingsForm sf;
    	try {
    		// Same error-alert fallback as the other show methods.
    		sf = new SettingsForm(this);
    	} catch (AppException ae) {
    		MainApp.showAlert(strings[11], ae.toString(), MainApp.getInstance().getMenu(), AlertType.ERROR);
    		return;
    	}
    	MainApp.getInstance().getDisplay().setCurrent(sf);
    }
    
    /**
     * Loads the stored array of ten score values.
     */
    public ClearableBuffer getScores() throws AppException {
		// Reads exactly ten ints after the key; a shorter record raises EOFException, reported as
		// AppException.
		if (scores == null) {
			open();
			if (records.containsKey(strings[12])) {
				byte[] data = (byte[]) records.get(strings[12]);
				int[] scoreValues = new int[10];
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				try {
					dis.readUTF();
					for (int i = 0; i < 10; i++) {
						scoreValues[i] = dis.readInt();
					}
				} catch (IOException ioe) {
					throw new AppException(strings[23], ioe.toString());
				}
				if (scores == null) {
					scores = new ClearableBuffer();
				}
				// The freshly read array replaces any previous values.
				scores.values = scoreValues;
			}
		}
		return scores; 
    }
    
    /**
     * Persists the array of ten score values to RMS.
     */
    private void saveScores(int[] scoreValues) throws AppException {
		// scoreValues must hold at least ten entries, and only the first ten are written.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int recId = -1;
		String key = strings[12];
		if (recordIds.containsKey(key)) {
			recId = ((Integer) recordIds.get(key)).intValue();
		}
		try {
			dos.writeUTF(key);
			for (int i = 0; i < 10; i++) {
				dos.writeInt(scoreValues[i]);
			}
		} catch (IOException ioe) {
			throw new AppException(strings[15], ioe.toString());
		}
		try {
			if (recId == -1) {
				recId = store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				store.setRecord(recId, baos.toByteArray(), 0, baos.toByteArray().length);
			}
		} catch(RecordStoreFullException rsfe) {
			throw new AppException(strings[14], rsfe.toString());
		} catch (RecordStoreNotOpenException e2) {
			throw new AppException(strings[14], e2.toString());
		} catch (RecordStoreException e2) {
			throw new AppException(strings[13], e2.toString());
		}
		records.put(key, baos.toByteArray());
		recordIds.put(key, new Integer(recId)); 
		if (scores == null) {
			scores = new ClearableBuffer();
		}
		// The cache keeps a reference to the caller's array, so later changes to that array appear
		// in scores until the next save.
		scores.values = scoreValues;   
    }
    
    /**
     * Persists the current score values if loaded.
     */
    public void saveCurrentScores() throws AppException {
    	// Does nothing if scores were never loaded or saved, because there is nothing to write.
    	if (scores != null) {
    		saveScores(scores.values);
    	}
    }
    
    /**
     * Displays the settings list screen.
     */
    public void showScores() throws AppException {
        try {
            // Unlike the other show methods, a failure here is rethrown as a new AppException
            // instead of shown as an alert.
            MainApp.getInstance().getDisplay().setCurrent(new SettingsList(this));
        } catch (AppException ex) {
            throw new AppException(strings[8], ex.toString());
        }
    }

    // Converts a string to a char array, masking it when it is a single character.
    private static char[] toXorChars(String aString) {
		char[] chars = aString.toCharArray();
		// Only single-character strings are changed, XORed with '/'; longer strings pass through
		// unchanged.
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ '/');
		}
		return chars;
    }
    
    // Decodes a string from an XOR encoded char array.
    private static String fromXorChars(char[] chars) {
		int i = 0;
		int end = chars.length;
		while (i < end) {
			int n;
			// The mask repeats every five characters, chosen by position. For example, index 7
			// gives 7 % 5 = 2, so '#' is used. Applying the same loop twice restores the input.
			switch (i % 5) {
				case 0:  n = '\''; break;
				case 1:  n = '\"'; break;
				case 2:  n = '#'; break;
				case 3:  n = 'k'; break;
				default: n = '/'; break;
			}
			chars[i] = (char) (chars[i] ^ n);
			++i;
		}
		return new String(chars);
    }
}
