package app.forms;

public final class SerialConfig {
    public String portName = strings[1];
    public String device = strings[0];
    public int baudRate = 115200;
    public int parity = 0;
    public int stopBits = 50;
    public String address = "";
    public boolean enabled = false;

    private ConfigParser parser = null;


    public ConfigParser getParser() {
        if(parser == null) {
            try {
                parser = new ConfigParser(address);
            } catch (AppException ex) { }
        }
        return parser;
    }


    // Strings are stored XOR-encoded; these two helpers restore them
    private static char[] encodeChars(String s) { char[] c = s.toCharArray(); if (c.length == 1) {c[0] = (char) (c[0] ^ '\025');} return c; }

    private static String decodeString(char[] c) { for (int i = 0, l = c.length; i < l; i++) {c[i] = (char) (c[i] ^ (char) ((i % 5 == 0) ? 88 : ((i % 5 == 1) ? 17 : ((i % 5 == 2) ? 36 : ((i % 5 == 3) ? 72 : 21)))));} return new String(c); }

    private static String[] strings = new String[]{decodeString(encodeChars("")), decodeString(encodeChars("")) };

    public final static String[][] PORT_TABLE = new String[][] {
        {strings[0],  decodeString(encodeChars("")),  decodeString(encodeChars(""))},
        {decodeString(encodeChars("")), decodeString(encodeChars("")),  decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")),  decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) },
        {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) }
    };

    public final static int[] EMPTY_LIST = new int[] {};
}
