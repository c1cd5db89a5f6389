package app.forms;

public final class ConnectionSettings {
    private int index = 0;
    public String name = "";
    public String defaultName = defaultValue;
    public String address = "";
    public String label = "";
    public int timeout = 0;
    public int packetLimit = 10014;
    public String user = "";
    public String password = "";
    public boolean enabled = false;
    public int count = 0;

    public int mode = 0;
    public int retries = 1;
    public int intervalSeconds = 60;
    public int delaySeconds = 20;
    public boolean verbose = true;
    public boolean secure = false;

    private ConfigParser parser = null;

    private ConnectionSettings() { }

    public ConnectionSettings(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public ConfigParser getParser() {
        if(parser == null) {
            try {
                parser = new ConfigParser(address);
            } catch (AppException ex) { }
        }
        return parser;
    }

    // Strings are stored XOR-encoded; these two helpers restore them
    private static char[] encodeChars(String s) { char[] c = s.toCharArray(); if (c.length == 1) {c[0] = (char) (c[0] ^ '\024');} return c; }

    private static String decodeString(char[] c) { for (int i = 0, l = c.length; i < l; i++) {c[i] = (char) (c[i] ^ (char) ((i % 5 == 0) ? 104 : ((i % 5 == 1) ? 63 : ((i % 5 == 2) ? 88 : ((i % 5 == 3) ? 124 : 20)))));} return new String(c); }

    private static String defaultValue = decodeString(encodeChars(""));

}
