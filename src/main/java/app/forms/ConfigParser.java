/*
 * Splits a host:port address at its last colon and rejects it unless a non-empty host comes before
 * a port from 1 to 65535.
 */
package app.forms;

public final class ConfigParser {
    public String host = null;
    public int port = 0;

    // parses "host:port"; the host is the text before the last ':'
    public ConfigParser(String address) throws AppException {
        int colon = address.lastIndexOf(':');
        if(colon > 0) {
            host = address.substring(0, colon);
            try {
                port = Integer.parseInt(address.substring(colon + 1));
            } catch (NumberFormatException ex) { }
        }
        if(port < 1 || port > 65535) {
            throw new AppException("", address);
        }
    }
}
